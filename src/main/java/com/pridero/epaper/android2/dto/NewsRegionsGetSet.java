/*
 * Pairs a region's tid with its display name as two mutable strings, set through the constructor
 * or the setters with no validation.
 */
package com.pridero.epaper.android2.dto;

public class NewsRegionsGetSet {

    String regionTid,regionName;

    /**
     * The tid comes first, then the name; both are String, so swapped arguments still compile.
     */
    public NewsRegionsGetSet(String regionTid, String regionName) {
        this.regionTid = regionTid;
        this.regionName = regionName;
    }

    public String getRegionTid() {
        return regionTid;
    }

    public void setRegionTid(String regionTid) {
        this.regionTid = regionTid;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }
}
