/*
 * Holds one extracted feature byte array, returned as the same reference.
 */
package com.solderex.palmvein.service.bean;

public class ExtractFeatureResult {
    private final byte[] feature;

    public ExtractFeatureResult(byte[] feature) {
        this.feature = feature;
    }

    public byte[] getFeature()
    {
        return feature;
    }
}
