package com.solderex.palmvein.service.bean;

public class DetectRoiResult {
    private byte[] imageRoi;
    private int[] roiRect;
    private boolean isFind;

    public DetectRoiResult(int resultCode, byte[] imageRoi, int[] roiRect) {
        this.imageRoi = new byte[16384];
        isFind = false;
        switch (resultCode) {
            case -2032:
            case -2033:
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
