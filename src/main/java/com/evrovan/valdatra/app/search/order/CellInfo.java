/*
 * Holds a phone number's lookup result: the number, its province and carrier, plus the products
 * offered for it, which addProduct appends one at a time while a server reply is parsed.
 */
package com.evrovan.valdatra.app.search.order;

import java.util.ArrayList;
import java.util.List;

public class CellInfo {

    private String cell;
    private String province;
    private String carrier;
    /**
     * Stays null until the first addProduct call, so getProducts returns null, not an empty list,
     * when no product was added.
     */
    private List<CellProduct> products;

    public CellInfo(String cell, String province, String carrier) {
        this.cell = cell;
        this.province = province;
        this.carrier = carrier;
    }

    public void addProduct(String id, String name, String credit, String price) {
        if (null == products) products = new ArrayList<CellProduct>();
        products.add(new CellProduct(id, name, credit, price));
    }

    public String getProvince() {
        return province;
    }

    public String getCarrier() {
        return carrier;
    }

    public List<CellProduct> getProducts() {
        return products;
    }

    static public class CellProduct {
        public String id;
        public String name;
        public String credit;
        public String price;
        public CellProduct(String id, String name, String credit, String price) {
            this.id = id;
            this.name = name;
            this.credit = credit;
            this.price = price;
        }
    }
}
