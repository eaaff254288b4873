/*
 * Static helpers around one shared progress indicator. showCustomProgressDialog creates a
 * ViewProgressBar on first use and shows it if hidden; removeProgressDialog dismisses it and drops
 * the reference, so the next show builds a new one from the context given then.
 */
package web.technology.info.newskyvoice.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ProgressBar;

import web.technology.info.newskyvoice.views.ViewProgressBar;

public class ProgressUtils {

    private static ProgressDialog mProgressDialog;

    public static boolean IS_NEW_PROGRESS;

    private static ViewProgressBar pbV2;

    public static void showCustomProgressDialog(String msg, Context context, boolean cancelable) {

        if (pbV2 == null) {
            pbV2 = ViewProgressBar.getInstance(context);
        }
        if (!pbV2.isShowing()) pbV2.show();
    }

    public static void removeProgressDialog() {
        try {
            // The ProgressDialog branch runs only when IS_NEW_PROGRESS is false; the
            // ViewProgressBar below is dismissed either way.
            if (!IS_NEW_PROGRESS) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.hide();
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                } else
                    mProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pbV2 != null) {
            pbV2.dismiss();
            pbV2 = null;
        }
    }

    /**
     * Checks only mProgressDialog, so it says nothing about the ViewProgressBar.
     */
    public static boolean isProgressShowing() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return true;
        }
        return false;
    }

    public static ProgressBar mProgressBar;
}
