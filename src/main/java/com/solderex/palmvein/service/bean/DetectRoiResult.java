/*
 * Packages one ROI detection outcome: the result code decides isFind and whether the caller's ROI
 * image is kept or replaced by a zero-filled IMAGE_ROI_LEN buffer.
 */
package com.solderex.palmvein.service.bean;

import com.solderex.palmvein.service.SDPVServiceConstant;

public class DetectRoiResult {
    private byte[] imageRoi;
    private int[] roiRect;
    private boolean isFind;

    public DetectRoiResult(int resultCode, byte[] imageRoi, int[] roiRect) {
        this.imageRoi = new byte[SDPVServiceConstant.IMAGE_ROI_LEN];
        isFind = false;
        // Code 0 keeps the given image and sets isFind; the two palm-position codes set isFind but
        // keep the blank buffer; any other code leaves both unset. roiRect is stored in every
        // case.
        switch (resultCode) {
            case SDPVServiceConstant.RETURN_SERVICE_ERROR_PALM_POSITION_TOO_LOW:
            case SDPVServiceConstant.RETURN_SERVICE_ERROR_PALM_POSITION_TOO_HIGHT:
                isFind = true;
                break;
            case 0:
                isFind = true;
                this.imageRoi = imageRoi;
                break;
            default:
                break;
        }
        this.roiRect = roiRect;
    }

    public byte[] getImageRoi() {
        return imageRoi;
    }

    public int[] getRoiRect() {
        return roiRect;
    }

    public boolean isFind() {
        return isFind;
    }
}
