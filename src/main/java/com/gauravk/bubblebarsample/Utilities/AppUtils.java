package com.gauravk.bubblebarsample.Utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.RequestQueue;
import com.gauravk.bubblebarsample.model.SeatDetailModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App-wide constants and helpers: the backend URLs, the connectivity check, image paths, date
 * formatting, a few dialogs and the flags the screens share.
 */
public class AppUtils {

    // The backend base URL comes from the "backend.url" setting. It must end with "api/": its last
    // four characters are dropped to get the web root that relative image paths hang off.
    public static String baseURL = System.getProperty("backend.url", "http://localhost:8080/api/");

    // Service URLs: baseURL + the constant's name lower-cased without its "_SERVICE" suffix.
    public static String ORG_SETTINGS_SERVICE = baseURL + "org_settings";
    public static String LOGIN_SERVICE = baseURL + "login";
    public static String REGISTRATION_SERVICE = baseURL + "registration";
    public static String GET_POSTCODE_SERVICE = baseURL + "get_postcode";
    public static String UPDATE_PROFILE_SERVICE = baseURL + "update_profile";
    public static String GET_DEFAULT_SETTINGS_SERVICE = baseURL + "get_default_settings";
    public static String HOME_IMAGES_SERVICE = baseURL + "home_images";
    public static String ARTICLES_LIST_SERVICE = baseURL + "articles_list";
    public static String NEWS_LIST_SERVICE = baseURL + "news_list";
    public static String IMAGES_LIST_SERVICE = baseURL + "images_list";
    public static String VIDEOS_LIST_SERVICE = baseURL + "videos_list";
    public static String PRIVACY_POLICIES_SERVICE = baseURL + "privacy_policies";
    public static String MAPS_SERVICE = baseURL + "maps";
    public static String UPCOMING_EVENT_LIST_SERVICE = baseURL + "upcoming_event_list";
    public static String TICKETS_LIST_SERVICE = baseURL + "tickets_list";
    public static String MEMBER_CARDS_SERVICE = baseURL + "member_cards";
    public static String MEMBER_CARDS_DETAILS_SERVICE = baseURL + "member_cards_details";
    public static String APP_STAFF_MEMBER_CARD_LIST = baseURL + "app_staff_member_card_list";
    public static String APP_STAFF_MEMBER_CARD_INFO = baseURL + "app_staff_member_card_info";
    public static String GET_STOCKE_EVENTS_SERVICE = baseURL + "get_stocke_events";
    public static String GET_CATEGORIES_SERVICE = baseURL + "get_categories";
    public static String GET_SUB_CATEGORIES_SERVICE = baseURL + "get_sub_categories";
    public static String GET_PACKAGES_SERVICE = baseURL + "get_packages";
    public static String GET_CAT_PACKAGES_SERVICE = baseURL + "get_cat_packages";
    public static String GET_LOCATIONS_SERVICE = baseURL + "get_locations";
    public static String GET_FACILITY_LIST_SERVICE = baseURL + "get_facility_list";
    public static String GET_TABLE_LIST_SERVICE = baseURL + "get_table_list";
    public static String ADD_TO_CART_SERVICE = baseURL + "add_to_cart";
    public static String GET_CART_ITEMS_SERVICE = baseURL + "get_cart_items";
    public static String UPDATE_CART_ITEMS_SERVICE = baseURL + "update_cart_items";
    public static String REMOVE_CART_ITEMS_SERVICE = baseURL + "remove_cart_items";
    public static String UPDATE_PAYMENT_SERVICE = baseURL + "update_payment";

    // Flags and values shared between screens.
    public static boolean isFromQ = false;
    public static boolean isFromNotif = false;
    public static String merchentID;
    public static String merchentKey;
    public static String svg_file = "";
    public static Bitmap appLogoBitmap;

    public static Dialog progressDialog;

    private static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Turns a server image path into a loadable URL. Never returns null: an empty, absent or
     * "null" path gives "". Absolute http(s) URLs are returned unchanged; a relative path is put
     * under the web root (baseURL without its last four characters).
     */
    public static String getImagePath(String path) {
        if (path == null) {
            return "";
        }
        String trimmed = path.trim();
        if (trimmed.isEmpty() || trimmed.equalsIgnoreCase("null")) {
            return "";
        }
        String lower = trimmed.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return trimmed;
        }
        String webRoot = baseURL.substring(0, baseURL.length() - 4);
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        if (!webRoot.endsWith("/")) {
            webRoot = webRoot + "/";
        }
        return webRoot + trimmed;
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Returns the YouTube video id of a watch?v=, youtu.be/ or embed/ URL, or "" when there is none.
     */
    public static String getVideoId(String url) {
        if (url == null || url.trim().isEmpty()) {
            return "";
        }
        Pattern pattern = Pattern.compile(
                "(?:youtube(?:-nocookie)?\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/|shorts/)|youtu\\.be/)([A-Za-z0-9_-]{6,})");
        Matcher matcher = pattern.matcher(url.trim());
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    public static void showDialogbox(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Drops the answers a home tab's queue still has on their way, so none reaches a detached tab,
     * and stops it. Returns null for the tab to keep: the pager may add the same tab again later,
     * and its next request then makes a new queue.
     */
    public static RequestQueue releaseQueue(RequestQueue queue) {
        if (queue != null) {
            queue.cancelAll(request -> true);
            queue.stop();
        }
        return null;
    }

    /** TTUtils' progress dialog, kept here too for the screens that dismiss AppUtils.progressDialog. */
    public static void showProgressDialog(Context context, boolean load) {
        TTUtils.showProgressDialog(context, load);
        progressDialog = TTUtils.progressDialog;
    }

    public static boolean containEvent(ArrayList<HashMap<String, String>> list, String eventId) {
        if (list == null || eventId == null) {
            return false;
        }
        for (HashMap<String, String> map : list) {
            if (map != null && eventId.equals(map.get("id"))) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsSeat(List<SeatDetailModel> list, String seatId) {
        if (list == null || seatId == null) {
            return false;
        }
        for (SeatDetailModel seat : list) {
            if (seat != null && String.valueOf(seat.getId()).equals(seatId)) {
                return true;
            }
        }
        return false;
    }

    // ---- dates ----

    /**
     * One part of a server event date ("yyyy-MM-dd HH:mm:ss"): "date" = day of month, "year",
     * "month" = short month name, "time" = time of day.
     */
    public static String setEventDate(String dateTime, String part) {
        String outPattern;
        if ("date".equals(part)) {
            outPattern = "dd";
        } else if ("year".equals(part)) {
            outPattern = "yyyy";
        } else if ("month".equals(part)) {
            outPattern = "MMM";
        } else if ("time".equals(part)) {
            outPattern = "hh:mm a";
        } else {
            outPattern = "dd MMM yyyy";
        }
        return reformat(dateTime, outPattern, SERVER_DATE_TIME, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
    }

    /** A ticket's event date for the list row. */
    public static String setDateTicket(String dateTime) {
        return reformat(dateTime, "EEE, dd MMM yyyy", SERVER_DATE_TIME, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
    }

    /** Input "yyyy-MM-dd". */
    public static String setFormatDate(String date) {
        return reformat(date, "dd MMM yyyy", "yyyy-MM-dd");
    }

    /** Input "HH:mm". */
    public static String setFormatTime(String time) {
        return reformat(time, "hh:mm a", "HH:mm");
    }

    /** An event's date for the pre-order event list. */
    public static String setDateEvent(String dateTime) {
        return reformat(dateTime, "dd MMM yyyy", SERVER_DATE_TIME, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
    }

    /** Input "yyyy-MM-dd'T'HH:mm:ss..." (order history). */
    public static String setFormatDateOrder(String dateTime) {
        return reformat(dateTime, "dd MMM yyyy, HH:mm", "yyyy-MM-dd'T'HH:mm:ss", SERVER_DATE_TIME, "yyyy-MM-dd");
    }

    /**
     * Parses the input with the first input pattern that fits (the text may run on after the
     * pattern, e.g. fractional seconds or a zone) and formats it. An unparseable input is returned
     * unchanged; null gives "".
     */
    private static String reformat(String input, String outPattern, String... inPatterns) {
        if (input == null) {
            return "";
        }
        String value = input.trim();
        for (String inPattern : inPatterns) {
            SimpleDateFormat in = new SimpleDateFormat(inPattern, Locale.ENGLISH);
            in.setLenient(false);
            try {
                Date date = in.parse(value);
                if (date != null) {
                    return new SimpleDateFormat(outPattern, Locale.ENGLISH).format(date);
                }
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return input;
    }
}
