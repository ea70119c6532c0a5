/*
 * Opens the app's local SQLite database through one shared helper and defines its two tables:
 * ticketsList for stored tickets and campaignQuest for campaign questions. The tables are created
 * on the first open and dropped and recreated whenever DATABASE_VERSION rises. Foreign key
 * enforcement is switched on each time a connection opens.
 */
package com.gauravk.bubblebarsample.OfflineFunctions;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gauravk.bubblebarsample.OfflineFunctions.Utils.MyApp;

public class MyDBHelper extends SQLiteOpenHelper {

    private static MyDBHelper myDBHelper;

    /**
     * Uses the static MyApp.context, so that field must be set before the first getInstance call.
     */
    public MyDBHelper() {
        super(MyApp.context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check under the lock stops two threads from both creating one.
     */
    public static MyDBHelper getInstance() {
        if (myDBHelper == null) {
            synchronized (MyDBHelper.class) {
                if (myDBHelper == null) {
                    myDBHelper = new MyDBHelper();
                }
            }
        }
        return myDBHelper;
    }

    private static final String DATABASE_NAME = "ticketsApp-db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = 3;

    /*SQLite Query to create ticketsList table*/
    private static final String CREATE_TABLE_TICKETS = "CREATE TABLE ticketsList("
            + "ticketID" + " INTEGER PRIMARY KEY," //0
            + "proOrderItemID" + " TEXT," //1
            + "eventTitle" + " TEXT," //2
            + "eventDate" + " TEXT," //3
            + "eventVenue" + " TEXT," //4
            + "packageName" + " TEXT," //5
            + "packageID" + " TEXT," //6
            + "proOrderID" + " TEXT," //7
            + "orderReference" + " TEXT," //8
            + "proEventID" + " TEXT," //9
            + "hasArrived" + " TEXT," //10
            + "orgHideTickets" + " TEXT," //11
            + "eventHideTickets" + " TEXT," //12
            + "attendeeID" + " TEXT," //13
            + "privateRefNumber" + " TEXT" + ")"; //14

    /*Create campaignQuest Table*/

    private static final String CREATE_TABLE_Campaign_Quest = "CREATE TABLE campaignQuest("
            + "questCampId INTEGER, "
            + "id INTEGER, "
            + "quest TEXT, "
            + "questBtnOne TEXT, "
            + "questBtnTwo TEXT, "
            + " isAnswered TEXT )";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_TICKETS);
        db.execSQL(CREATE_TABLE_Campaign_Quest);
    }

    /*Drop older table if existed to create fresh table*/
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS ticketsList");
        db.execSQL("DROP TABLE IF EXISTS campaignQuest");
        // The tables are rebuilt empty from the current schema strings, so no stored rows are
        // carried over.
        onCreate(db);

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.execSQL("PRAGMA foreign_keys=ON;");
    }
}
