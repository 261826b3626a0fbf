package com.sg.quaririo.model;

/** A place the map tips suggest: its name and its address. */
public class AddressCityInfo {
    private String name;
    private String detail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
