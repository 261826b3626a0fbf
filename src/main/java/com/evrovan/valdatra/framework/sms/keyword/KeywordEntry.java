/*
 * Holds a keyword with its weight and category as text, parsing each to int on first request and
 * caching it.
 */
package com.evrovan.valdatra.framework.sms.keyword;

public class KeywordEntry {
    private String keyword;
    private String weightText;
    private int weight = Integer.MIN_VALUE;
    private String categoryText;
    private int category = Integer.MIN_VALUE;

    public KeywordEntry(String keyword, String weight, String category) {
        this.keyword = keyword;
        this.weightText = weight;
        this.categoryText = category;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getWeight() {
        // Integer.MIN_VALUE marks not yet parsed; malformed text throws NumberFormatException
        // here, on first access, not in the constructor.
        if (weight == Integer.MIN_VALUE) {
           weight =  Integer.parseInt(weightText);
        }
        return weight;
    }

    public int getCategory() {
        if (category == Integer.MIN_VALUE) {
            category = Integer.parseInt(categoryText);
        }
        return category;
    }

}
