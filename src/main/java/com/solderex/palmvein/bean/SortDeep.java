/*
 * Pairs an int array of deep data with an index and a cache pool position, all of which can be
 * changed through setters.
 */
package com.solderex.palmvein.bean;

public class SortDeep {
    //缓存到缓存池的顺序
    int cachePoolPosition;

    int index;

    int[] deepData;

    /**
     * cachePoolPosition is not set here and stays 0 until setCachePoolPosition is called.
     */
    public SortDeep(int[] deepData, int index) {
        this.deepData = deepData;
        this.index = index;
    }

    /**
     * Leaves deepData null and both ints at 0, so getDeepData returns null until setDeepData is
     * called.
     */
    public SortDeep() {
    }

    public int getCachePoolPosition() {
        return cachePoolPosition;
    }

    public int[] getDeepData() {
        return deepData;
    }

    public int getIndex() {
        return index;
    }

    public void setCachePoolPosition(int cachePoolPosition) {
        this.cachePoolPosition = cachePoolPosition;
    }

    public void setDeepData(int[] deepData) {
        this.deepData = deepData;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
