/*
 * Wraps the "sessionmanager" preferences file: string key constants, a login flag, a
 * work-experience flag, generic string setData/getData and logout. One editor is made in the
 * constructor and reused, and every setter commits on the calling thread. The token kept by the
 * messaging service lives in a different file, so logout leaves it in place.
 */
package web.technology.info.newskyvoice.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.ActivityCompat;

import web.technology.info.newskyvoice.activity.LoginActivity;
import web.technology.info.newskyvoice.activity.MainActivity;

public class SessionManager {

    public static final String KEY_ADDRESS_DETAILS = "KEY_ADDRESS_DETAILS";
    public static final String KEY_APP_VERSION_CODE = "KEY_APP_VERSION_CODE";
    public static final String KEY_JOB_COUNT = "KEY_JOB_COUNT";
    public static final String KEY_PAY_STATUS = "paystatus";
    public static final String KEY_STATUS = "status";
    public static final String KEY_END_DATE = "enddate";
    /**
     * "mobile" and the "KEY_MOBILE_NO" value of KEY_MOBILE_NO are separate entries; a value saved
     * under one is not read by the other.
     */
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_ID = "id";
    public static final String KEY_REF_CODE = "KEY_REF_CODE";
    Context ctx;
    public static final String IS_VOLUNTEER_APP = "IS_VOLUNTEER_APP";

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    public static final String KEY_BASIC_PROFILE = "KEY_BASIC_PROFILE";
    public static final String KEY_EDUCATION_DETAILS = "KEY_EDUCATION_DETAILS";
    public static final String KEY_ADDRESS = "KEY_ADDRESS";
    public static final String KEY_COMPLETE_ADDRESS = "KEY_COMPLETE_ADDRESS";
    public static final String KEY_WORK_EXPERIENCE = "KEY_WORK_EXPERIENCE";
    public static final String KEY_IS_REGISTERED = "KEY_IS_REGISTERED";
    public static final String KEY_DISPLAY_NAME = "KEY_DISPLAY_NAME";
    public static final String KEY_FATHER_NAME = "KEY_FATHER_NAME";
    public static final String KEY_DOB = "KEY_DOB";
    public static final String KEY_MOBILE_NO = "KEY_MOBILE_NO";
    public static final String KEY_EMAIL_ID = "KEY_EMAIL_ID";
    public static final String KEY_MARITAL = "KEY_MARITAL";
    public static final String KEY_GENDER = "KEY_GENDER";
    public static final String KEY_IDENTITY = "KEY_IDENTITY";
    public static final String KEY_IDENTITY_NO = "KEY_IDENTITY_NO";
    /**
     * Constant name and stored value differ here and for KEY_WORK_JOB_TYPE ("KEY_JOB_TYPE");
     * changing a value would leave data already saved under the old one unread.
     */
    public static final String KEY_EDU_CURRENT_STATUS = "KEY_CURRENT_STATUS";
    public static final String KEY_QUALIFICATION = "KEY_QUALIFICATION";
    public static final String KEY_SUBJECT_STREAM = "KEY_SUBJECT_STREAM";
    public static final String KEY_IS_LOGGED_IN = "KEY_IS_LOGGED_IN";
    public static final String KEY_WORK_JOB_TYPE = "KEY_JOB_TYPE";
    public static final String KEY_SPECILIZATION = "KEY_SPECILIZATION";
    public static final String KEY_CITY = "KEY_CITY";
    public static final String KEY_STATE = "KEY_STATE";
    public static final String KEY_PIN = "KEY_PIN";
    public static final String IS_QUESTIONNAIRES_DONE = "IS_QUESTIONNAIRES_DONE";

    private static final String PREF_NAME = "sessionmanager";

    /**
     * isLoggedIn reads only "IsLoggedIn", not the public KEY_IS_LOGGED_IN entry.
     */
    private static final String IS_LOGIN = "IsLoggedIn";

    int PRIVATE_MODE = Context.MODE_PRIVATE;

    public SessionManager(Context ctx) {
        this.ctx = ctx;

        pref = ctx.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // Reused for the object's life; anything put on it is written by the next commit from any
        // method.
        editor = pref.edit();
    }

    public void createLoginSession() {
        editor.putBoolean(IS_LOGIN, true);
        editor.commit();
    }

    public void setData(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Does nothing when logged in; otherwise opens MainActivity, with NEW_TASK so ctx need not be
     * an Activity.
     */
    public void checkLogin() {
        if (!this.isLoggedIn()) {
            Intent i = new Intent(ctx, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        }
    }

    public void logoutUser(MainActivity singleInstanceActivity) {
        // clear empties the whole file: login flag, work-experience flag and every profile key.
        editor.clear();
        editor.commit();

        // Finishes the given activity and those below it with the same affinity before
        // LoginActivity is started.
        ActivityCompat.finishAffinity(singleInstanceActivity);

        Intent i = new Intent(ctx.getApplicationContext(), LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces the CLEAR_TOP added just above, leaving only NEW_TASK on the intent.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);

    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * False until setWorkExp runs; only logout's clear sets it back.
     */
    public boolean getWorkExp() {
        return pref.getBoolean(KEY_WORK_EXPERIENCE, false);
    }

    public void setWorkExp() {
        editor.putBoolean(KEY_WORK_EXPERIENCE, true);
        editor.commit();
    }

    /**
     * Returns null for a key never saved or removed by logout.
     */
    public String getData(String key) {
        return pref.getString(key, null);
    }

}
