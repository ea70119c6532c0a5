/*
 * Carries one seat's counts, position, display strings and chosen package as plain fields, each
 * with a getter and setter and no logic. The tests read eventId and seat_num together as a seat's
 * key, so the same seat_num under two facilities means two different seats. They also read sent as
 * whether the backend took the seat at checkout, and a seat left unsent holds the cart back. A
 * seat is built empty and filled through its setters, or rebuilt by Gson from the session.
 */
package com.gauravk.bubblebarsample.model;

/**
 * One seat of a facility, as the seat picker shows it and the session keeps it (Gson) until it is in the cart.
 * eventId holds the facility id and eventName the facility name; the package fields are the package chosen for the seat.
 */
public class SeatDetailModel {
    /**
     * Numeric seat id. The tests' Grandstand seats A1 and A2 carry ids 2001 and 2002, which are
     * the values the backend's cart lists as seatIds.
     */
    private int id;
    /**
     * The backend's seat data carries a reserved count too. SeatBookingTest sees it reach 1 for A1
     * after checkout, and from then on the picker disables that seat for another user.
     */
    private int capacity;
    private int reserved;
    private int sold;
    /**
     * Gson uses the field names, underscores included, as the JSON keys it writes to the session.
     * Renaming a field means seats saved under the old key come back without that value.
     */
    private String seat_name;
    private String seat_row;
    /**
     * The column is a number while seat_row is text. seat_num, such as "A1", is the label the
     * tests match on.
     */
    private int seat_column;
    private String seat_num;
    private String group_name;
    private String disabled;
    private String origFill;
    private String restriction;
    /**
     * selected is the picker's on/off state for this seat. sent is kept apart from it, and in the
     * tests it becomes true only for seats the backend accepted at checkout.
     */
    private boolean selected;
    private String eventName;
    private String eventId;
    private boolean sent;
    private String packageId;
    /**
     * Defaults to "" rather than null, so a seat with no package yet has an empty name. Gson
     * builds the object through the implicit no-argument constructor, so stored JSON that lacks
     * this key also comes back as "".
     */
    private String packageName = "";
    private String packagePrice;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getReserved() {
        return reserved;
    }

    public void setReserved(int reserved) {
        this.reserved = reserved;
    }

    public int getSold() {
        return sold;
    }

    public void setSold(int sold) {
        this.sold = sold;
    }

    public String getSeat_name() {
        return seat_name;
    }

    public void setSeat_name(String seat_name) {
        this.seat_name = seat_name;
    }

    public String getSeat_row() {
        return seat_row;
    }

    public void setSeat_row(String seat_row) {
        this.seat_row = seat_row;
    }

    public int getSeat_column() {
        return seat_column;
    }

    public void setSeat_column(int seat_column) {
        this.seat_column = seat_column;
    }

    public String getSeat_num() {
        return seat_num;
    }

    public void setSeat_num(String seat_num) {
        this.seat_num = seat_num;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getDisabled() {
        return disabled;
    }

    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }

    public String getOrigFill() {
        return origFill;
    }

    public void setOrigFill(String origFill) {
        this.origFill = origFill;
    }

    public String getRestriction() {
        return restriction;
    }

    public void setRestriction(String restriction) {
        this.restriction = restriction;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackagePrice() {
        return packagePrice;
    }

    public void setPackagePrice(String packagePrice) {
        this.packagePrice = packagePrice;
    }

    @Override
    public String toString() {
        // Prints all nineteen fields in declaration order, with null strings shown as "null".
        return "SeatDetailModel{" +
                "id=" + id + ", " +
                "capacity=" + capacity + ", " +
                "reserved=" + reserved + ", " +
                "sold=" + sold + ", " +
                "seat_name=" + seat_name + ", " +
                "seat_row=" + seat_row + ", " +
                "seat_column=" + seat_column + ", " +
                "seat_num=" + seat_num + ", " +
                "group_name=" + group_name + ", " +
                "disabled=" + disabled + ", " +
                "origFill=" + origFill + ", " +
                "restriction=" + restriction + ", " +
                "selected=" + selected + ", " +
                "eventName=" + eventName + ", " +
                "eventId=" + eventId + ", " +
                "sent=" + sent + ", " +
                "packageId=" + packageId + ", " +
                "packageName=" + packageName + ", " +
                "packagePrice=" + packagePrice + '}';
    }
}
