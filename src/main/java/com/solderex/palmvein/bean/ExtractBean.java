/*
 * Holds two extracted byte arrays, deepLearn and tradition, set once through final fields and
 * returned as is by the getters.
 */
package com.solderex.palmvein.bean;

public class ExtractBean {
    private final byte[] deepLearn;
    private final byte[] tradition;

    public ExtractBean(byte[] deepLearn,byte[] tradition){
        this.deepLearn = deepLearn;
        this.tradition = tradition;
    }


    public byte[] getDeepLearnExtract() {
        return deepLearn;
    }

    public byte[] getTraditionExtract() {
        return tradition;
    }
}
