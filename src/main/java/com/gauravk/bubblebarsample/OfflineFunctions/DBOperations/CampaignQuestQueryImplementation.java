/*
 * Stores and loads campaign questions in the campaignQuest SQLite table through the shared
 * MyDBHelper, and reports each outcome through a QueryResponse callback rather than a return
 * value. Each public method opens its own database handle, runs one insert, query, update or
 * delete, and closes the handle in a finally block. The callback therefore runs before the method
 * returns, and no call order between methods is required. Two private helpers convert between
 * CampaignQuestions and table rows: one builds the row for create and update, and the other
 * rebuilds an object from the cursor for both read methods.
 */
package com.gauravk.bubblebarsample.OfflineFunctions.DBOperations;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.gauravk.bubblebarsample.OfflineFunctions.MyDBHelper;
import com.gauravk.bubblebarsample.OfflineFunctions.QueryContract;
import com.gauravk.bubblebarsample.OfflineFunctions.QueryResponse;
import com.gauravk.bubblebarsample.OfflineFunctions.model.CampaignQuestions;

import java.util.ArrayList;
import java.util.List;

import static com.gauravk.bubblebarsample.OfflineFunctions.Utils.Constants.*;

public class CampaignQuestQueryImplementation implements QueryContract.CampaignQuestQuery {

    /**
     * Singleton helper from MyDBHelper.getInstance(). Every method asks it for a readable or
     * writable database and closes that database before returning.
     */
    private MyDBHelper myDBHelper;

    public CampaignQuestQueryImplementation() {
        myDBHelper = MyDBHelper.getInstance();
    }

    @Override
    public void createQuest(CampaignQuestions campaignQuestions, QueryResponse<Boolean> response) {
        SQLiteDatabase sqLiteDatabase = myDBHelper.getWritableDatabase();
        ContentValues contentValues = getContentValuesForQuest(campaignQuestions);
        Log.v("ItemsInsertingQuest", " = " + contentValues);
        try {
            // insertOrThrow returns the new rowid. A SQLiteException it throws is passed to
            // onFailure with its message instead of propagating to the caller.
            long id = sqLiteDatabase.insertOrThrow(TABLE_CAMP_QUEST, null, contentValues);
            Log.v("ItemsInsertingQuest", " = " + String.valueOf(id));
            // A rowid of 0 or below is not treated as a stored row, so it gets the generic failure
            // message.
            if (id > 0) {
                response.onSuccess(true);
                // This runs after onSuccess, so the callback sees the object before the new rowid
                // is copied into its campaign id.
                campaignQuestions.setCampaignId((int) id);
            } else {
                response.onFailure("Failed to create Questions. Unknown Reason!");
            }
        } catch (SQLiteException e) {
            response.onFailure(e.getMessage());
        } finally {
            sqLiteDatabase.close();
        }
    }

    @Override
    public void readAllQuest(QueryResponse<List<CampaignQuestions>> response) {
        SQLiteDatabase sqLiteDatabase = myDBHelper.getReadableDatabase();
        List<CampaignQuestions> mCampQuestList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The query has no selection and no ordering, so every question row comes back in
            // SQLite's default order.
            cursor = sqLiteDatabase.query(TABLE_CAMP_QUEST, null, null, null,
                    null, null, null);
            // Unlike the tickets reader, an empty table is reported through onFailure rather than
            // as an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    mCampQuestList.add(getCampQuestFromCursor(cursor));
                } while (cursor.moveToNext());

                response.onSuccess(mCampQuestList);
            } else {
                response.onFailure("There are no questions in database");
            }
        } catch (Exception e) {
            response.onFailure(e.getMessage());
        } finally {
            sqLiteDatabase.close();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void getQuestByID(int qCampID, QueryResponse<List<CampaignQuestions>> response) {
        SQLiteDatabase sqLiteDatabase = myDBHelper.getReadableDatabase();
        List<CampaignQuestions> mCampQuestListByID = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The placeholder keeps the id out of the SQL text. For example, qCampID 7 gives
            // "questCampId =? " with the argument "7", which returns every question of campaign 7.
            String selectStatement = QUEST_CAMPAIGN_ID + " =? ";
            String[] selectionArgs = new String[]{String.valueOf(qCampID)};
            cursor = sqLiteDatabase.query(TABLE_CAMP_QUEST, null, selectStatement, selectionArgs,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    mCampQuestListByID.add(getCampQuestFromCursor(cursor));
                } while (cursor.moveToNext());

                response.onSuccess(mCampQuestListByID);
            } else {
                // No matching rows is reported as failure, so callers cannot tell an unknown
                // campaign from a campaign with no questions.
                response.onFailure("There are no questions for this campaign");
            }
        } catch (Exception e) {
            response.onFailure(e.getMessage());
        } finally {
            sqLiteDatabase.close();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void deleteByID(int campID, QueryResponse<Boolean> response) {
        SQLiteDatabase sqLiteDatabase = myDBHelper.getWritableDatabase();

        try {
            // The match is on the campaign id, so one call removes every question of that
            // campaign. For example, campID 3 with five questions deletes five rows and reports
            // true once.
            String selectStatement = QUEST_CAMPAIGN_ID + " =? ";
            String[] selectionArgs = new String[]{String.valueOf(campID)};
            long affectedRow = sqLiteDatabase.delete(TABLE_CAMP_QUEST, selectStatement, selectionArgs);
            // delete returns the number of removed rows, and a count of zero is turned into a
            // failure.
            if (affectedRow > 0) {
                response.onSuccess(true);
            } else {
                response.onFailure("Failed to delete item. Unknown reason");
            }
        } catch (Exception e) {
            response.onFailure(e.getMessage());
        } finally {
            sqLiteDatabase.close();
        }
    }

    @Override
    public void deleteAllQuest(QueryResponse<Boolean> response) {
        SQLiteDatabase sqLiteDatabase = myDBHelper.getWritableDatabase();

        try {
            String sql = "delete from " + TABLE_CAMP_QUEST;
            // execSQL returns no row count, so success is reported even when the table was already
            // empty.
            sqLiteDatabase.execSQL(sql);
            response.onSuccess(true);
        } catch (Exception e) {
            response.onFailure(e.getMessage());
        } finally {
            sqLiteDatabase.close();
        }
    }

    @Override
    public void updateQuest(CampaignQuestions campaignQuestions, QueryResponse<Boolean> response) {

        SQLiteDatabase sqLiteDatabase = myDBHelper.getWritableDatabase();
        ContentValues contentValues = getContentValuesForQuest(campaignQuestions);

        try {
            // Unlike deleteByID, the row is chosen by the question's own id, not by its campaign
            // id.
            String selectStatement = ID + " =? ";
            String[] selectionArgs = new String[]{String.valueOf(campaignQuestions.getQuestId())};
            // The values include the id column, so the matched row keeps the same id while its
            // other five columns are overwritten.
            long affectedRows = sqLiteDatabase.update(TABLE_CAMP_QUEST, contentValues, selectStatement, selectionArgs);
            if (affectedRows > 0) {
                response.onSuccess(true);
            } else {
                response.onFailure("No data is updated at all");
            }
        } catch (Exception e) {
            response.onFailure(e.getMessage());
        } finally {
            sqLiteDatabase.close();
        }
    }

    private ContentValues getContentValuesForQuest(CampaignQuestions campaignQuestions) {
        ContentValues contentValues = new ContentValues();
        // Create and update share this map, so both write all six columns, including the id
        // column, explicitly.
        contentValues.put(QUEST_CAMPAIGN_ID, campaignQuestions.getCampaignId());
        contentValues.put(ID, campaignQuestions.getQuestId());
        contentValues.put(QUEST, campaignQuestions.getQuest());
        contentValues.put(QUEST_BUTTON_ONE, campaignQuestions.getBtnOne());
        contentValues.put(QUEST_BUTTON_TWO, campaignQuestions.getBtnTwo());
        contentValues.put(QUEST_IS_ANSWERED, campaignQuestions.isAnswered());
        return contentValues;
    }

    private CampaignQuestions getCampQuestFromCursor(Cursor cursor) {
        // Each column index is looked up by name for every row, so the table's column order does
        // not affect the mapping.
        int questCampID = cursor.getInt(cursor.getColumnIndex(QUEST_CAMPAIGN_ID));
        int questID = cursor.getInt(cursor.getColumnIndex(ID));
        String mQuest = cursor.getString(cursor.getColumnIndex(QUEST));
        String mQuestBtnOne = cursor.getString(cursor.getColumnIndex(QUEST_BUTTON_ONE));
        String mQuestBtnTwo = cursor.getString(cursor.getColumnIndex(QUEST_BUTTON_TWO));
        // isAnswered is read back as text, whatever type it was stored with, and passed to the
        // constructor as a String.
        String questIsAnswered = cursor.getString(cursor.getColumnIndex(QUEST_IS_ANSWERED));

        return new CampaignQuestions(questCampID, questID, mQuest,
                mQuestBtnOne, mQuestBtnTwo, questIsAnswered);
    }
}
