/*
 * Groups a package, by inventory id, package id, name and quantity, with its list of
 * PackageQuestModel questions. quantity is kept as a String and, unlike the other scalar fields,
 * has no accessor. It is Serializable together with its question list, so the whole group can be
 * passed in an Intent extra.
 */
package com.gauravk.bubblebarsample.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopPackQuestModel implements Serializable {

    public String package_inventory_id;
    public String packageId;
    public String package_name;


    public String quantity;

    /**
     * Starts as an empty list, so callers can add to it without a null check. The getter returns
     * this same list, and the setter stores the list it is given rather than a copy, so both
     * callers and this object share it.
     */
    public List<PackageQuestModel> packageQuestModelList = new ArrayList<PackageQuestModel>();

    public String getPackage_inventory_id() {
        return package_inventory_id;
    }

    public void setPackage_inventory_id(String package_inventory_id) {
        this.package_inventory_id = package_inventory_id;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public List<PackageQuestModel> getPackageQuestModelList() {
        return packageQuestModelList;
    }

    public void setPackageQuestModelList(List<PackageQuestModel> packageQuestModelList) {
        this.packageQuestModelList = packageQuestModelList;
    }

    @Override
    public String toString() {
        return "ShopPackQuestModel{" +
                "package_inventory_id='" + package_inventory_id + '\'' +
                ", packageId='" + packageId + '\'' +
                ", package_name='" + package_name + '\'' +
                ", quantity='" + quantity + '\'' +
                ", packageQuestModelList=" + packageQuestModelList +
                '}';
    }
}
