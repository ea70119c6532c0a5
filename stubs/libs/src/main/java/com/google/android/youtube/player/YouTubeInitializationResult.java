// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not served
// here and whose player cannot run here; only the members this app calls.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Why initialization failed. The stand-in player never fails, so none is ever made. */
public final class YouTubeInitializationResult {

    private YouTubeInitializationResult() {
    }

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(toString()).create();
    }
}
