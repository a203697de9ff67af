/*
 * Holds one ad for the news list: its nid, title, image data and the link it opens, with plain
 * getters and setters and no validation.
 */
package com.pridero.epaper.android2.dto;

public class AdsGetSet {

    // imageUrl holds the downloaded ad image as Base64 text
    String nid,title,imageUrl,adLink;

    /**
     * All four arguments are Strings, so swapping two of them compiles and only shows up as wrong
     * text or a broken link.
     */
    public AdsGetSet(String nid, String title, String imageUrl, String adLink) {
        this.nid = nid;
        this.title = title;
        this.imageUrl = imageUrl;
        this.adLink = adLink;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAdLink() {
        return adLink;
    }

    public void setAdLink(String adLink) {
        this.adLink = adLink;
    }
}
