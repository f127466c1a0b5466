/*
 * Bundles the Android USB objects for one device interface so they can be passed around together:
 * the connection, the interface, and its IN and OUT endpoints. Callers can fill it in one step
 * through the four-argument constructor. Alternatively, they can start empty and use the setters.
 */
package com.solderex.palmvein.usb;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

public class UsbConnectBean {
    private UsbDeviceConnection usbDeviceConnection;
    private UsbInterface usbInterface;
    private UsbEndpoint mUsbEndpointIn;
    private UsbEndpoint mUsbEndpointOut;

    /**
     * The arguments take the OUT endpoint before the IN one, the reverse of the field order.
     * Swapping them at a call site would exchange the read and write endpoints.
     */
    public UsbConnectBean(UsbInterface usbInterface, UsbDeviceConnection usbDeviceConnection, UsbEndpoint mUsbEndpointOut, UsbEndpoint mUsbEndpointIn) {
        this.usbInterface = usbInterface;
        this.usbDeviceConnection = usbDeviceConnection;
        this.mUsbEndpointOut = mUsbEndpointOut;
        this.mUsbEndpointIn = mUsbEndpointIn;
    }

    /**
     * Leaves every field null. No setter exists for the interface, so getUsbInterface keeps
     * returning null after this constructor.
     */
    public UsbConnectBean() {
    }

    public UsbDeviceConnection getUsbDeviceConnection() {
        return usbDeviceConnection;
    }

    public UsbInterface getUsbInterface() {
        return usbInterface;
    }

    public UsbEndpoint getmUsbEndpointIn() {
        return mUsbEndpointIn;
    }

    public UsbEndpoint getmUsbEndpointOut() {
        return mUsbEndpointOut;
    }

    public void setUsbDeviceConnection(UsbDeviceConnection usbDeviceConnection) {
        this.usbDeviceConnection = usbDeviceConnection;
    }

    public void setmUsbEndpointIn(UsbEndpoint mUsbEndpointIn) {
        this.mUsbEndpointIn = mUsbEndpointIn;
    }

    public void setmUsbEndpointOut(UsbEndpoint mUsbEndpointOut) {
        this.mUsbEndpointOut = mUsbEndpointOut;
    }
}
