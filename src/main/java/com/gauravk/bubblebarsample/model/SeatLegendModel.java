/*
 * Holds one legend row as four strings, with plain accessors and no logic. isHidden is text rather
 * than a boolean, so whatever value arrives is kept as it is and callers decide what counts as
 * hidden.
 */
package com.gauravk.bubblebarsample.model;

/**
 * One entry of a facility's seat legend: its key name (such as "selected"), colour, label and hidden flag.
 */
public class SeatLegendModel {
    private String name;
    private String color;
    private String label;
    private String isHidden;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(String isHidden) {
        this.isHidden = isHidden;
    }

    /**
     * Prints all four fields, with any null shown as "null".
     */
    @Override
    public String toString() {
        return "SeatLegendModel{" +
                "name=" + name + ", " +
                "color=" + color + ", " +
                "label=" + label + ", " +
                "isHidden=" + isHidden + '}';
    }
}
