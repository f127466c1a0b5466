/*
 * Declares native entry points for the PVM310 recognition library, which is loaded from
 * SDPVM310AIJNI when the class is first initialized. If the library cannot be found, class
 * initialization fails and none of these methods can be reached.
 */
package com.solderex.palmvein.service;

public class PVM310PalmRecognition {
    static {
        System.loadLibrary("SDPVM310AIJNI");
    }

    /**
     * These are instance methods, yet the class keeps no Java-side state, so every instance
     * reaches the same loaded library.
     */
    public native int PVM310InitFunc(int mode);

    public native int PVM310RecogFuncSortV3(byte[] imgDataSort, byte[] tmplBuf, int tmplLen, int roiDims, int areaThrd,
                                            int areaParaf, int areaParab, int[] recogResult);

    public native int PVM310ReleaseFunc();

    public native int PVM310GetVersInfo(int[] versionInfo);

    public native int PVM310ExtractFeatFunc(byte[] imgData, int roiLen, int roiDims, byte[] featData, int type);

    public native int PVM310ExtractFeatSortFunc(byte[] imgDataSort, int roiLen, int roiDims, byte[] featDataSort,
                                                int mode);

    public native int PVM310FeatFusTemplSortFunc(byte[] featListSort, int featNum, byte[] templSort);

    public native int PVM310DlTmpUpdate(byte[] cur_tmpl, byte[] new_tmpl, int type, byte[] out_tmpl_refreshed);
}
