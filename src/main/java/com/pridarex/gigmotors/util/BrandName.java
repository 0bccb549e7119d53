package com.pridarex.gigmotors.util;

import java.util.ArrayList;

/**
 * Holds one car brand, and brandDetail stays null until the brand has at least one model.
 */
public class BrandName {


    String brandName;
    ArrayList<BrandModel> brandDetail;

    public String getBrandName() {
        return brandName;
    }
    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }
    public ArrayList<BrandModel> getBrandDetail() {
        return brandDetail;
    }
    public void setBrandDetail(ArrayList<BrandModel> brandDetail) {
        this.brandDetail = brandDetail;
    }
}
