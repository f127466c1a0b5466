/*
 * Mutable holder pairing index template bytes with a list of PalmIndex entries; both start null
 * and are filled only through the setters.
 */
package com.solderex.palmvein.bean;

import java.util.List;

/**
 * 索引库数据
 */
public class IndexVerifyPool {
    byte[] indexTempleData;
    //索引库集合
    List<PalmIndex> palmIndices;

    public byte[] getIndexTempleData() {
        return indexTempleData;
    }

    public List<PalmIndex> getPalamIndexs() {
        return palmIndices;
    }

    public void setIndexTempleData(byte[] indexTempleData) {
        this.indexTempleData = indexTempleData;
    }

    public void setPalamIndexs(List<PalmIndex> palmIndices) {
        this.palmIndices = palmIndices;
    }
}
