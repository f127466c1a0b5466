/*
 * Holds one merged template byte array, returned as the same reference.
 */
package com.solderex.palmvein.service.bean;

public class MergeFeatureResult {

    private final byte[] tmpl;

    public MergeFeatureResult(byte[] tmpl) {
        this.tmpl = tmpl;
    }

    public byte[] getTmpl() {
        return tmpl;
    }
}
