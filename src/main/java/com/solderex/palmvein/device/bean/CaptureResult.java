/*
 * Pairs a captured image byte array with an integer proximity intensity, both supplied to the
 * constructor and exposed through getters.
 */
package com.solderex.palmvein.device.bean;

public class CaptureResult {
    byte[] image;
    int proximity_intensity;

    public CaptureResult(byte[] image, int proximity_intensity) {
        this.image = image;
        this.proximity_intensity = proximity_intensity;
    }

    public byte[] getImage() {
        return image;
    }

    public int getProximity_intensity() {
        return proximity_intensity;
    }
}
