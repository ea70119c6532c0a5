/*
 * Checks the static helpers in AppUtils against fixed inputs, with Robolectric as the runner. The
 * helpers cover image paths resolved against the server's web root, server date strings cut into
 * parts or reformatted for display, and YouTube video ids taken from URLs. Each test calls the
 * helpers directly and compares the strings they return.
 */
package com.gauravk.bubblebarsample.Utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules every screen's images, dates and videos rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void imagePathsBecomeUrlsUnderTheWebRoot() {
        // The web root is the base URL without its last four characters. A relative path is joined
        // to it whether or not it has a leading slash, so "uploads/event.png" and
        // "/uploads/event.png" give the same URL.
        String webRoot = AppUtils.baseURL.substring(0, AppUtils.baseURL.length() - 4);
        assertEquals(webRoot + "uploads/event.png", AppUtils.getImagePath("uploads/event.png"));
        assertEquals(webRoot + "uploads/event.png", AppUtils.getImagePath("/uploads/event.png"));
        String absolute = "https://cdn.example.org/a.png";
        assertEquals(absolute, AppUtils.getImagePath(absolute));
        // ImagesAdapter resolves the same value twice
        assertEquals(webRoot + "g.png", AppUtils.getImagePath(AppUtils.getImagePath("g.png")));
        // Null, the empty string and the literal text "null" all resolve to an empty string rather
        // than to a URL.
        assertEquals("", AppUtils.getImagePath(null));
        assertEquals("", AppUtils.getImagePath(""));
        assertEquals("", AppUtils.getImagePath("null"));
    }

    @Test
    public void serverDatesAreSplitAndFormattedForTheScreens() {
        String date = "2027-05-01 14:30:00";
        assertEquals("01", AppUtils.setEventDate(date, "date"));
        assertEquals("2027", AppUtils.setEventDate(date, "year"));
        assertEquals("May", AppUtils.setEventDate(date, "month"));
        // The result is upper-cased before comparing, so the check holds whether the locale prints
        // the AM/PM marker in upper or lower case.
        assertEquals("02:30 PM", AppUtils.setEventDate(date, "time").toUpperCase());
        assertEquals("01 May 2027", AppUtils.setFormatDate("2027-05-01"));
        assertEquals("02:30 PM", AppUtils.setFormatTime("14:30").toUpperCase());
        assertEquals("01 May 2027", AppUtils.setDateEvent(date));
        assertEquals("01 May 2027, 14:30", AppUtils.setFormatDateOrder("2027-05-01T14:30:00"));
        assertEquals("Sat, 01 May 2027", AppUtils.setDateTicket(date));
    }

    @Test
    public void anUnreadableDateIsShownAsItCame() {
        // Text that does not parse as a date comes back unchanged, both from the full formatter
        // and from the part extractor.
        assertEquals("next Saturday", AppUtils.setFormatDate("next Saturday"));
        assertEquals("soon", AppUtils.setEventDate("soon", "year"));
    }

    @Test
    public void videoIdsComeFromEachYouTubeUrlForm() {
        assertEquals("dQw4w9WgXcQ", AppUtils.getVideoId("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=10"));
        assertEquals("dQw4w9WgXcQ", AppUtils.getVideoId("https://youtu.be/dQw4w9WgXcQ"));
        assertEquals("dQw4w9WgXcQ", AppUtils.getVideoId("https://www.youtube.com/embed/dQw4w9WgXcQ"));
        // A URL from another host and a null URL both yield an empty id.
        assertEquals("", AppUtils.getVideoId("https://vimeo.com/123"));
        assertEquals("", AppUtils.getVideoId(null));
    }
}
