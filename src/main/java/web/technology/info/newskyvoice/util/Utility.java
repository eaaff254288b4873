/*
 * Static UI helpers for an activity: a one-button message popup, fragment replacement inside
 * MainActivity's frame, toasts, an email regex check and a loader handled by ProgressUtils.
 * showLoader and hideLoader both go through ProgressUtils, and hideLoader passes it no context.
 */
package web.technology.info.newskyvoice.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import web.technology.info.newskyvoice.R;
import web.technology.info.newskyvoice.activity.MainActivity;

public class Utility {

    static String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+.+[a-z]+";
    private static ProgressDialog dialog;

    public static void showDialog(String msg, boolean add, boolean close, Context ctx) {

        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Because the popup is not cancelable, back presses and outside taps do nothing, and
        // tapping the OK label is the way it closes.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.popup_view);

        TextView tv_msg =dialog.findViewById(R.id.tv_popup_msg);
        TextView tv_ok =dialog.findViewById(R.id.tv_popup_ok);


        tv_msg.setText(msg);

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures the final local dialog, not the static field of the same
                // name.
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * The context must be a MainActivity or the cast throws ClassCastException; commit() schedules
     * the replacement rather than running it at once.
     */
    public static void setFragment(Fragment fragment, Context context) {
        ((MainActivity) context).getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_framelayout, fragment).commit();
    }

    public static boolean isNullOrBlank(String data) {
        // Unlike StringUtils.isNullOrEmpty, nothing is trimmed and the case must match, so " " and
        // "NULL" are not blank.
        if (data == null || data.equals("null")
                || data.equals(""))
            return true;
        else if (data.length() > 0)
            return false;
        else
            return false;
    }


    public static void toastView(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

    }

    public static boolean emailCheck(String msg) {
        // msg must be non-null, and matches() needs the whole text to fit the pattern.
        return msg.matches(emailPattern);

    }

    public static void showLoader(Context mContext) {
        ProgressUtils.showCustomProgressDialog("Please wait..", mContext, false);
    }

    public static void hideLoader() {
        ProgressUtils.removeProgressDialog();
    }


}
