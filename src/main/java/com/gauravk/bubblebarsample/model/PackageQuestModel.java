/*
 * Describes one question of a package: its title, the input_fields text, its id, a mandatory value
 * stored as an int, and the package id and name. The fields are public and also have getters and
 * setters, except package_name, which is reached only as a field. It is Serializable, so the lists
 * of it held in ShopPackQuestModel can be serialized with their owner. toString prints all six
 * fields.
 */
package com.gauravk.bubblebarsample.model;

import java.io.Serializable;

public class PackageQuestModel implements Serializable {
    public String question_title;
    public String input_fields;
    public String id;
    public int is_mandatory;
    public String package_id;
    public String package_name;

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getQuestion_title() {
        return question_title;
    }

    public void setQuestion_title(String question_title) {
        this.question_title = question_title;
    }

    public String getInput_fields() {
        return input_fields;
    }

    public void setInput_fields(String input_fields) {
        this.input_fields = input_fields;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIs_mandatory() {
        return is_mandatory;
    }

    public void setIs_mandatory(int is_mandatory) {
        this.is_mandatory = is_mandatory;
    }

    @Override
    public String toString() {
        return "PackageQuestModel{" +
                "question_title='" + question_title + '\'' +
                ", input_fields='" + input_fields + '\'' +
                ", id='" + id + '\'' +
                ", is_mandatory=" + is_mandatory +
                ", package_id='" + package_id + '\'' +
                ", package_name='" + package_name + '\'' +
                '}';
    }
}
