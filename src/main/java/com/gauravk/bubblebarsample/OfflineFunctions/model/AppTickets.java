/*
 * Holds one ticket as plain fields and builds it from a JSON entry whose snake_case keys map one
 * to one onto the constructor's arguments. Every field except ticketID and ID is kept as a String,
 * so flags such as has_arrived or the hide settings are stored as text, not booleans. The
 * constructor and fromJson leave ID at its default of 0, and only setID changes it. toString
 * prints every field for logging.
 */
package com.gauravk.bubblebarsample.OfflineFunctions.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppTickets {

    /**
     * Not a constructor argument and not read from JSON, so it stays 0 until setID is called.
     */
    private int ID;
    /**
     * Parsed from the JSON "id" string, so a value such as "17" becomes 17.
     */
    private int ticketID;
    private String proOrderItemID;
    private String eventTitle;
    private String eventDate;
    private String eventVenue;
    private String packageName;
    private String packageID;
    private String proOrderID;
    private String orderReference;
    private String proEventID;
    /**
     * Filled from the "has_arrived" key and kept as whatever text the answer sent.
     */
    private String hasArrivedID;
    /**
     * Filled from the "org_hide_tickets" key, although the field name drops the final s.
     */
    private String orgHideTicket;
    private String eventHideTickets;
    private String attendeeID;
    private String privateRefNumber;

    /**
     * Takes every field except ID, in the same order in which fromJson reads the JSON keys. Most
     * arguments are Strings, so swapping two of them still compiles and silently mixes up the
     * values.
     */
    public AppTickets(int ticketID, String proOrderItemID, String eventTitle, String eventDate,
                      String eventVenue, String packageName, String packageID,
                      String proOrderID, String orderReference, String proEventID, String hasArrivedID,
                      String orgHideTicket, String eventHideTickets, String attendeeID, String privateRefNumber) {
        this.ticketID = ticketID;
        this.proOrderItemID = proOrderItemID;
        this.eventTitle = eventTitle;
        this.eventDate = eventDate;
        this.eventVenue = eventVenue;
        this.packageName = packageName;
        this.packageID = packageID;
        this.proOrderID = proOrderID;
        this.orderReference = orderReference;
        this.proEventID = proEventID;
        this.hasArrivedID = hasArrivedID;
        this.orgHideTicket = orgHideTicket;
        this.eventHideTickets = eventHideTickets;
        this.attendeeID = attendeeID;
        this.privateRefNumber = privateRefNumber;
    }

    /**
     * The ticket that one entry of the tickets list answer describes. Its "id" value must be a
     * decimal integer string, because it is turned into the integer ticketID.
     */
    public static AppTickets fromJson(JSONObject ticket) throws JSONException {
        // Each getString throws JSONException when its key is absent, so one missing key fails the
        // whole ticket. A non-numeric "id" such as "A12" instead makes Integer.valueOf throw
        // NumberFormatException, which is not declared here and is not caught by callers that
        // handle only JSONException.
        return new AppTickets(Integer.valueOf(ticket.getString("id")),
                ticket.getString("pro_order_item_id"), ticket.getString("event_title"),
                ticket.getString("event_date"), ticket.getString("event_venue"),
                ticket.getString("package_name"), ticket.getString("package_id"),
                ticket.getString("pro_order_id"), ticket.getString("order_reference"),
                ticket.getString("pro_event_id"), ticket.getString("has_arrived"),
                ticket.getString("org_hide_tickets"), ticket.getString("event_hide_tickets"),
                ticket.getString("attendee_id"), ticket.getString("private_reference_number"));
    }

    /**
     * Returns 0 for any ticket built by the constructor or fromJson until setID has run.
     */
    public int getID() {
        return ID;

    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getTicketID() {
        return ticketID;
    }

    public void setTicketID(int ticketID) {
        this.ticketID = ticketID;
    }

    public String getProOrderItemID() {
        return proOrderItemID;
    }

    public void setProOrderItemID(String proOrderItemID) {
        this.proOrderItemID = proOrderItemID;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getEventVenue() {
        return eventVenue;
    }

    public void setEventVenue(String eventVenue) {
        this.eventVenue = eventVenue;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageID() {
        return packageID;
    }

    public void setPackageID(String packageID) {
        this.packageID = packageID;
    }

    public String getProOrderID() {
        return proOrderID;
    }

    public void setProOrderID(String proOrderID) {
        this.proOrderID = proOrderID;
    }

    public String getOrderReference() {
        return orderReference;
    }

    public void setOrderReference(String orderReference) {
        this.orderReference = orderReference;
    }

    public String getProEventID() {
        return proEventID;
    }

    public void setProEventID(String proEventID) {
        this.proEventID = proEventID;
    }

    /**
     * Returns the has_arrived text as received, not a number.
     */
    public String getHasArrivedID() {
        return hasArrivedID;
    }

    public void setHasArrivedID(String hasArrivedID) {
        this.hasArrivedID = hasArrivedID;
    }

    public String getOrgHideTicket() {
        return orgHideTicket;
    }

    public void setOrgHideTicket(String orgHideTicket) {
        this.orgHideTicket = orgHideTicket;
    }

    public String getEventHideTickets() {
        return eventHideTickets;
    }

    public void setEventHideTickets(String eventHideTickets) {
        this.eventHideTickets = eventHideTickets;
    }

    public String getAttendeeID() {
        return attendeeID;
    }

    public void setAttendeeID(String attendeeID) {
        this.attendeeID = attendeeID;
    }

    public String getPrivateRefNumber() {
        return privateRefNumber;
    }

    public void setPrivateRefNumber(String privateRefNumber) {
        this.privateRefNumber = privateRefNumber;
    }

    @Override
    public String toString() {
        // ID and hasArrivedID are printed bare, while the other values, including the integer
        // ticketID, are wrapped in single quotes; a null String field prints as null.
        return "AppTickets{" +
                "ID=" + ID +
                ", ticketID='" + ticketID + '\'' +
                ", proOrderItemID='" + proOrderItemID + '\'' +
                ", eventTitle='" + eventTitle + '\'' +
                ", eventDate='" + eventDate + '\'' +
                ", eventVenue='" + eventVenue + '\'' +
                ", packageName='" + packageName + '\'' +
                ", packageID='" + packageID + '\'' +
                ", proOrderID='" + proOrderID + '\'' +
                ", orderReference='" + orderReference + '\'' +
                ", proEventID='" + proEventID + '\'' +
                ", hasArrivedID=" + hasArrivedID +
                ", orgHideTicket='" + orgHideTicket + '\'' +
                ", eventHideTickets='" + eventHideTickets + '\'' +
                ", attendeeID='" + attendeeID + '\'' +
                ", privateRefNumber='" + privateRefNumber + '\'' +
                '}';
    }
}
