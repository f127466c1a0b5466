/*
 * Mutable holder for one comparison against the template cache pool, with every value written
 * through a setter after construction.
 */
package com.solderex.palmvein.bean;

/**
 * 模板缓存池比对结果
 */
public class PoolVerifyResult {
    //在缓存池的索引
    int poolIndex;
    //命中概率
    int matchIndex;
    //更新模板
    byte[] updateTemple;

    public int getMatchIndex() {
        return matchIndex;
    }
    public int getPoolIndex() {
        return poolIndex;
    }
    /**
     * Returns null until setUpdateTemple is called, while the two int fields default to 0 until
     * set.
     */
    public byte[] getUpdateTemple() {
        return updateTemple;
    }

    public void setMatchIndex(int matchIndex) {
        this.matchIndex = matchIndex;
    }
    public void setPoolIndex(int poolIndex) {
        this.poolIndex = poolIndex;
    }
    public void setUpdateTemple(byte[] updateTemple) {
        this.updateTemple = updateTemple;
    }
}
