package com.sg.quaririo.model;

import java.io.Serializable;
import java.util.List;

/** A delivery address of the bound number: building, room, contact and the places couriers ask for. */
public class PhoneAddressInfo implements Serializable {
    private int id;
    private String address;
    private String location;
    private String roomNumber;
    private String userName;
    private String city;
    private String addressType;
    private List<PhoneAddressPosition> positions;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public List<PhoneAddressPosition> getPositions() {
        return positions;
    }

    public void setPositions(List<PhoneAddressPosition> positions) {
        this.positions = positions;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** The fields the address form edits, so a form and the address it started from compare equal. */
    @Override
    public String toString() {
        return text(userName) + "|" + text(city) + "|" + text(address) + "|" + text(location) + "|"
                + text(roomNumber) + "|" + text(addressType);
    }
}
