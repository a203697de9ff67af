/*
 * Pairs a region tids string with a primId string, both stored and returned unchanged.
 */
package com.pridero.epaper.android2.dto;

public class TidsGetSet {

    String newsRegionTids,primId;

    public TidsGetSet(String newsRegionTids, String primId) {
        this.newsRegionTids = newsRegionTids;
        this.primId = primId;
    }

    public String getNewsRegionTids() {
        return newsRegionTids;
    }

    public void setNewsRegionTids(String newsRegionTids) {
        this.newsRegionTids = newsRegionTids;
    }

    /**
     * The primId accessors are named getNewsPrimId and setNewsPrimId, so callers use those names
     * rather than ones matching the field.
     */
    public String getNewsPrimId() {
        return primId;
    }

    public void setNewsPrimId(String primId) {
        this.primId = primId;
    }
}
