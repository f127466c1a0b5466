/*
 * Wraps a native palm-vein service agent behind a Java facade that keeps one service handle and
 * turns native return codes into ServiceMsg results. initialize must succeed before detectRoi,
 * identifyFeature, mergeFeature or extractFeature will call the agent; while the handle is zero
 * they return -4006 at once. terminate clears the handle only when the agent reports success. The
 * handle-based calls allocate fixed-size output buffers from SDPVServiceConstant, and the agent
 * writes its output into them and into single-element array fields. checkTmpl, stabilityCheck,
 * getPalmInfo and getVersion skip the handle check.
 */
package com.solderex.palmvein.service;

import com.solderex.palmvein.service.bean.DetectRoiResult;
import com.solderex.palmvein.service.bean.ExtractFeatureResult;
import com.solderex.palmvein.service.bean.IdentifyFeatureResult;
import com.solderex.palmvein.service.bean.MergeFeatureResult;
import com.solderex.palmvein.service.bean.ServiceMsg;

import java.io.File;

public class SDPVServiceAPI {
    /**
     * Single-element array so the agent can write the new handle back; zero means not initialized.
     */
    private final long[] serviceHandle = new long[1];
    /**
     * These single-element arrays are output parameters the agent fills, shared by the instance
     * and overwritten on every call that passes them.
     */
    private final int[] roi_width = new int[1];
    private final int[] roi_height = new int[1];
    private final int[] tmpl_updated_size = new int[1];
    private final int[] tmpl_size = new int[1];
    private final int[] feature_len = new int[1];
    /**
     * Passed unchanged as the first argument to the palm-info call.
     */
    private String CMP_value = "1";

    private SDPVServiceAgent getService() {
        return SDPVServiceAgent.getInstance();
    }

    public ServiceMsg<String> initialize(String sdkFilePath) {
        return initAPI(sdkFilePath);
    }

    private ServiceMsg<String> initAPI(String sdkFilePath) {
        // Returns -4003 instead of initializing again, so a live handle is never overwritten.
        if (serviceHandle[0] != 0L) {
            return new ServiceMsg<>(-4003);
        }
        File file = new File(sdkFilePath);
        // Returns -4005 for a missing SDK path before the agent is called.
        if (!file.exists()) {
            return new ServiceMsg<>(-4005);
        }
        int ret = getService().sdpv_service_initialize(serviceHandle, sdkFilePath);
        return new ServiceMsg<>(ret);
    }

    public void terminate() {
        if (serviceHandle[0] != 0L) {
            int ret_terminate = getService().sdpv_service_terminate(serviceHandle[0]);
            // On a nonzero result the handle stays set, so terminate can be tried again and the
            // other calls still run.
            if (ret_terminate == 0) {
                serviceHandle[0] = 0L;
            }
        }
    }

    public String getVersion() {
        byte[] sdk_version = new byte[SDPVServiceConstant.VERSION_LEN];
        getService().sdpv_service_get_version(sdk_version, sdk_version.length);
        // The buffer is decoded with the platform charset; trim strips the unused tail, since NUL
        // bytes count as whitespace for trim.
        return new String(sdk_version).trim();
    }

    public ServiceMsg<DetectRoiResult> detectRoi(byte[] img_data) {
        if (serviceHandle[0] == 0) {
            return new ServiceMsg<>(-4006);
        }
        byte[] roi_data = new byte[SDPVServiceConstant.IMAGE_ROI_LEN];
        int[] rect_data = new int[SDPVServiceConstant.IMAGE_ROI_RECT_LEN];

        int ret = getService().sdpv_service_detect_roi(serviceHandle[0], img_data, SDPVServiceConstant.IMAGE_WIDTH, SDPVServiceConstant.IMAGE_HEIGHT, roi_data, roi_data.length, roi_width, roi_height, rect_data, rect_data.length);
        ServiceMsg<DetectRoiResult> serviceMsg = new ServiceMsg<>(ret);
        // Result data is attached even when ret is nonzero, so callers must check the code before
        // using the buffers.
        serviceMsg.setData(new DetectRoiResult(ret, roi_data, rect_data));
        return serviceMsg;
    }

    public ServiceMsg<IdentifyFeatureResult> identifyFeature(byte[] input_image, byte[] init_tmpl, int init_tmpl_size) {
        if (serviceHandle[0] == 0) {
            return new ServiceMsg<>(-4006);
        }
        byte[] output_tmpl = new byte[SDPVServiceConstant.TMPL_LEN];
        int[] output_tmpl_info = new int[2];

        // The input image is passed with FEATURE_LEN as its length, and the template with TMPL_LEN
        // plus its real size.
        int ret = getService().sdpv_service_identify_feature(serviceHandle[0], input_image, SDPVServiceConstant.FEATURE_LEN, init_tmpl, SDPVServiceConstant.TMPL_LEN, init_tmpl_size, output_tmpl_info, output_tmpl, tmpl_updated_size);
        ServiceMsg<IdentifyFeatureResult> resultServiceMsg = new ServiceMsg<>(ret);
        resultServiceMsg.setData(new IdentifyFeatureResult(output_tmpl, output_tmpl_info));
        return resultServiceMsg;
    }

    public ServiceMsg<MergeFeatureResult> mergeFeature(byte[] features, int features_len, int feature_num) {
        if (serviceHandle[0] == 0) {
            return new ServiceMsg<>(-4006);
        }
        byte[] output_tmpl = new byte[SDPVServiceConstant.TMPL_LEN];

        // The agent takes the feature count before the total byte length, the reverse of this
        // method's parameters.
        int ret = getService().sdpv_service_merge_feature(serviceHandle[0], features, SDPVServiceConstant.FEATURE_LEN, feature_num, features_len, output_tmpl, tmpl_size);
        ServiceMsg<MergeFeatureResult> resultServiceMsg = new ServiceMsg<>(ret);
        resultServiceMsg.setData(new MergeFeatureResult(output_tmpl));
        return resultServiceMsg;
    }

    public ServiceMsg<ExtractFeatureResult> extractFeature(byte[] roi_data) {
        if (serviceHandle[0] == 0) {
            return new ServiceMsg<>(-4006);
        }
        byte[] output_feature = new byte[SDPVServiceConstant.FEATURE_LEN];

        // roi_data is read as an IMAGE_ROI_WIDTH by IMAGE_ROI_HEIGHT region.
        final int ret = getService().sdpv_service_extract_feature(serviceHandle[0], roi_data, SDPVServiceConstant.IMAGE_ROI_WIDTH, SDPVServiceConstant.IMAGE_ROI_HEIGHT, output_feature, feature_len);
        ServiceMsg<ExtractFeatureResult> resultServiceMsg = new ServiceMsg<>(ret);
        resultServiceMsg.setData(new ExtractFeatureResult(output_feature));
        return resultServiceMsg;
    }

    public ServiceMsg<Void> checkTmpl(byte[] init_tmpl, int tmpl_size) {
        int ret = getService().sdpv_service_check_tmpl(init_tmpl, tmpl_size);
        return new ServiceMsg<>(ret);
    }

    public int stabilityCheck(int[] palm_progress, int listSize, int[] imageSize) {
        return getService().sdpv_service_position_stability_check(palm_progress, listSize, imageSize);
    }

    public ServiceMsg<Void> getPalmInfo(byte[] imgData, int nWidth, int nHeight, int nType, byte[] palmInfoRetData,
                                        int[] palmInfoSize) {
        int result = getService().sdpv_service_get_palmInfo(CMP_value, imgData, nWidth, nHeight, nType, palmInfoRetData, palmInfoSize);
        // Only -1, -2 and -3 become error codes; any other result becomes 0, so -4 or a positive
        // value is reported as success.
        if (result == -1) {
            return new ServiceMsg<>(SDPVServiceConstant.RETURN_SERVICE_ERROR_ARGUMENT_INVALID);
        } else if (result == -2) {
            return new ServiceMsg<>(SDPVServiceConstant.RETURN_SERVICE_ERROR_IMAGE_QUALITY_POOR);
        } else if (result == -3) {
            return new ServiceMsg<>(SDPVServiceConstant.RETURN_SERVICE_ERROR_MEMORY_INSUFFICIENT);
        } else {
            return new ServiceMsg<>(0);
        }
    }
}
