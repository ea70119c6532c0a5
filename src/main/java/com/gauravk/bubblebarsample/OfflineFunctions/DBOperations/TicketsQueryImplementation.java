/*
 * Saves, lists and clears app tickets in the ticketsList SQLite table through the shared
 * MyDBHelper, handing results to QueryResponse callbacks. Every public method opens its own
 * database handle and closes it in finally, so the methods can be called in any order.
 * getContentValuesForTickets flattens an AppTickets into the fifteen named columns for insertion.
 * getTicketFromCursor rebuilds an AppTickets from the current cursor row when listing.
 */
package com.gauravk.bubblebarsample.OfflineFunctions.DBOperations;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.gauravk.bubblebarsample.OfflineFunctions.MyDBHelper;
import com.gauravk.bubblebarsample.OfflineFunctions.QueryContract;
import com.gauravk.bubblebarsample.OfflineFunctions.QueryResponse;
import com.gauravk.bubblebarsample.OfflineFunctions.model.AppTickets;

import java.util.ArrayList;
import java.util.List;

import static com.gauravk.bubblebarsample.OfflineFunctions.Utils.Constants.*;

public class TicketsQueryImplementation implements QueryContract.TicketsQuery {

    /**
     * Singleton helper; each method takes a database from it and closes that database before
     * returning.
     */
    private MyDBHelper myDBHelper;

    public TicketsQueryImplementation() {
        myDBHelper = MyDBHelper.getInstance();
    }

    @Override
    public void createTicket(AppTickets appTickets, QueryResponse<Boolean> response) {
        SQLiteDatabase sqLiteDatabase = myDBHelper.getWritableDatabase();
        ContentValues contentValues = getContentValuesForTickets(appTickets);

        try {
            // insertOrThrow either returns the rowid or throws; a SQLiteException is passed to
            // onFailure instead of propagating.
            long id = sqLiteDatabase.insertOrThrow(TABLE_TICKETS, null, contentValues);
            // Only a positive rowid counts as stored; any other value gets the generic failure
            // message.
            if (id > 0) {
                response.onSuccess(true);
                // The callback has already run when the new rowid is copied into ticketID, so it
                // sees the ticket without this value.
                appTickets.setTicketID((int) id);
            } else {
                response.onFailure("Failed to create Ticket. Unknown Reason!");
            }
        } catch (SQLiteException e) {
            response.onFailure(e.getMessage());
        } finally {
            sqLiteDatabase.close();
        }
    }

    @Override
    public void readAllTickets(QueryResponse<List<AppTickets>> response) {
        SQLiteDatabase sqLiteDatabase = myDBHelper.getReadableDatabase();
        List<AppTickets> mAppTicketList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // There is no filter or ordering, so every stored ticket is returned in SQLite's
            // default order.
            cursor = sqLiteDatabase.query(TABLE_TICKETS, null, null, null,
                    null, null, null);
            // moveToFirst is false for an empty result, which skips the loop and leaves the list
            // empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    mAppTicketList.add(getTicketFromCursor(cursor));
                } while (cursor.moveToNext());
            }
            // An empty table is an empty list: the tickets screen shows its no-data text for it.
            response.onSuccess(mAppTicketList);
        } catch (Exception e) {
            // Exception is caught broadly, so an error while mapping a row also ends as onFailure,
            // and no partial list is delivered.
            response.onFailure(e.getMessage());
        } finally {
            // The cursor is closed in finally after the database, whether the read succeeded or
            // threw.
            sqLiteDatabase.close();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void deleteAllTickets(QueryResponse<Boolean> response) {
        SQLiteDatabase sqLiteDatabase = myDBHelper.getWritableDatabase();

        try {
            String sql = "delete from " + TABLE_TICKETS;
            // A delete without a WHERE clause removes every ticket row, and success is reported
            // even if no rows existed.
            sqLiteDatabase.execSQL(sql);
            response.onSuccess(true);
        } catch (Exception e) {
            response.onFailure(e.getMessage());
        } finally {
            sqLiteDatabase.close();
        }
    }

    private ContentValues getContentValuesForTickets(AppTickets appTickets) {
        ContentValues contentValues = new ContentValues();
        // ticketID is written explicitly, so an inserted row keeps the id the object already
        // carries.
        contentValues.put(TICKET_ID, appTickets.getTicketID());
        contentValues.put(PRO_ORDER_ITEM_ID, appTickets.getProOrderItemID());
        contentValues.put(EVENT_TITLE, appTickets.getEventTitle());
        contentValues.put(EVENT_DATE, appTickets.getEventDate());
        contentValues.put(EVENT_VENUE, appTickets.getEventVenue());
        contentValues.put(PACKAGE_NAME, appTickets.getPackageName());
        contentValues.put(PACKAGE_ID, appTickets.getPackageID());
        contentValues.put(PRO_ORDER_ID, appTickets.getProOrderID());
        contentValues.put(ORDER_REFERENCE, appTickets.getOrderReference());
        contentValues.put(PRO_EVENT_ID, appTickets.getProEventID());
        contentValues.put(HAS_ARRIVED, appTickets.getHasArrivedID());
        contentValues.put(ORG_HIDE_TICKETS, appTickets.getOrgHideTicket());
        contentValues.put(EVENT_HIDE_TICKETS, appTickets.getEventHideTickets());
        contentValues.put(ATTENDEE_ID, appTickets.getAttendeeID());
        contentValues.put(PRIVATE_REF_NUMBER, appTickets.getPrivateRefNumber());
        return contentValues;
    }

    private AppTickets getTicketFromCursor(Cursor cursor) {
        // ticketID is the only column read as an int; the other fourteen are read as strings.
        int ticketID = cursor.getInt(cursor.getColumnIndex(TICKET_ID));
        String mProOrderItemID = cursor.getString(cursor.getColumnIndex(PRO_ORDER_ITEM_ID));
        String mEventTitle = cursor.getString(cursor.getColumnIndex(EVENT_TITLE));
        String mEventDate = cursor.getString(cursor.getColumnIndex(EVENT_DATE));
        String mEventVenue = cursor.getString(cursor.getColumnIndex(EVENT_VENUE));
        String mPackageName = cursor.getString(cursor.getColumnIndex(PACKAGE_NAME));
        String mPackageId = cursor.getString(cursor.getColumnIndex(PACKAGE_ID));
        String mProOrderID = cursor.getString(cursor.getColumnIndex(PRO_ORDER_ID));
        String mOrderReference = cursor.getString(cursor.getColumnIndex(ORDER_REFERENCE));
        String mProEventID = cursor.getString(cursor.getColumnIndex(PRO_EVENT_ID));
        String mHasArrivedID = cursor.getString(cursor.getColumnIndex(HAS_ARRIVED));
        String mOrgHidID = cursor.getString(cursor.getColumnIndex(ORG_HIDE_TICKETS));
        String mEventHideID = cursor.getString(cursor.getColumnIndex(EVENT_HIDE_TICKETS));
        String mAttenId = cursor.getString(cursor.getColumnIndex(ATTENDEE_ID));
        String mPriRef = cursor.getString(cursor.getColumnIndex(PRIVATE_REF_NUMBER));

        // The constructor takes positional arguments, so their order must match the AppTickets
        // constructor's parameter order.
        return new AppTickets(ticketID, mProOrderItemID, mEventTitle, mEventDate,
                mEventVenue, mPackageName, mPackageId, mProOrderID, mOrderReference, mProEventID,
                mHasArrivedID, mOrgHidID, mEventHideID, mAttenId, mPriRef);
    }
}
