/*
 * Holds one enrollment capture as the image_roi and image byte arrays, plus an optional index.
 */
package com.solderex.palmvein.bean;

public class EnrollPicture {
    byte[] image_roi;
    byte[] image;
    /**
     * Stays -1 when the two-argument constructor is used, so getIndex returns -1 for pictures
     * built without an index.
     */
    int mIndex = -1;

    public EnrollPicture(byte[] image_roi, byte[] image, int index) {
        this.image_roi = image_roi;
        this.image = image;
        this.mIndex = index;
    }
    public EnrollPicture(byte[] image_roi, byte[] image) {
        this.image_roi = image_roi;
        this.image = image;
    }

    public byte[] getImage() {
        return image;
    }

    public byte[] getImage_roi() {
        return image_roi;
    }
    public int getIndex() {
        return mIndex;
    }

}
