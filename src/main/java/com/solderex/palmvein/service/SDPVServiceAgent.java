/*
 * Exposes the SDPV service native library through one lazily created instance, with SDPVServiceJNI
 * loaded when the class initializes. sdpv_service_initialize takes the service handle as a long
 * array, the Java way to let native code hand a value back. The detect, identify, merge, extract
 * and terminate calls take the handle as a plain long.
 */
package com.solderex.palmvein.service;

public class SDPVServiceAgent {
    /**
     * Declared volatile so that a thread seeing a non-null reference in the double-checked lock
     * also sees a fully constructed object.
     */
    private static volatile SDPVServiceAgent sdpvServiceAgent;

    static {
        System.loadLibrary("SDPVServiceJNI");
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private SDPVServiceAgent() {
    }

    public static SDPVServiceAgent getInstance() {
        // The first check skips the lock once the instance exists. The second, inside the lock,
        // stops two threads that both saw null from each creating an instance.
        if (sdpvServiceAgent == null) {
            synchronized (SDPVServiceAgent.class) {
                if (sdpvServiceAgent == null) {
                    sdpvServiceAgent = new SDPVServiceAgent();
                }
            }
        }
        return sdpvServiceAgent;
    }

    public native int sdpv_service_initialize(long[] serviceHandle, String sdkFilePath);

    public native int sdpv_service_get_version(byte[] version, int versionSize);

    public native int sdpv_service_detect_roi(long serviceHandle, byte[] imgData, int width, int height, byte[] roi, int roiSize, int[] roiWidth, int[] roiHeight, int[] rect, int rectSize);

    public native int sdpv_service_identify_feature(long serviceHandle, byte[] roiData, int roiSize, byte[] initTmpl, int initTmplMaxSize, int initTmplSize, int[] outputTmplInfo, byte[] outputTmpl, int[] outputTmplSize);

    public native int sdpv_service_merge_feature(long serviceHandle, byte[] features, int featuresSize, int featureNum, int tmplSize, byte[] outputTmpl, int[] outputTmplSize);

    public native int sdpv_service_extract_feature(long serviceHandle, byte[] roiData, int roiWidth, int roiHeight, byte[] outputFeature, int[] outputFeatureSize);

    /**
     * Unlike the calls above, this method and the next two take no service handle.
     */
    public native int sdpv_service_check_tmpl(byte[] tmpl, int tmplSize);

    public native int sdpv_service_position_stability_check(int[] curImage, int curImageSize, int[] outputInfos);

    public native int sdpv_service_get_palmInfo(final String cmpOutputPort, byte[] imgData, int nWidth, int nHeight, int nType, byte[] palmInfoRetData, int[] palmInfoSize);

    public native int sdpv_service_terminate(long serviceHandle);
}
