/*
 * Wraps the native palm-vein service reached through SDPVServiceAIAgent.getInstance() and keeps
 * one service handle and an initialized flag for it. initialize must return 0 before detectRoi
 * does any work, and a successful terminate clears that state so initialize can run again.
 * detectRoi runs one full frame through ROI detection, hand ROI extraction and the antispoof check
 * in that order, and returns a ServiceMsg that carries a DetectRoiResult on success or on poor
 * quality.
 */
package com.solderex.palmvein.service.ai;

import com.solderex.palmvein.service.SDPVServiceConstant;
import com.solderex.palmvein.service.bean.DetectRoiResult;
import com.solderex.palmvein.service.bean.ServiceMsg;

import java.io.File;

public class SDPVServiceAIAPI {
    /**
     * One-element array so native initialize can write the handle back; slot 0 is passed to every
     * later native call and is reset to 0 only after a successful terminate.
     */
    private final long[] serviceHandle = new long[1];
    // ROI宽度
    private final int[] roi_width = new int[1];
    // ROI高度
    private final int[] roi_height = new int[1];
    // 是否已经初始化
    private boolean hasInit = false;
    // 活体标志
    private final int LIVE = 1;

    public SDPVServiceAIAPI() {
    }

    private SDPVServiceAIAgent getService() {
        return SDPVServiceAIAgent.getInstance();
    }

    /**
     * @Description:    初始化算法
     * @Param: [licensePath]  licensePath license路径
     */
    public ServiceMsg<String> initialize(String licensePath) {
        return initAPI(licensePath);
    }

   
    private ServiceMsg<String> initAPI(String licensePath) {
        // A second initialize without a successful terminate is rejected before the license or
        // native side is touched.
        if (hasInit) {
            return new ServiceMsg<>(-4003);
        }

        File file = new File(licensePath);
        if (!file.exists()) {
            return new ServiceMsg<>(-4005);
        }

        // Only a native return of 0 marks the instance initialized; any other code is passed back
        // unchanged.
        int ret = getService().sdpv_service_initialize(serviceHandle, licensePath);
        hasInit = ret == 0;

        return new ServiceMsg<>(ret);
    }

    /**
     * @Description:    去初始化,释放资源
     */
    public void terminate() {
        // If native terminate fails, the handle and flag stay set, so later initialize calls are
        // still rejected.
        if (hasInit && (getService().sdpv_service_terminate(serviceHandle[0]) == 0)) {
            serviceHandle[0] = 0L;
            hasInit = false;
        }
    }

    /**
     * @Description:    获得SDK版本号
     */
    public String getVersion() {
        byte[] version = new byte[SDPVServiceConstant.VERSION_LEN];
        getService().sdpv_service_get_version(version, version.length);
        // trim drops the trailing zero bytes of the fixed-length buffer, since String.trim removes
        // every char up to U+0020.
        return new String(version).trim();
    }
  
    public ServiceMsg<DetectRoiResult> detectRoi(byte[] image) {
        if (!hasInit) {
            return new ServiceMsg<>(-4006);
        }

        int ret;

        byte[] roi_image = new byte[SDPVServiceConstant.IMAGE_ROI_LEN];
        int[] roi_rect = new int[4];
        // The image must be IMAGE_WIDTH by IMAGE_HEIGHT; roi_rect gets four ints here and is fed
        // to both later stages.
        ret = getService().sdpv_service_detect_roi(serviceHandle[0], image, SDPVServiceConstant.IMAGE_WIDTH, SDPVServiceConstant.IMAGE_HEIGHT, roi_rect);
        int[] with_eff_rect = new int[SDPVServiceConstant.IMAGE_ROI_RECT_LEN];
        if (ret == 0) {
            int[] roi_width = new int[1];
            int[] roi_height = new int[1];
            float[] feature = new float[12];
            ret = getService().sdpv_service_hand_roi(serviceHandle[0], image, SDPVServiceConstant.IMAGE_WIDTH, SDPVServiceConstant.IMAGE_HEIGHT, roi_image, roi_rect, with_eff_rect, feature, roi_width, roi_height);
            if (ret == 0) {
                int[] live_flag = new int[1];
                ret = getService().sdpv_service_antispoof(serviceHandle[0], image, roi_image, SDPVServiceConstant.IMAGE_WIDTH, SDPVServiceConstant.IMAGE_HEIGHT, roi_rect, feature, live_flag);
                // -20110 原样返回，其余失败或非活体均按图像质量差(-2035)处理
                if (ret != SDPVServiceConstant.RETURN_SERVICE_DETECT_ATTACTING && (ret != 0 || live_flag[0] != LIVE)) {
                    ret = SDPVServiceConstant.RETURN_SERVICE_ERROR_IMAGE_QUALITY_POOR;
                }
            }
        }

        ServiceMsg<DetectRoiResult> serviceMsg = new ServiceMsg<>(ret);
        // A failure in the first or second stage returns its own code with no data. Example:
        // antispoof returns 0 with live_flag 0, ret becomes the poor-quality code, and data is
        // still attached, but holding a blank ROI image.
        if (ret == 0 || ret == SDPVServiceConstant.RETURN_SERVICE_ERROR_IMAGE_QUALITY_POOR) {
            serviceMsg.setData(new DetectRoiResult(ret, roi_image, with_eff_rect));
        }
        return serviceMsg;
    }
}
