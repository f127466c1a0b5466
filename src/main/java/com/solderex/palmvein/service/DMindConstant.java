/*
 * Holds size constants and the result codes of the feature model API, where 0 means success and
 * failures use the -30xx range.
 */
package com.solderex.palmvein.service;

public final class DMindConstant {

    public final static int DEFAULT_FEAT_DIM = 512;
    /**
     * Equals FEATURE_NUM × FEATURE_LEN, i.e. 4 × 512 = 2048.
     */
    public final static int TMPL_LEN = 2048;
    public final static int FEATURE_LEN = 512;
    public final static int FEATURE_NUM = 4;
    // API结果码
    public final static int RETURN_DMIND_SUCCESS = 0;
    public final static int RETURN_DMIND_ERROR_ARGUMENT_INVALID = -3001;
    public final static int RETURN_DMIND_ERROR_L2_WRONG = -3002;
    public final static int RETURN_DMIND_ERROR_COMPARE_FAIL = -3003;
    public final static int RETURN_DMIND_ERROR_MODEL_INIT = -3004;
    public final static int RETURN_DMIND_ERROR_MODEL_UNINIT = -3005;
    public final static int RETURN_DMIND_ERROR_ROI_LENGTH_INVALID = -3007;

}
