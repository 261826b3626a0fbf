package com.sg.quaririo.model;

import java.io.Serializable;

/** A place at an address where deliveries go, for couriers (kuaidi), food (waimai) or both. */
public class PhoneAddressPosition implements Serializable {
    private String address;
    private boolean kuaidi;
    private boolean waimai;
    private boolean selected;
    private boolean edited;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isKuaidi() {
        return kuaidi;
    }

    public void setKuaidi(boolean kuaidi) {
        this.kuaidi = kuaidi;
    }

    public boolean isWaimai() {
        return waimai;
    }

    public void setWaimai(boolean waimai) {
        this.waimai = waimai;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public boolean hasAddress() {
        return address != null && address.length() > 0;
    }

    /** Only places that have been filled in can be dragged to another rank. */
    public boolean isMovable() {
        return hasAddress();
    }

    @Override
    public String toString() {
        return address + "|" + kuaidi + "|" + waimai;
    }
}
