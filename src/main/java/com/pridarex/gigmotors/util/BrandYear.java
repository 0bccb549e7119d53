/*
 * Holds a single year as an int, with a getter and setter.
 */
package com.pridarex.gigmotors.util;

public class BrandYear {


    int year;

    public int getYear() {
        return year;
    }
    public void setYear(int year) {
        this.year = year;
    }
}
