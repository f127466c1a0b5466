/*
 * Manages bulk-transfer USB connections to devices matched by vendor and product ID, as a
 * process-wide singleton built from the first Context passed in. claim opens the dev-th matching
 * device, claims its first interface with a bulk endpoint and stores the connection under dev.
 * write, read and close then look the connection up by that same index. getCount tells how many
 * devices match, so valid dev values run from 0 to count minus one.
 */
package com.solderex.palmvein.usb;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.SparseArray;

import java.lang.reflect.Method;

public class SDUSBConnect {

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SDUSBConnect sdusbConnect;
    public static final int USB_SUCCESS = 0;
    public static final int USB_ERROR_NOT_FOUND = -3001;
    public static final int USB_ERROR_CLAIM = -3002;
    public static final int USB_ERROR_DISCONNECT = -3004;
    public static final int USB_ERROR_OCCUPY = -3005;


    private UsbManager usbManager;
    private SparseArray<UsbConnectBean> usbConnectList = new SparseArray<>();

    private SDUSBConnect(Context context) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /*
    采用挂钩的方式拿到当前的 Application 上下文
     */
    private Application hookApplication() {
        // Reads the running Application by reflection on the ActivityThread class; any failure
        // prints the stack trace and yields null.
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method activityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
            activityThreadMethod.setAccessible(true);
            Object currentActivityThreadObj = activityThreadMethod.invoke(null);
            Method applicationMethod = activityThreadClass.getMethod("getApplication");
            applicationMethod.setAccessible(true);
            return (Application) applicationMethod.invoke(currentActivityThreadObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static SDUSBConnect getInstance(Context context) {
        // Once the instance exists, later context arguments are ignored.
        if (sdusbConnect == null) {
            synchronized (SDUSBConnect.class) {
                if (sdusbConnect == null)
                    sdusbConnect = new SDUSBConnect(context);
            }
        }
        return sdusbConnect;
    }


    public synchronized int claim(int vendorID, int productID, int dev) {
        int index = -1;
        int len;
        UsbEndpoint usbEndPointOut = null;
        UsbEndpoint usbEndPointIn = null;
        // getDeviceList returns a HashMap, so which device gets a given dev index follows its
        // iteration order. Example: with three matching devices, dev 1 picks the second one seen.
        for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            int vid = usbDevice.getVendorId();
            int pid = usbDevice.getProductId();
            if (vid != vendorID || pid != productID)
                continue;
            int res;
            index++;
            if (index != dev)
                continue;
            len = usbDevice.getInterfaceCount();
            for (int i = 0; i < len; i++) {
                UsbInterface usbInterface = usbDevice.getInterface(i);
                int endPointCnt = usbInterface.getEndpointCount();
                for (int epNum = 0; epNum < endPointCnt; epNum++) {
                    UsbEndpoint tmpep = usbInterface.getEndpoint(epNum);
                    // Only bulk endpoints count; with several in one direction, the last one seen
                    // is kept.
                    if (tmpep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
                        continue;
                    if (tmpep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        usbEndPointOut = tmpep;
                    } else {
                        usbEndPointIn = tmpep;
                    }

                }

                // Interfaces without a bulk endpoint are skipped; the first one that has one is
                // the only one tried, since both outcomes below return.
                if (usbEndPointIn == null && usbEndPointOut == null)
                    continue;
                UsbDeviceConnection usbDeviceConnection = usbManager.openDevice(usbDevice);
                if (usbDeviceConnection == null) {
                    return USB_ERROR_CLAIM;
                }
                // Claiming without force fails if the interface is held elsewhere; the opened
                // connection is then closed and the occupied code returned.
                if (usbDeviceConnection.claimInterface(usbInterface, false)) {
                    UsbConnectBean usbConnectBean = new UsbConnectBean(usbInterface, usbDeviceConnection, usbEndPointOut, usbEndPointIn);
                    usbConnectList.put(dev, usbConnectBean);
                    res = USB_SUCCESS;
                } else {
                    usbDeviceConnection.close();
                    res = USB_ERROR_OCCUPY;
                }
                return res;

            }

        }

        // Reached when fewer than dev plus one devices match or the chosen device has no interface
        // with a bulk endpoint.
        return USB_ERROR_NOT_FOUND;
    }

    public int write(byte[] send, int size, int timeout, int dev) {
        UsbConnectBean usbConnectBean = usbConnectList.get(dev);
        int result;
        if (usbConnectBean != null) {
            // bulkTransfer returns the bytes transferred or a negative value on failure; an
            // unclaimed dev gives USB_ERROR_DISCONNECT instead.
            result = usbConnectBean.getUsbDeviceConnection().bulkTransfer(usbConnectBean.getmUsbEndpointOut(), send, size, timeout);
        } else {
            result = USB_ERROR_DISCONNECT;
        }
        return result;
    }

    public int read(byte[] recv, int size, int timeout, int dev) {
        UsbConnectBean usbConnectBean = usbConnectList.get(dev);
        int result;
        if (usbConnectBean != null) {
            // Same contract as write, using the IN endpoint and filling recv.
            result = usbConnectBean.getUsbDeviceConnection().bulkTransfer(usbConnectBean.getmUsbEndpointIn(), recv, size, timeout);
        } else {
            result = USB_ERROR_DISCONNECT;
        }
        return result;
    }

    public int getCount(int vendorID, int productID) {
        int count = 0;
        for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            int vid = usbDevice.getVendorId();
            int pid = usbDevice.getProductId();
            if (vid == vendorID && pid == productID)
                count++;
        }

        return count;
    }

    public int close(int dev) {
        UsbConnectBean usbConnectBean = usbConnectList.get(dev);
        // Closing an unclaimed dev succeeds without action, so repeated close calls are harmless.
        if (usbConnectBean == null)
            return USB_SUCCESS;
        // The interface is released before the connection closes, and removing the entry makes
        // later read and write return USB_ERROR_DISCONNECT.
        usbConnectBean.getUsbDeviceConnection().releaseInterface(usbConnectBean.getUsbInterface());
        usbConnectBean.getUsbDeviceConnection().close();
        usbConnectList.remove(dev);
        return USB_SUCCESS;
    }
}
