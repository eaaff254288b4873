/*
 * Confirms the mobile number passed in the "mobile" extra with a four-digit code received by SMS,
 * and lets the user ask for the code to be sent again. Resend and verify both post JSON to the
 * login endpoint through callApi, with a different mode each, and a type tag tells setResponse how
 * to handle the reply. After a successful verify it marks the session as logged in, stores the
 * reply and opens the first incomplete onboarding screen, or the main screen when none is
 * incomplete. A local broadcast receiver, active only between onResume and onPause, handles
 * Firebase registration and push messages, and an SMS listener fills in the code automatically.
 */
package web.technology.info.newskyvoice.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import web.technology.info.newskyvoice.R;
import web.technology.info.newskyvoice.smsreciever.SmsListener;
import web.technology.info.newskyvoice.smsreciever.SmsReceiver;
import web.technology.info.newskyvoice.util.Response;
import web.technology.info.newskyvoice.util.SessionManager;
import web.technology.info.newskyvoice.util.Utility;
import web.technology.info.newskyvoice.util.WebApi;

public class VerifyActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText mobileOtp_et;
    private TextView resentOtp_tv;
    private Button verifyOtp_bt;
    SessionManager sessionManager;
    /**
     * Refreshed by displayFirebaseRegId; the verify request reads the preference again through
     * getFirebaseId instead of using this field.
     */
    String regId = "";
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        initXml();


        // Created here, but it only receives broadcasts while registered, that is, between
        // onResume and onPause.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The filter built in onResume admits only these two actions.
                if (intent.getAction().equals("registrationComplete")) {

                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    displayFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    String message = intent.getStringExtra("message");
                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                }
            }
        };

        displayFirebaseRegId();

        // Puts the four-digit code of an incoming SMS into the OTP field.
        SmsReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                // Takes the first standalone run of exactly four digits, e.g. "Your code is 4821."
                // yields "4821", while "48215" does not match because a word boundary is required
                // on both sides.
                Matcher matcher = Pattern.compile("\\b\\d{4}\\b").matcher(messageText);
                if (matcher.find()) {
                    mobileOtp_et.setText(matcher.group());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("registrationComplete");
        filter.addAction("pushNotification");
        // Paired with the unregistration in onPause, so the receiver is never registered twice.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, filter);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        // Holds null when no token has been stored yet.
        regId = pref.getString("regId", null);
    }

    private String getFirebaseId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        // Unlike displayFirebaseRegId(), this reads the preference freshly at verify time.
        // empty until MyFirebaseMessagingService.onNewToken has stored a token
        return pref.getString("regId", "");
    }


    private void initXml() {
        ctx = this;
        resentOtp_tv = findViewById(R.id.tvResentOtp);
        verifyOtp_bt = findViewById(R.id.btnVerifyOtp);
        mobileOtp_et = findViewById(R.id.edtMobileOtp);

        sessionManager = new SessionManager(ctx);

        verifyOtp_bt.setOnClickListener(this);
        resentOtp_tv.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // The verify button and the resend text both use this listener and are told apart by view
        // id.
        switch (view.getId()) {
            case R.id.btnVerifyOtp:
                String otp = mobileOtp_et.getEditableText().toString();
                // Wrong-length input is rejected before any request, e.g. "123" shows "Please
                // Enter Valid OTP"; only the length is checked, not whether the characters are
                // digits.
                if (otp.equals("")) {
                    Utility.showDialog("Please Enter OTP", true, true, ctx);
                } else if (otp.length() != 4) {
                    Utility.showDialog("Please Enter Valid OTP", true, true, ctx);
                } else {
                    verifyUser();
                }
                break;
            case R.id.tvResentOtp:
                resendOtp();
                break;
        }
    }

    /**
     * Sends mode "1" with the mobile number from the intent; the reply is handled by setResponse
     * under "resend".
     */
    private void resendOtp() {

        JSONObject obj = new JSONObject();

        try {
            obj.put("mode", "1");
            obj.put("mobile", getIntent().getStringExtra("mobile"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callApi(obj, "resend");
    }

    private void verifyUser() {

        if (!TextUtils.isEmpty(mobileOtp_et.getEditableText().toString())) {
            JSONObject obj = new JSONObject();
            String firebaseId = getFirebaseId();

            try {
                // An empty string is sent when no token has been stored.
                obj.put("fire_base_id", firebaseId);
                obj.put("mode", "2");
                obj.put("mobile", getIntent().getStringExtra("mobile"));
                obj.put("otp", mobileOtp_et.getEditableText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            callApi(obj, "verify");
        } else {
            Utility.showDialog("Please enter an OTP.", false, false, ctx);
        }

    }

    /**
     * type is passed through unchanged so that setResponse can choose between resend and verify
     * handling; network failures show only the generic toast.
     */
    private void callApi(JSONObject obj, final String type) {
        Utility.showLoader(ctx);

        AndroidNetworking.post(WebApi.URL_LOGIN)
                .addJSONObjectBody(obj)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utility.hideLoader();
                        setResponse(response, type);
                    }

                    @Override
                    public void onError(ANError anError) {
                        Utility.hideLoader();
                        Utility.toastView(ctx.getString(R.string.something), ctx);
                    }
                });
    }

    private void setResponse(JSONObject obj, String type) {

        try {
            JSONObject info = obj.getJSONObject("info");
            // A non-200 status shows the wrong-OTP toast in both modes, including resend; JSON
            // errors are only printed.
            if (info.getInt("status") == 200) {
                if (type.equals("resend")) {
                    Utility.toastView("Successfully sent", ctx);
                } else {

                    // The login flag and the stored reply must be in place first, because the keys
                    // read below come from that reply.
                    sessionManager.createLoginSession();
                    Response.setResponse(obj, sessionManager);

                    String fatherName = sessionManager.getData("KEY_FATHER_NAME");
                    String pin = sessionManager.getData("KEY_PIN");
                    String qualification = sessionManager.getData("KEY_QUALIFICATION");
                    String currentStatus = sessionManager.getData("KEY_CURRENT_STATUS");

                    // Finishes this screen and those below it that share its affinity, so Back
                    // cannot return to the login steps.
                    finishAffinity();

                    // The first missing item decides the screen: no father's name means the
                    // profile, no pin means the address, no qualification means education, and an
                    // "Employed" user with job count "0" goes to work experience.
                    if (Utility.isNullOrBlank(fatherName)) {
                        startActivity(new Intent(ctx, ProfileActivity.class).putExtra("type", "new"));

                    } else if (Utility.isNullOrBlank(pin)) {
                        startActivity(new Intent(ctx, AddressActivity.class).putExtra("type", "new"));

                    } else if (Utility.isNullOrBlank(qualification)) {
                        startActivity(new Intent(ctx, MyEducationActivity.class).putExtra("type", "new"));
                    }
                    else if (currentStatus.equals("Employed"))
                    {
                       if (sessionManager.getData("KEY_JOB_COUNT").equals("0"))
                       {
                           startActivity(new Intent(ctx, WorkExperienceActivity.class).putExtra("type", "new"));
                       }
                       else{
                           startActivity(new Intent(ctx, MainActivity.class));
                       }
                    }
                    else {
                        startActivity(new Intent(ctx, MainActivity.class));
                    }

                }
            } else {
                Utility.toastView("Wrong OTP , Please enter correct OTP", ctx);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
