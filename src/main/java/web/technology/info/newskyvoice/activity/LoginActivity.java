/*
 * This is the entry screen. A logged-in user is sent on to the first onboarding screen they
 * haven't completed; anyone else is asked for SMS receive permission and then enters a mobile
 * number. The send button validates the number and posts it with mode "0" to the login endpoint
 * through AndroidNetworking. On a 200 status it opens VerifyActivity with the mobile number the
 * server sent back. init must run before checkLogin, because init sets ctx, which checkLogin and
 * every callback rely on.
 */
package web.technology.info.newskyvoice.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import web.technology.info.newskyvoice.R;
import web.technology.info.newskyvoice.util.SessionManager;
import web.technology.info.newskyvoice.util.Utility;
import web.technology.info.newskyvoice.util.WebApi;

public class LoginActivity extends AppCompatActivity {

    private EditText mobile_et;
    private Button sendOtp_bt;
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Order matters: checkLogin builds a SessionManager from ctx, which is still null until
        // init assigns it.
        init();
        checkLogin();
    }

    /**
     * Checks the onboarding fields in a fixed order and stops at the first blank one. For example,
     * with a father's name stored but no pin, the user lands on AddressActivity. Each onboarding
     * screen gets type "new", as opposed to the "update" that the main drawer sends.
     */
    private void checkLogin() {
        SessionManager sessionManager = new SessionManager(ctx);
        if (sessionManager.isLoggedIn()) {
            String fatherName = sessionManager.getData("KEY_FATHER_NAME");
            String pin = sessionManager.getData("KEY_PIN");
            String qualification = sessionManager.getData("KEY_QUALIFICATION");
            String currentStatus = sessionManager.getData("KEY_CURRENT_STATUS");

            // Clears this activity and everything below it in the task, so Back from the chosen
            // screen cannot return to login.
            finishAffinity();

            if (Utility.isNullOrBlank(fatherName)) {
                startActivity(new Intent(ctx, ProfileActivity.class).putExtra("type", "new"));
            } else if (Utility.isNullOrBlank(pin)) {
                startActivity(new Intent(ctx, AddressActivity.class).putExtra("type", "new"));
            } else if (Utility.isNullOrBlank(qualification)) {
                startActivity(new Intent(ctx, MyEducationActivity.class).putExtra("type", "new"));
            } else if (currentStatus.equals("Employed")) {
                String value = sessionManager.getData("KEY_JOB_COUNT");
                if (value.equals("0")) {
                    startActivity(new Intent(ctx, WorkExperienceActivity.class).putExtra("type", "new"));
                } else {
                    startActivity(new Intent(ctx, MainActivity.class));
                }
            } else {
                startActivity(new Intent(ctx, MainActivity.class));
                finish();
            }
        } else {
            // Permission is requested only when no one is logged in, since a new user will next
            // wait for a verification SMS.
            requestPermission();
        }
    }

    private void init() {
        this.ctx = this;
        mobile_et = findViewById(R.id.edt_mobile);
        sendOtp_bt = findViewById(R.id.btn_send_otp);

        sendOtp_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body holds mode "0" and the trimmed number, and it is posted only after
                // isValid passes.
                JSONObject jsonObject = new JSONObject();

                if (isValid()) {
                    try {
                        jsonObject.put("mode", "0");
                        jsonObject.put("mobile", mobile_et.getEditableText().toString().trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    userLogin(jsonObject);
                }
            }
        });
    }

    /**
     * Shows a blocking dialog for the first rule that fails. An empty field fails first; otherwise
     * the trimmed text must be exactly 10 characters, so a 9-digit entry fails while a 10-digit
     * entry with surrounding spaces passes. Only length is checked, not whether the characters are
     * digits.
     */
    private boolean isValid() {
        if (TextUtils.isEmpty(mobile_et.getText())) {
            Utility.showDialog("Please enter a Mobile Number", false, false, ctx);
            return false;
        } else if (!(mobile_et.getEditableText().toString().trim().length() == 10)) {
            Utility.showDialog("Please enter a valid mobile number.", false, false, ctx);
            return false;
        } else {
            return true;
        }
    }

    private void userLogin(JSONObject jsonObject) {

        // The loader is hidden in both the response and the error callbacks, so it is dismissed
        // whatever the outcome.
        Utility.showLoader(ctx);

        AndroidNetworking.post(WebApi.URL_LOGIN)
                .addJSONObjectBody(jsonObject)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utility.hideLoader();
                        try {
                            JSONObject infoJsonObj = response.getJSONObject("info");
                            int getStatusCode = infoJsonObj.getInt("status");

                            // data.mobile is read before the status is checked, so a response
                            // without it throws JSONException and shows the generic error toast
                            // instead of the status branch.
                            JSONObject dataJsonObj = response.getJSONObject("data");
                            String getMobile = dataJsonObj.getString("mobile");

                            if (getStatusCode == 200) {
                                // The number sent onward comes from the server's reply, not from
                                // the text field.
                                startActivity(new Intent(ctx, VerifyActivity.class).putExtra("mobile", getMobile));
                            } else {
                                Utility.toastView(ctx.getString(R.string.something), ctx);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utility.toastView(ctx.getString(R.string.something), ctx);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Utility.hideLoader();
                        Utility.toastView(ctx.getString(R.string.something), ctx);
                    }
                });
    }

    /**
     * Uses Dexter to request RECEIVE_SMS. The outcome is not acted on here, and the login flow
     * continues either way.
     */
    private void requestPermission() {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.RECEIVE_SMS)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request straight away instead of showing a rationale, so
                        // the system prompt appears again.
                        token.continuePermissionRequest();
                    }
                }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
            }
        }).onSameThread().check();
    }

}
