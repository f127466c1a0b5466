/*
 * Carries a full image and an ROI image as byte arrays, plus an int array of ROI points, set
 * together by the constructor and replaceable one at a time.
 */
package com.solderex.palmvein.bean;

public class TraceBean {
    private int[] roiPoint;

    private byte[] image;
    private byte[] roiImage;

    /**
     * Stores the given arrays by reference, with no copying or null checks.
     */
    public TraceBean(int[] roiPoint, byte[] image, byte[] roiImage) {
        this.roiPoint = roiPoint;
        this.image = image;
        this.roiImage = roiImage;
    }

    public byte[] getImage() {
        return image;
    }

    public byte[] getRoiImage() {
        return roiImage;
    }

    public int[] getRoiPoint() {
        return roiPoint;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public void setRoiImage(byte[] roiImage) {
        this.roiImage = roiImage;
    }

    public void setRoiPoint(int[] roiPoint) {
        this.roiPoint = roiPoint;
    }
}
