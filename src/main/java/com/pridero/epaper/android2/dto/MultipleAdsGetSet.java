/*
 * Holds one list of AdsGetSet objects behind a getter and setter; the constructor replaces the
 * field's initial empty list with the caller's list.
 */
package com.pridero.epaper.android2.dto;

import java.util.ArrayList;

public class MultipleAdsGetSet {

    ArrayList<AdsGetSet>arrayList=new ArrayList<AdsGetSet>();

    public MultipleAdsGetSet(ArrayList<AdsGetSet> arrayList) {
        // A null argument leaves the field null, so getArrayList can then return null.
        this.arrayList = arrayList;
    }

    public ArrayList<AdsGetSet> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<AdsGetSet> arrayList) {
        this.arrayList = arrayList;
    }
}
