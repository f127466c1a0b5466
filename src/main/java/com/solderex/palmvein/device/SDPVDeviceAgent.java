/*
 * Singleton front for a native device library, with every operation declared as a native method.
 * sdpv_device_initialize takes a long array through which a device handle is returned, and the
 * later calls take that handle as device_handle. Results come back as int codes, with outputs
 * written into caller-supplied arrays.
 */
package com.solderex.palmvein.device;

import com.solderex.palmvein.usb.SDUSBConnect;

/**
 * 设备操作类
 *
 */
public class SDPVDeviceAgent {
    static {
        // Runs once at class initialisation; if either library cannot be found, System.loadLibrary
        // throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("channel_usb");
        System.loadLibrary("SDPVDeviceJNI");
    }


    /**
     * volatile makes the fully constructed instance visible to other threads in the double-checked
     * locking of getInstance.
     */
    private volatile static SDPVDeviceAgent sdpvDeviceAgent=null;

    private SDPVDeviceAgent(){}

    /**
     * Checks once without the lock, then again inside the class lock, so two racing threads still
     * create only one instance.
     */
    public static SDPVDeviceAgent getInstance(){
        if(sdpvDeviceAgent==null){
            synchronized (SDPVDeviceAgent.class){
                if(sdpvDeviceAgent==null){
                    sdpvDeviceAgent = new SDPVDeviceAgent();
                }
            }
        }
        return sdpvDeviceAgent;
    }

    /**
     * 获取sdk的版本号
     */
    public native int sdpv_device_get_version(byte[] version, int versionLen);

    public native int sdpv_device_initialize(long[] device_handle, int conn_timeout, byte[] device_cfg, SDUSBConnect usbConnect);

    public native int sdpv_device_terminate(long device_handle);

    public native int sdpv_device_get_parameter(long device_handle, String key, byte[] value,
                                                int valueLen);

    public native int sdpv_device_capture_image(long device_handle, byte[] img,
                                                int imgLen, int[] imgWidth, int[] imgHeight, int timeout);

    public native int sdpv_device_capture_image_ex(long device_handle, byte[] img, int imgLen,
                                                   int[] imgWidth, int[] imgHeight, int[] resultsize, int timeout);

    public native int sdpv_device_upgrade_firmware(long device_handle, byte[] img, int imgLen);

    public native int sdpv_device_cancel_operation(long device_handle);

    public native int sdpv_device_light_led_rgb(long device_handle, int color, long time);

    public native int sdpv_device_set_parameter(long device_handle, String key, String value);

    public native int sdpv_device_mask_image(byte[] img, int width, int height, byte[] mask_img, int maxImgLen);

    public native int sdpv_device_get_error_message(int error_code, String lang, int errMsgLen);

    public native int sdpv_device_get_proximity_intensity(long device_handle, int[] intensity);

}
