/*
 * Pairs an updated template with a position array. The getters read entries 0 and 1, so that array
 * must have at least two elements.
 */
package com.solderex.palmvein.service.bean;

public class IdentifyFeatureResult {
    private final byte[] tmplUpdated;
    private final int[] matchPos;

    public IdentifyFeatureResult(byte[] tmplUpdated, int[] matchPos) {
        this.tmplUpdated = tmplUpdated;
        this.matchPos = matchPos;
    }

    public int getMatchPos()
    {
        return matchPos[0];
    }

    public int getMatchTmplPos()
    {
        return matchPos[1];
    }
    public byte[] getTmplUpdated()
    {
        return tmplUpdated;
    }
}
