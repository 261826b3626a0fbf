/*
 * Immutable value for one saved rating of a number: brand id, float rating, assessment text and a
 * long date, matching the numberrating columns; RatingTable orders by date to find the latest.
 */
package com.evrovan.valdatra.framework.n;

public class RatingRecord {
    private String number;
    private int brandId;
    private float rating;
    private String assessment;
    private long date;
    public RatingRecord(String number, int brandId, float rating, String assessment, long date) {
        this.number = number;
        this.brandId = brandId;
        this.rating = rating;
        this.assessment = assessment;
        this.date = date;
    }

    public String getNumber() {
        return number;
    }

    public int getBrandId() {
        return brandId;
    }

    public float getRating() {
        return rating;
    }

    public String getAssessment() {
        return assessment;
    }

    public long getDate() {
        return date;
    }
}
