/*
 * Holds the SQLite table and column names used by the query classes, so the code that writes rows
 * and the code that reads them agree on each name.
 */
package com.gauravk.bubblebarsample.OfflineFunctions.Utils;

public class Constants {

    /**
     * Table of stored event tickets, with the column names below it.
     */
    public static final String TABLE_TICKETS = "ticketsList";

    public static final String TICKET_ID = "ticketID";
    public static final String PRO_ORDER_ITEM_ID = "proOrderItemID";
    public static final String EVENT_TITLE= "eventTitle";
    public static final String EVENT_DATE = "eventDate";
    public static final String EVENT_VENUE = "eventVenue";
    public static final String PACKAGE_NAME = "packageName";
    public static final String PACKAGE_ID = "packageID";
    public static final String PRO_ORDER_ID = "proOrderID";
    public static final String ORDER_REFERENCE = "orderReference";
    public static final String PRO_EVENT_ID = "proEventID";
    public static final String HAS_ARRIVED = "hasArrived";
    public static final String ORG_HIDE_TICKETS = "orgHideTickets";
    public static final String EVENT_HIDE_TICKETS = "eventHideTickets";
    public static final String ATTENDEE_ID = "attendeeID";
    public static final String PRIVATE_REF_NUMBER = "privateRefNumber";

    /**
     * Table of campaign questions, with the column names below it.
     */
    public static final String TABLE_CAMP_QUEST = "campaignQuest";

    public static final String QUEST_CAMPAIGN_ID = "questCampId";
    public static final String ID = "id";
    public static final String QUEST = "quest";
    public static final String QUEST_BUTTON_ONE = "questBtnOne";
    public static final String QUEST_BUTTON_TWO = "questBtnTwo";
    public static final String QUEST_IS_ANSWERED = "isAnswered";
    /**
     * Holds the same "id" value as ID, so both constants select the same question id column.
     */
    public static final String QUEST_ID = "id";
}
