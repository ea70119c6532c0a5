/*
 * Groups the seats picked in one facility under that facility's id and display name. The class has
 * only getters and setters and checks nothing, so callers either fill the list in place or swap it
 * whole.
 */
package com.gauravk.bubblebarsample.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The selected seats of one facility, under its id and name, for the seat package screen.
 */
public class PackageSeatModel {
    private String id;
    private String packageName;
    /**
     * Starts as an empty list, so a new model can take seats at once. The field is public and its
     * setter accepts any list, null included, so readers get whatever was put there last.
     */
    public List<SeatDetailModel> seatDetailModelList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public List<SeatDetailModel> getSeatDetailModelList() {
        return seatDetailModelList;
    }

    public void setSeatDetailModelList(List<SeatDetailModel> seatDetailModelList) {
        this.seatDetailModelList = seatDetailModelList;
    }

    @Override
    public String toString() {
        return "PackageSeatModel{" +
                "id=" + id + ", " +
                "packageName=" + packageName + ", " +
                "seatDetailModelList=" + seatDetailModelList + '}';
    }
}
