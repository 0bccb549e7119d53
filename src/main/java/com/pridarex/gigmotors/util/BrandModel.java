/*
 * Pairs a model's id string with its model name through plain getters and setters; both stay null
 * until set.
 */
package com.pridarex.gigmotors.util;

/**
 * Holds one car model of a brand.
 */
public class BrandModel {


    String id;
    String model;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getModel() {
        return model;
    }
    public void setModel(String model) {
        this.model = model;
    }
}
