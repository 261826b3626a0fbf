package com.evrovan.valdatra.app.search.order;

/**
 * One express company that takes orders, as OrderService.getProducts lists it: code is the
 * product id an order is placed with, contact the company's phone.
 */
public class ExpressProduct {
    public String code;
    public String name;
    public String price;
    public String contact;

    public ExpressProduct(String code, String name, String price, String contact) {
        this.code = code;
        this.name = name;
        this.price = price;
        this.contact = contact;
    }
}
