/*
 * Pairs a template fixed at construction with a list of image byte arrays and a second template
 * that callers attach later.
 */
package com.solderex.palmvein.bean;

import java.util.List;

/**
 * 注册成功的结果
 */
public class EnrollResult {
    private final byte[] Tmpl;
    /**
     * Null until setServiceTmpl is called; neither constructor argument sets it.
     */
    private byte[] serviceTmpl;
    public List<byte[]> images;

    public EnrollResult(byte[] tmpl,List<byte[]> images) {
        Tmpl=tmpl;
        this.images = images;
    }

    public List<byte[]> getImages() {
        return images;
    }

    public byte[] getServiceTmpl() {
        return serviceTmpl;
    }

    public byte[] getTmpl() {
        return Tmpl;
    }

    public void setServiceTmpl(byte[] serviceTmpl) {
        this.serviceTmpl = serviceTmpl;
    }
}
