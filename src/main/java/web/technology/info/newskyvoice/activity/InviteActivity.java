/*
 * Shows the user's referral code and lets them share one invitation text through up to three
 * installed apps: a messaging app, the default SMS app and a mail app. initialization builds the
 * share text. For each target it checks that the package is installed and either shows that app's
 * icon or hides the button. Each visible button passes its package to sendSMSIntent, which opens
 * that app directly with the text. The back icon only finishes the activity.
 */
package web.technology.info.newskyvoice.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import web.technology.info.newskyvoice.R;
import web.technology.info.newskyvoice.util.SessionManager;

public class InviteActivity extends AppCompatActivity {

    Context ctx;
    SessionManager sessionManager;
    TextView tvReferCode;
    /**
     * Built once in initialization from the stored referral code plus the store link, so all three
     * share buttons send exactly the same text.
     */
    String shareText = "";
    String app_link = "https://play.google.com/store/apps/details?id=com.skyvoice";

    ImageView imgWhatsapp;
    ImageView imgSMS;
    ImageView imgMail;

    ImageView back_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        initialization();
    }

    private void initialization() {
        ctx = this;
        sessionManager = new SessionManager(ctx);
        tvReferCode = findViewById(R.id.tvReferCode);
        back_iv = findViewById(R.id.iv_refer_back);

        // The code is read from the session on each call, so a missing value shows as whatever
        // SessionManager.getData returns for an absent key.
        tvReferCode.setText("Your Vendor Code: " + sessionManager.getData("KEY_REF_CODE"));

        shareText = "Your friend is invite you to connect with SkyVoice (An Employment Solutions). Your refer code is: " + sessionManager.getData("KEY_REF_CODE") + "\n" + app_link;

        imgWhatsapp = findViewById(R.id.img_share_via_whatsapp);
        // An icon is shown only when the package is installed; otherwise the button is set to
        // GONE, which also means its click listener below cannot fire.
        if (checkForApp("com.whatsapp")) {
            setImage("com.whatsapp", imgWhatsapp);
        } else {
            imgWhatsapp.setVisibility(View.GONE);
        }

        imgWhatsapp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sendSMSIntent("com.whatsapp");
            }
        });

        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Final so the click listener can capture it. An empty result hides the SMS button, and
        // the isEmpty test runs first so checkForApp is never asked about an empty name.
        final String smsPackage = getDefaultSMSPkgName();
        imgSMS = findViewById(R.id.img_share_via_message);
        if (!TextUtils.isEmpty(smsPackage) && checkForApp(smsPackage)) {
            setImage(smsPackage, imgSMS);
        } else {
            imgSMS.setVisibility(View.GONE);
        }
        imgSMS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sendSMSIntent(smsPackage);
            }
        });

        imgMail = findViewById(R.id.img_share_via_mail);
        if (checkForApp("com.google.android.gm")) {
            setImage("com.google.android.gm", imgMail);
        } else {
            imgMail.setVisibility(View.GONE);
        }

        imgMail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sendSMSIntent("com.google.android.gm");
            }
        });


    }

    /**
     * Targets one package with ACTION_SEND, so no chooser appears and that app opens directly. If
     * the package has no activity for a text/plain send, the ActivityNotFoundException is caught
     * and the tap does nothing.
     */
    private void sendSMSIntent(String packageName) {
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("text/plain");
        sendIntent.setPackage(packageName);
        sendIntent.putExtra("android.intent.extra.TEXT", shareText);

        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException localActivityNotFoundException) {
        }
    }


    /**
     * Reads the default SMS package from secure settings, then keeps it only if the package has a
     * launch intent that resolves to an activity. It returns that activity's package name, and an
     * empty string in every other case.
     */
    private String getDefaultSMSPkgName() {
        String packageName = Settings.Secure.getString(this.getContentResolver(), "sms_default_application");
        // Devices without a default SMS app have no entry here
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        PackageManager manager = getApplicationContext().getPackageManager();
        // An SMS app without a launcher activity, or one that doesn't resolve, is not offered
        Intent launch = manager.getLaunchIntentForPackage(packageName);
        ResolveInfo resolved = launch == null ? null : manager.resolveActivity(launch, 0);
        return resolved == null ? "" : resolved.activityInfo.packageName;
    }


    /**
     * The parameter holds a package name, not an image. If the package is not found, the view
     * keeps the image the layout gave it.
     */
    private void setImage(String photo, ImageView imgView) {
        try {
            Drawable icon = this.getPackageManager().getApplicationIcon(photo);
            imgView.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException ee) {
        }
    }

    /**
     * Only tells whether the package is installed. getPackageInfo throws NameNotFoundException for
     * an unknown name, and that is mapped to false.
     */
    private boolean checkForApp(String name) {
        PackageManager pm = this.getPackageManager();

        try {
            pm.getPackageInfo(name, PackageManager.GET_ACTIVITIES);

            return true;

        } catch (PackageManager.NameNotFoundException l) {
            return false;
        }
    }



}
