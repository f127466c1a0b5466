/*
 * Drives one palm vein device through the shared device agent. initialize opens the device over
 * the USB connection and the agent writes the handle into a one-element array. The capture,
 * parameter, LED, firmware and proximity calls pass that handle on, and terminate closes the
 * device and resets the handle to 0. Each method wraps the agent's int return code in a DeviceMsg
 * and attaches any output, such as image bytes or trimmed strings. Apart from getVersion and
 * maskImage, the methods are synchronized on the instance, so their device calls never overlap.
 */
package com.solderex.palmvein.device;

import android.content.Context;

import com.solderex.palmvein.device.bean.CaptureResult;
import com.solderex.palmvein.device.bean.DeviceMsg;
import com.solderex.palmvein.usb.SDUSBConnect;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 设备操作类
 */
public class SDPVDeviceAPI {
    /**
     * One-element array so the agent can write the opened handle back; 0 means not open, which
     * both initialize and terminate check. Calls made before initialize pass 0.
     */
    private long[] deviceHandle = new long[1];
    //图片的宽高
    private int[] width = new int[1];
    /**
     * Output parameters for width and height, rewritten by every capture call; because they are
     * fields, the synchronized capture methods keep two captures from writing them at once.
     */
    private int[] height = new int[1];

    /**
     * Parameter key that setSense sends to the device.
     */
    private final String PARAMETER_KEY_PROXIMITY_CANCELLATION = "proximity_cancellation";  //获取取消设置的值的标志


    /**
     * Every call goes through the agent's single shared instance, so all objects of this class
     * reach the same agent.
     */
    private SDPVDeviceAgent getDevice() {
        return SDPVDeviceAgent.getInstance();
    }

    /**
     * 获取版本号
     *
     * @return
     */
    public String getVersion() {
        // The agent fills a 17-byte buffer; trim removes trailing spaces and zero bytes left in
        // the unused part.
        byte[] verValue = new byte[SDPVDeviceConstant.VERSION_VALUE_SIZE];
        getDevice().sdpv_device_get_version(verValue, SDPVDeviceConstant.VERSION_VALUE_SIZE);
        return new String(verValue).trim();
    }


    public synchronized DeviceMsg<String> initialize(Context context) {
        // A nonzero handle means the device is already open, so -4003 is returned without opening
        // it again until terminate clears the handle.
        if (deviceHandle[0] != 0) {
            return new DeviceMsg<>(-4003);
        }
        SDUSBConnect usbConnect = SDUSBConnect.getInstance(context);
        // The agent writes the new handle into deviceHandle[0]; the result code is wrapped as
        // returned.
        int result = getDevice().sdpv_device_initialize(deviceHandle, 0, null, usbConnect);
        return new DeviceMsg<>(result);
    }

    public synchronized void terminate() {
        // Guarded, so calling it before initialize or twice does nothing; resetting to 0 lets
        // initialize run again.
        if (deviceHandle[0] != 0) {
            getDevice().sdpv_device_terminate(deviceHandle[0]);
            deviceHandle[0] = 0;
        }
    }

    public synchronized DeviceMsg<CaptureResult> captureImageEx() {
        // 400 x 640 = 256,000 bytes, the size passed to the agent as the limit.
        int maxSize = SDPVDeviceConstant.IMAGE_WIDTH * SDPVDeviceConstant.IMAGE_HEIGHT;
        byte[] image = new byte[maxSize];
        int[] proximityIntensity = new int[1];
        int retValue = getDevice().sdpv_device_capture_image_ex(deviceHandle[0], image, maxSize, width, height, proximityIntensity, 0);
        // Image and proximity are attached even when retValue is an error code, so callers must
        // check the code before using the data.
        CaptureResult captureResult = new CaptureResult(image, proximityIntensity[0]);
        DeviceMsg<CaptureResult> deviceMsg = new DeviceMsg<>(retValue);
        deviceMsg.setData(captureResult);
        return deviceMsg;
    }

    public synchronized DeviceMsg<byte[]> captureImage() {
        int maxSize = SDPVDeviceConstant.IMAGE_WIDTH * SDPVDeviceConstant.IMAGE_HEIGHT;
        byte[] image = new byte[maxSize];
        // Same buffer sizing as captureImageEx, but without a proximity reading.
        int retValue = getDevice().sdpv_device_capture_image(deviceHandle[0], image, maxSize, width, height, 0);
        DeviceMsg<byte[]> deviceMsg = new DeviceMsg<>(retValue);
        deviceMsg.setData(image);
        return deviceMsg;
    }

    /**
     * Not synchronized and uses no handle. It always passes the fixed 400 x 640 size along with
     * img.length, and a null img throws at img.length.
     */
    public DeviceMsg<byte[]> maskImage(byte[] img) {
        int size = SDPVDeviceConstant.IMAGE_WIDTH * SDPVDeviceConstant.IMAGE_HEIGHT;
        byte[] mask_img = new byte[size];
        int retValue = getDevice().sdpv_device_mask_image(img, SDPVDeviceConstant.IMAGE_WIDTH, SDPVDeviceConstant.IMAGE_HEIGHT, mask_img, img.length);
        DeviceMsg<byte[]> deviceMsg = new DeviceMsg<>(retValue);
        deviceMsg.setData(mask_img);
        return deviceMsg;
    }

    public synchronized DeviceMsg<String> getSerialNumber() {
        byte[] serial_number = new byte[SDPVDeviceConstant.PARAM_VALUE_SIZE];
        // Reads the "serial_number" parameter into a 17-byte buffer; the trimmed string is
        // attached whatever retValue is.
        int retValue = getDevice().sdpv_device_get_parameter(deviceHandle[0], "serial_number", serial_number, SDPVDeviceConstant.PARAM_VALUE_SIZE);
        DeviceMsg<String> deviceMsg = new DeviceMsg<>(retValue);
        deviceMsg.setData(new String(serial_number).trim());
        return deviceMsg;
    }

    public synchronized DeviceMsg<String> getFirmwareVersion() {
        byte[] fw_version = new byte[SDPVDeviceConstant.PARAM_VALUE_SIZE];
        // Same pattern as getSerialNumber, with the "firmware_version" parameter.
        int retValue = getDevice().sdpv_device_get_parameter(deviceHandle[0], "firmware_version", fw_version, SDPVDeviceConstant.PARAM_VALUE_SIZE);
        DeviceMsg<String> deviceMsg = new DeviceMsg<>(retValue);
        deviceMsg.setData(new String(fw_version).trim());
        return deviceMsg;
    }

    public synchronized DeviceMsg<String> lightLed(int color, long duration) {
        // color and duration go to the agent unchanged.
        int retValue = getDevice().sdpv_device_light_led_rgb(deviceHandle[0], color, duration);
        return new DeviceMsg<>(retValue);
    }

    /**
     * 升级固件
     *
     * @param firmwareFile
     */
    public synchronized DeviceMsg<String> upgradeFirmware(File firmwareFile) {
        // The whole file is read into memory first. A null result, from any IOException including
        // a missing file, returns -4005 without contacting the device.
        byte[] imgFileStream = readFile(firmwareFile);
        if (imgFileStream == null) {
            return new DeviceMsg<>(-4005);
        }
        int retValue = getDevice().sdpv_device_upgrade_firmware(deviceHandle[0], imgFileStream, imgFileStream.length);
        return new DeviceMsg<>(retValue);
    }

    private byte[] readFile(File fileAddress) {
        byte[] buffer = null;
        // Try-with-resources closes the channel. The file is mapped read-only and copied into a
        // heap array sized by remaining(), so a 1,048,576-byte file gives an array of that length.
        try (FileChannel fc = new FileInputStream(fileAddress).getChannel()) {
            ByteBuffer byteBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size())
                    .asReadOnlyBuffer();
            buffer = new byte[byteBuffer.remaining()];
            byteBuffer.get(buffer, 0, buffer.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * 设置灵敏度
     */
    public synchronized DeviceMsg<Void> setSense(String sense) {
        // The sense string is sent unchanged under the proximity_cancellation key.
        int retValue = getDevice().sdpv_device_set_parameter(deviceHandle[0], PARAMETER_KEY_PROXIMITY_CANCELLATION, sense);
        return new DeviceMsg<>(retValue);
    }

    /**
     * 获取接近强度
     */
    public synchronized DeviceMsg<Integer> getProximity(){
        // The agent writes the intensity into this one-element array; the value is attached even
        // when retValue reports failure.
        int[] intensity = new int[1];
        int retValue = getDevice().sdpv_device_get_proximity_intensity(deviceHandle[0], intensity);
        DeviceMsg<Integer> deviceMsg = new DeviceMsg<>(retValue);
        deviceMsg.setData(intensity[0]);
        return deviceMsg;
    }
}
