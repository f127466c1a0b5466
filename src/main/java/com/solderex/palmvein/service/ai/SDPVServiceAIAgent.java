/*
 * Gives Java access to a native library through JNI. The static block loads it once, when the
 * class is initialized, and a lazily created singleton carries the native method declarations. The
 * setup call passes its handle through a long array, and the later calls take that handle as a
 * plain long.
 */
package com.solderex.palmvein.service.ai;

public class SDPVServiceAIAgent {
    static {
        System.loadLibrary("SDPVServiceAIJNI");
    }

    private static volatile SDPVServiceAIAgent sdpvServiceAgent;

 
    private SDPVServiceAIAgent() {
    }

    public static SDPVServiceAIAgent getInstance() {
        if (sdpvServiceAgent == null) {
            synchronized (SDPVServiceAIAgent.class) {
                // This second check, made under the lock, stops two threads that both saw null
                // from each creating an instance. Because the field is volatile, other threads see
                // the instance fully built.
                if (sdpvServiceAgent == null) {
                    sdpvServiceAgent = new SDPVServiceAIAgent();
                }
            }
        }
        return sdpvServiceAgent;
    }

    public native int sdpv_service_initialize(long[] handle, String path);

    public native int sdpv_service_terminate(long handle);

    public native int sdpv_service_get_version(byte[] version, int size);

    public native int sdpv_service_detect_roi(long handle, byte[] data, int width, int height, int[] rect);

    public native int sdpv_service_hand_roi(long handle, byte[] src, int width, int height, byte[] roi, int[] roi_rect, int[] withEff_rect, float[] feature, int[] roi_width, int[] roi_height);

    public native int sdpv_service_antispoof(long handle, byte[] src, byte[] roi, int width, int height, int[] roi_rect, float[] feature, int[] flag);

}
