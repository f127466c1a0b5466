/*
 * Collects the service layer's buffer sizes, image dimensions and result codes, and the private
 * constructor prevents instantiation. 0 means success and the other codes are negative, grouped by
 * tens: -201x argument and memory, -202x license, template and feature validity, -203x palm
 * position and image quality, -204x feature similarity, -2050 no matching template, -2060 position
 * instability.
 */
package com.solderex.palmvein.service;

public final class SDPVServiceConstant {
    public final static int VERSION_LEN = 17;    // 版本号长度
    /**
     * A full frame is 400 × 640 = 256000 pixels.
     */
    public final static int IMAGE_WIDTH = 400;  // 原图宽度
    public final static int IMAGE_HEIGHT = 640; // 原图高度
    public final static int IMAGE_ROI_WIDTH = 128;  // ROI宽度
    public final static int IMAGE_ROI_HEIGHT = 128; // ROI高度
    /**
     * 128 × 128 = 16384.
     */
    public final static int IMAGE_ROI_LEN = IMAGE_ROI_WIDTH * IMAGE_ROI_HEIGHT;
    public final static int IMAGE_ROI_RECT_LEN = 8; // ROI坐标位置长度
    public final static int TMPL_LEN = 20480;   //模板最大长度
    public final static int FEATURE_LEN = 4096; // 特征最大长度
    /**
     * FEATURE_NUM × FEATURE_LEN = 10 × 4096 = 40960, which is twice TMPL_LEN.
     */
    public final static int FEATURE_NUM = 10;   //手掌特征最大数量

    // API结果码
    public final static int RETURN_SERVICE_SUCCESS = 0;
    public final static int RETURN_SERVICE_ERROR_ARGUMENT_INVALID = -2010;
    public final static int RETURN_SERVICE_ERROR_MEMORY_INSUFFICIENT = -2011;
    public final static int RETURN_SERVICE_ERROR_LICENSE_NOT_FOUND = -2020;
    public final static int RETURN_SERVICE_ERROR_LICENSE_INVALID = -2021;
    public final static int RETURN_SERVICE_ERROR_TMPL_INVALID = -2022;
    public final static int RETURN_SERVICE_ERROR_FEATURE_INVALID = -2023;
    public final static int RETURN_SERVICE_ERROR_TMPL_NO_MATCHED = -2050;
    public final static int RETURN_SERVICE_ERROR_PALM_POSITION_NOT_FOUND = -2030;
    public final static int RETURN_SERVICE_ERROR_PALM_POSITION_NOT_CENTRE = -2031;
    public final static int RETURN_SERVICE_ERROR_PALM_POSITION_TOO_LOW = -2032;
    public final static int RETURN_SERVICE_ERROR_PALM_POSITION_TOO_HIGHT = -2033;
    public final static int RETURN_SERVICE_ERROR_FINGERS_TOO_CLOSE = -2034;
    public final static int RETURN_SERVICE_ERROR_IMAGE_QUALITY_POOR = -2035;
    public final static int RETURN_SERVICE_ERROR_ROI_GRAY_TOO_HIGH = -2036;
    public final static int RETURN_SERVICE_ERROR_ROI_GRAY_TOO_LOW = -2037;

    /**
     * 手掌位置不稳定
     */
    public final static int RETURN_SERVICE_ERROR_PALM_POSITION_INSTABILITY = -2060;
    /**
     * This code has five digits, unlike every other code here, so it falls outside the -20xx
     * groups.
     */
    public final static int RETURN_SERVICE_DETECT_ATTACTING = -20110;
    public final static int RETURN_SERVICE_ERROR_FEATURE_TOO_SIMILAR = -2041;
    public final static int RETURN_SERVICE_ERROR_FEATURE_TOO_DISSIMILAR = -2042;

    private SDPVServiceConstant() {
    }
}
