/*
 * Carries one news item shown under a region as plain strings: region name, region tids and id,
 * image URL, abstract, title, created value and nid. Each field has a matching getter and setter
 * that store or return the string unchanged, with no checks or conversion, so callers parse any
 * numeric or date value themselves.
 */
package com.pridero.epaper.android2.dto;

public class NewsByRegionGetSet {

    String newsRegionName,newsRegionTids,newsRegionId,newsImageUrl,
            newsAbstract,newsTitle,newsCreated,newsNid;

    /**
     * Argument order is region name, region id, image URL, abstract, title, created, nid; since
     * every argument is a String, swapping two of them still compiles and silently misfiles the
     * values.
     */
    public NewsByRegionGetSet(String newsRegionName, String newsRegionId,
                              String newsImageUrl, String newsAbstract, String newsTitle,
                              String newsCreated, String newsNid) {
        this.newsRegionName = newsRegionName;
        this.newsRegionTids = newsRegionTids;
        this.newsRegionId = newsRegionId;
        this.newsImageUrl = newsImageUrl;
        this.newsAbstract = newsAbstract;
        this.newsTitle = newsTitle;
        this.newsCreated = newsCreated;
        this.newsNid = newsNid;
    }

    public String getNewsRegionName() {
        return newsRegionName;
    }

    public void setNewsRegionName(String newsRegionName) {
        this.newsRegionName = newsRegionName;
    }

    /**
     * Returns null unless setNewsRegionTids has been called, because the constructor takes no tids
     * argument.
     */
    public String getNewsRegionTids() {
        return newsRegionTids;
    }

    public void setNewsRegionTids(String newsRegionTids) {
        this.newsRegionTids = newsRegionTids;
    }

    public String getNewsRegionId() {
        return newsRegionId;
    }

    public void setNewsRegionId(String newsRegionId) {
        this.newsRegionId = newsRegionId;
    }

    public String getNewsImageUrl() {
        return newsImageUrl;
    }

    public void setNewsImageUrl(String newsImageUrl) {
        this.newsImageUrl = newsImageUrl;
    }

    public String getNewsAbstract() {
        return newsAbstract;
    }

    public void setNewsAbstract(String newsAbstract) {
        this.newsAbstract = newsAbstract;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public String getNewsCreated() {
        return newsCreated;
    }

    public void setNewsCreated(String newsCreated) {
        this.newsCreated = newsCreated;
    }

    public String getNewsNid() {
        return newsNid;
    }

    public void setNewsNid(String newsNid) {
        this.newsNid = newsNid;
    }

}
