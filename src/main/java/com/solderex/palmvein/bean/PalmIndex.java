/*
 * Holds one palm index record: a Long id, two byte-array templates, a token string and two int
 * positions. Equality and hashing use the id alone, so two records with the same id count as equal
 * even when their data differ, and two records with null ids also count as equal.
 */
package com.solderex.palmvein.bean;

import java.util.Objects;

/**
 * 索引库数据
 */
public class PalmIndex {
    //在模板缓存池的位置
    private int cachePoolPosition;
    //缓存到缓存池的顺序
    private int singerCachePoolPosition;
    /**
     * Sole identity key for equals and hashCode; changing it while the record sits in a hash-based
     * set or map leaves it under its old hash.
     */
    private Long id;
    //传统算法索引库
    private byte[] palmTemple;
    //识别索引库
    private byte[] indexData;
    //用户标志信息
    private String token;

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id, which matches equals treating two null ids as
        // equal.
        return Objects.hashCode(id);
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // plain PalmIndex with the same id.
        if (getClass() != obj.getClass())
            return false;
        PalmIndex other = (PalmIndex) obj;
        return Objects.equals(this.id, other.id);
    }

    public int getCachePoolPosition() {
        return cachePoolPosition;
    }

    public Long getId() {
        return id;
    }

    /**
     * The byte-array getters and setters hand back and keep the caller's array itself, so later
     * edits to that array show up in this record.
     */
    public byte[] getIndexData() {
        return indexData;
    }

    public byte[] getPalmTemple() {
        return palmTemple;
    }

    public int getSingerCachePoolPosition() {
        return singerCachePoolPosition;
    }

    public String getToken() {
        return token;
    }

    public void setCachePoolPosition(int cachePoolPosition) {
        this.cachePoolPosition = cachePoolPosition;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIndexData(byte[] indexData) {
        this.indexData = indexData;
    }

    public void setPalmTemple(byte[] palmTemple) {
        this.palmTemple = palmTemple;
    }

    public void setSingerCachePoolPosition(int singerCachePoolPosition) {
        this.singerCachePoolPosition = singerCachePoolPosition;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
