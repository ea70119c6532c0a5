/*
 * Builds a cancelable progress dialog with a transparent window from the dialog_progressbar layout
 * and keeps it in a public static field, so other code can show or dismiss it later.
 */
package com.gauravk.bubblebarsample.Utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AlertDialog;

import com.gauravk.bubblebarsample.R;

public class TTUtils {

    private static AlertDialog alertDialog;
    public static Dialog progressDialog;

    public static void showProgressDialog(Context context, boolean load) {
        // The context must be an Activity or the cast throws; a finishing activity gets no new
        // dialog.
        if (!((Activity) context).isFinishing()) {
            progressDialog = new Dialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setContentView(R.layout.dialog_progressbar);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (android.graphics.Color.TRANSPARENT));
            progressDialog.setCancelable(true);

            if (load)
                progressDialog.show();
        }
    }
}
