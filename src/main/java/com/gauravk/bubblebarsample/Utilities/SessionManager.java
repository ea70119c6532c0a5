/*
 * Keeps the app's login flag, user profile fields, theme settings, ordering context and a few
 * cached lists in one private SharedPreferences file, reading each value by a fixed key and
 * returning a default when the key is missing. Each instance opens that file and one Editor in its
 * constructor. Every setter writes through that editor and commits synchronously, while every
 * delete method opens a fresh editor and applies the removal. Three lists are stored as Gson JSON
 * strings and read back through a TypeToken for an ArrayList of the model type. The password alone
 * stays in a static field rather than the file.
 */
package com.gauravk.bubblebarsample.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.gauravk.bubblebarsample.model.NotificationAnswer;
import com.gauravk.bubblebarsample.model.SeatDetailModel;
import com.gauravk.bubblebarsample.model.ShopPackQuestModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Apart from the static password, holds no values of its own: each getter reads the preferences
 * object on every call, so a value changed through another instance is seen on the next read.
 */
public class SessionManager {


    /**
     * Name of the single preferences file; every instance opens this same file, so a value set
     * through one SessionManager is visible through any other.
     */
    private static final String PREFERENCE_NAME = "TTTicketsApp-lrc";    //Common Pref
    private static final String IS_LOGIN = "IS_LOGIN";
    private static final String ORG_ID = "org_id";
    private static final String USER_TYPE = "user_type";
    private static final String USER_ID = "user_id";
    private static final String THEME_TEXT_CODE = "theme_text_code";
    private static final String THEME_CODE = "theme_code";
    private static final String SECOND_THEME_CODE = "SECOND_THEME_CODE";
    private static final String LOGO_URL = "logo_url";
    private static final String CS_MARCHENT_ID = "cs_marchent_id";
    private static final String CS_KEY = "cs_key";
    private static final String STOCK_PRO_EVENT_ID = "stock_pro_event_id";
    private static final String BUY_NOW_IMAGE = "buy_now_image";
    private static final String PRE_ORDER_IMAGE = "pre_order_image";
    private static final String STOCK_TYPE = "stock_type";

    private static final String LOCATION_ID = "location_id";
    private static final String FACILITY_ID = "facility_id";
    private static final String TABLE_ID = "table_id";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String EVENT_ID = "event_id";
    private static final String ORDER_TOTAL = "order_total";
    private static final String SESSION_ID = "session_id";
    private static final String CAT_ID = "cate_id";
    private static final String SUB_CAT_ID = "sub_cate_id";

    private static final String USER_EMPLOYER = "user_employer";
    private static final String CERTIFICATE_NUMBER = "certificate_number";
    private static final String USER_COUNTRY = "user_country";
    private static final String USER_ADDRESS_LINE = "user_address_line";
    private static final String USER_CITY = "user_city";
    private static final String USER_POSTCODE = "user_postcode";
    private static final String USER_DOB = "user_dob";
    private static final String EMAIL = "email";
    /**
     * Only setPassword uses this key, and only to remove whatever entry is stored under it.
     */
    private static final String PASSWORD = "passwrod";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String API_TOKEN = "api_token";

    private static final String IS_MEMBER = "is_member";
    private static final String MEMBERSHIP_NUM = "membership_num";
    /**
     * This key and the notification and seat keys below hold JSON arrays written by Gson, not
     * plain strings.
     */
    private static final String PACK_QUEST = "packagesQuestion";

    private static final String NOTIF_ANS = "NotifAns";
    // Fingerprint login
    private static final String FINGERPRINT_LOGIN = "fingerprint_login";
    // public token
    private static final String TOKEN_ID = "tokenID";
    private static final String CAMPAIGN_ID = "CAMP_ID";
    // Seat picker list
    private static final String SEAT_PICKER= "seat_picker";
    private static final String QUEUE_ID = "queue_id";

    /**
     * MODE_PRIVATE makes the file readable only by this app.
     */
    private static final int PRIVATE_MODE = Context.MODE_PRIVATE;
    private SharedPreferences sharedPreferences;
    /**
     * One editor, created in the constructor, serves every setter; each setter commits straight
     * after its put, so no change waits in it for a later call.
     */
    private SharedPreferences.Editor editor;
    private Context context;
    // The password is kept in memory only, so it never reaches the preferences file or its backups.
    private static String password = "";

    /**
     * Android caches SharedPreferences per file name within a process, so creating many
     * SessionManager instances is cheap and they all see the same in-memory values.
     */
    public SessionManager(Context context) {
        this.context = context;

        sharedPreferences = context.getSharedPreferences(
                PREFERENCE_NAME, PRIVATE_MODE);

        editor = sharedPreferences.edit();
    }

    /**
     * Returns an empty string when the key was never written or was removed; like the other string
     * getters, it cannot tell an unset value from a stored empty one.
     */
    public String getUserId() {
        return sharedPreferences.getString(USER_ID, "");
    }

    public void setUserId(String userId) {
        editor.putString(USER_ID, userId);
        // commit writes to disk synchronously on the calling thread, so the value is both in
        // memory and on disk when the setter returns; passing null to putString acts as a removal,
        // after which the getter returns the empty default.
        editor.commit();
    }

    public String getThemeTextCode() {
        return sharedPreferences.getString(THEME_TEXT_CODE, "");
    }

    public void setThemeTextCode(String themeTextCode) {
        editor.putString(THEME_TEXT_CODE, themeTextCode);
        editor.commit();
    }

    public String getThemeCode() {
        return sharedPreferences.getString(THEME_CODE, "");
    }

    public void setThemeCode(String themeCode) {
        editor.putString(THEME_CODE, themeCode);
        editor.commit();
    }

    public String getLogoUrl() {
        return sharedPreferences.getString(LOGO_URL, "");
    }

    public void setLogoUrl(String logoUrl) {
        editor.putString(LOGO_URL, logoUrl);
        editor.commit();
    }

    public String getCsMarchentId() {
        return sharedPreferences.getString(CS_MARCHENT_ID, "");
    }

    public void setCsMarchentId(String csMarketId) {
        editor.putString(CS_MARCHENT_ID, csMarketId);
        editor.commit();
    }

    public String getCsKey() {
        return sharedPreferences.getString(CS_KEY, "");
    }

    public void setCsKey(String csKey) {
        editor.putString(CS_KEY, csKey);
        editor.commit();
    }

    public String getStockProEventId() {
        return sharedPreferences.getString(STOCK_PRO_EVENT_ID, "");
    }

    public void setStockProEventId(String stockProEventId) {
        editor.putString(STOCK_PRO_EVENT_ID, stockProEventId);
        editor.commit();
    }

    public String getBuyNowImage() {
        return sharedPreferences.getString(BUY_NOW_IMAGE, "");
    }

    public void setBuyNowImage(String buyNowImage) {
        editor.putString(BUY_NOW_IMAGE, buyNowImage);
        editor.commit();
    }

    public String getPreOrderImage() {
        return sharedPreferences.getString(PRE_ORDER_IMAGE, "");
    }

    public void setPreOrderImage(String preOrderImage) {
        editor.putString(PRE_ORDER_IMAGE, preOrderImage);
        editor.commit();
    }

    public String getStockType() {
        return sharedPreferences.getString(STOCK_TYPE, "");
    }

    public void setStockType(String stockType) {
        editor.putString(STOCK_TYPE, stockType);
        editor.commit();
    }

    public String getLocationId() {
        return sharedPreferences.getString(LOCATION_ID, "");
    }

    public void setLocationId(String locationId) {
        editor.putString(LOCATION_ID, locationId);
        editor.commit();
    }

    public String getFacilityId() {
        return sharedPreferences.getString(FACILITY_ID, "");
    }

    public void setFacilityId(String facilityId) {
        editor.putString(FACILITY_ID, facilityId);
        editor.commit();
    }

    public String getTableId() {
        return sharedPreferences.getString(TABLE_ID, "");
    }

    public void setTableId(String tableId) {
        editor.putString(TABLE_ID, tableId);
        editor.commit();
    }

    public String getPhoneNumber() {
        return sharedPreferences.getString(PHONE_NUMBER, "");
    }

    public void setPhoneNumber(String phoneNumber) {
        editor.putString(PHONE_NUMBER, phoneNumber);
        editor.commit();
    }

    public String getEventId() {
        return sharedPreferences.getString(EVENT_ID, "");
    }

    public void setEventId(String eventId) {
        editor.putString(EVENT_ID, eventId);
        editor.commit();
    }

    /**
     * The total is kept as text and never parsed here; for example "12.50" comes back exactly as
     * stored.
     */
    public String getOrderTotal() {
        return sharedPreferences.getString(ORDER_TOTAL, "");
    }

    public void setOrderTotal(String orderTotal) {
        editor.putString(ORDER_TOTAL, orderTotal);
        editor.commit();
    }

    public String getSessionId() {
        return sharedPreferences.getString(SESSION_ID, "");
    }

    public void setSessionId(String sessionId) {
        editor.putString(SESSION_ID, sessionId);
        editor.commit();
    }

    public String getCatId() {
        return sharedPreferences.getString(CAT_ID, "");
    }

    public void setCatId(String catId) {
        editor.putString(CAT_ID, catId);
        editor.commit();
    }

    public String getSubCatId() {
        return sharedPreferences.getString(SUB_CAT_ID, "");
    }

    public void setSubCatId(String subCatId) {
        editor.putString(SUB_CAT_ID, subCatId);
        editor.commit();
    }

    public String getUserEmployer() {
        return sharedPreferences.getString(USER_EMPLOYER, "");
    }

    public void setUserEmployer(String userEmployer) {
        editor.putString(USER_EMPLOYER, userEmployer);
        editor.commit();
    }



    public String getCertificateNumber() {
        return sharedPreferences.getString(CERTIFICATE_NUMBER, "");
    }

    public void setCertificateNumber(String certificateNumber) {
        editor.putString(CERTIFICATE_NUMBER, certificateNumber);
        editor.commit();
    }

    public String getUserCountry() {
        return sharedPreferences.getString(USER_COUNTRY, "");
    }

    public void setUserCountry(String userCountry) {
        editor.putString(USER_COUNTRY, userCountry);
        editor.commit();
    }

    public String getUserAddressLine() {
        return sharedPreferences.getString(USER_ADDRESS_LINE, "");
    }

    public void setUserAddressLine(String userAddressLine) {
        editor.putString(USER_ADDRESS_LINE, userAddressLine);
        editor.commit();
    }

    public String getUserCity() {
        return sharedPreferences.getString(USER_CITY, "");
    }

    public void setUserCity(String userCity) {
        editor.putString(USER_CITY, userCity);
        editor.commit();
    }

    public String getUserPostcode() {
        return sharedPreferences.getString(USER_POSTCODE, "");
    }

    public void setUserPostcode(String userPostcode) {
        editor.putString(USER_POSTCODE, userPostcode);
        editor.commit();
    }

    public String getUserDob() {
        return sharedPreferences.getString(USER_DOB, "");
    }

    public void setUserDob(String userDob) {
        editor.putString(USER_DOB, userDob);
        editor.commit();
    }

    public String getEmail() {
        return sharedPreferences.getString(EMAIL, "");
    }

    public void setEmail(String email) {
        editor.putString(EMAIL, email);
        editor.commit();
    }

    /**
     * Returns the empty string until setPassword runs in the current process, and again after the
     * process restarts, since the value lives only in the static field.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String newPassword) {
        // Static, so the last value set through any instance is the one every instance returns.
        password = newPassword;
        // Removing the key and committing drops any password value written to the file earlier;
        // removing an absent key changes nothing.
        editor.remove(PASSWORD);
        editor.commit();
    }

    public String getApiToken() {
        return sharedPreferences.getString(API_TOKEN, "");
    }

    public void setApiToken(String apiToken) {
        editor.putString(API_TOKEN, apiToken);
        editor.commit();
    }

    public String getOrgId() {
        return sharedPreferences.getString(ORG_ID, "");
    }

    public void setOrgId(String orgId) {
        editor.putString(ORG_ID, orgId);
        editor.commit();
    }



    public String getFirstName() {
        return sharedPreferences.getString(FIRST_NAME, "");
    }

    public void setFirstName(String firstName) {
        editor.putString(FIRST_NAME, firstName);
        editor.commit();
    }

    public String getLastName() {
        return sharedPreferences.getString(LAST_NAME, "");
    }

    public void setLastName(String lastName) {
        editor.putString(LAST_NAME, lastName);
        editor.commit();
    }

    public String getFingerprintLogin() {
        return sharedPreferences.getString(FINGERPRINT_LOGIN, "");
    }

    /**
     * Stored as text, not a boolean; the getter returns exactly what was passed, and the empty
     * string if unset.
     */
    public void setFingerprintLogin(String fingerprintLogin) {
        editor.putString(FINGERPRINT_LOGIN, fingerprintLogin);
        editor.commit();
    }

    // Token

    public String getTokenId() {
        return sharedPreferences.getString(TOKEN_ID, "");
    }

    public void setTokenId(String tokenId) {
        editor.putString(TOKEN_ID, tokenId);
        editor.commit();
    }

    /**
     * apply updates the in-memory map at once, so getTokenId returns the empty string straight
     * after this call while the disk write finishes in the background; the other delete methods
     * behave the same way.
     */
    public void deleteToken() {
        sharedPreferences.edit().remove(TOKEN_ID).apply();
    }

    /**
     * Serialises the whole list to one JSON array string; a list of two answers becomes a
     * two-element array, an empty list becomes [] and a null list becomes the text null.
     */
    public void setNotifQuest(List<NotificationAnswer> answers) {
        Gson gson = new Gson();
        String json = gson.toJson(answers);
        editor.putString(NOTIF_ANS, json);
        editor.commit();
    }

    public List<NotificationAnswer> getNotifAnswer() {
        Gson gson = new Gson();
        // The null default makes Gson return null when nothing is stored, so callers must handle
        // null as well as an empty list.
        String json = sharedPreferences.getString(NOTIF_ANS, null);
        // The anonymous TypeToken subclass keeps the element type, so Gson builds
        // NotificationAnswer objects rather than generic maps; each read returns new objects, not
        // the ones passed to setNotifQuest.
        Type type = new TypeToken <ArrayList <NotificationAnswer>>() {}.getType();
        return gson.fromJson (json, type);
    }

    public void deleteNotifAnswer() {
        // After this, getNotifAnswer returns null until setNotifQuest runs again.
        sharedPreferences.edit().remove(NOTIF_ANS).apply();
    }

    // Campaign
    public String getCampaignId() {
        return sharedPreferences.getString(CAMPAIGN_ID, "");
    }
    public void setCampaign(String id) {
        editor.putString(CAMPAIGN_ID, id);
        editor.commit();
    }
    public void deleteCampaignId() {
        sharedPreferences.edit().remove(CAMPAIGN_ID).apply();
    }

    // is login
    public boolean isLoggedIn() {
        // Defaults to false, so a fresh install, setLogin(false) and deleteLogin all read as
        // false.
        return sharedPreferences.getBoolean(IS_LOGIN, false);
    }
    public void setLogin(boolean status) {
        editor.putBoolean(IS_LOGIN, status);
        editor.commit();
    }
    /**
     * Removes the flag instead of writing false; isLoggedIn still returns false afterwards through
     * its default.
     */
    public void deleteLogin() {
        sharedPreferences.edit().remove(IS_LOGIN).apply();
    }

    public String getSecondThemeCode() {
        return sharedPreferences.getString(SECOND_THEME_CODE, "");
    }

    public void setSecondThemeCode(String secondThemeCode) {
        editor.putString(SECOND_THEME_CODE, secondThemeCode);
        editor.commit();
    }


    // user type
    public String getUserType() {
        return sharedPreferences.getString(USER_TYPE, "");
    }

    public void setUserType(String userType) {
        editor.putString(USER_TYPE, userType);
        editor.commit();
    }


    // is member
    public String getIsMember() {
        // Kept as a string rather than a boolean: whatever text the caller stores is returned
        // unchanged, and unset reads as the empty string.
        return sharedPreferences.getString(IS_MEMBER, "");
    }

    public void setIsMember(String isMember) {
        editor.putString(IS_MEMBER, isMember);
        editor.commit();
    }

    // membership number
    public String getMemberNum() {
        return sharedPreferences.getString(MEMBERSHIP_NUM, "");
    }

    public void setMemberNum(String memberNum) {
        editor.putString(MEMBERSHIP_NUM, memberNum);
        editor.commit();
    }

    // packages questions
    public void setPackageAnsQuest(List<ShopPackQuestModel> packageAnsQuest) {
        Gson gson = new Gson();
        // An empty list is stored as [] and reads back as an empty list, unlike a removed key,
        // which reads back as null.
        String json = gson.toJson(packageAnsQuest);
        editor.putString(PACK_QUEST, json);
        editor.commit();
    }

    public List<ShopPackQuestModel> getPackageAnsQuest() {
        Gson gson = new Gson();
        // As with the notification answers, a missing key yields null rather than an empty list.
        String json = sharedPreferences.getString(PACK_QUEST, null);
        Type type = new TypeToken <ArrayList <ShopPackQuestModel>>() {}.getType();
        return gson.fromJson (json, type);
    }

    public void deleteAnsPack() {
        // After this, getPackageAnsQuest returns null.
        sharedPreferences.edit().remove(PACK_QUEST).apply();
    }

    // Queue id
    public String getQueueId() {
        return sharedPreferences.getString(QUEUE_ID, "");
    }
    /**
     * setQueueId, getQueueId and deleteQueueId share the QUEUE_ID key; deleting makes getQueueId
     * return the empty string again.
     */
    public void setQueueId(String id) {
        editor.putString(QUEUE_ID, id);
        editor.commit();
    }

    public void deleteQueueId() {
        sharedPreferences.edit().remove(QUEUE_ID).apply();
    }

    // Seat picker seat list
    public void setSelectedSeat(List<SeatDetailModel> selectedSeat) {
        Gson gson = new Gson();
        String json = gson.toJson(selectedSeat);
        editor.putString(SEAT_PICKER, json);
        editor.commit();
    }

    /**
     * The selected seats round-trip through JSON, so the list read back holds copies; changing one
     * does not change the stored list until setSelectedSeat is called again.
     */
    public List<SeatDetailModel> getSelectedSeat() {
        Gson gson = new Gson();
        String json = sharedPreferences.getString(SEAT_PICKER, null);
        Type type = new TypeToken <ArrayList <SeatDetailModel>>() {}.getType();
        return gson.fromJson (json, type);
    }

    public void deleteSelectedSeat() {
        // Afterwards getSelectedSeat returns null, not an empty list.
        sharedPreferences.edit().remove(SEAT_PICKER).apply();
    }

    //Count down timer
    // CountDown time
    public long getCountDown() {
        // Stored as a long under a literal key with 0 as default, so an unset countdown and one
        // saved as 0 read the same.
        return sharedPreferences.getLong("COUNTDOWN",0);
    }

    public void setCountDown(long countDown) {
        // Uses the same literal key as getCountDown and deleteCountDown; the three must stay
        // identical for the value to be found.
        editor.putLong("COUNTDOWN", countDown);
        editor.commit();
    }
    public void deleteCountDown() {
        sharedPreferences.edit().remove("COUNTDOWN").apply();
    }

    // CountDown total
    public String getCountDownTotal() {
        // Kept separately from the countdown value and as text; deleting one leaves the other in
        // place.
        return sharedPreferences.getString("COUNTDOWN_TOTAL","");
    }

    public void setCountDownTotal(String countDownTotal) {
        editor.putString("COUNTDOWN_TOTAL", countDownTotal);
        editor.commit();
    }
    public void deleteCountDownTotal() {
        sharedPreferences.edit().remove("COUNTDOWN_TOTAL").apply();
    }
}
