/*
 * Collects a name, email and comment, checks that none is empty, and posts them with the session's
 * user id to the feedback endpoint. The submit listener builds the body only after isValid passes.
 * It calls submitFeedback inside the same try, so a failed put skips the request. On status 200
 * the screen thanks the user and closes. Other statuses and network errors show a generic toast
 * and leave the form open.
 */
package web.technology.info.newskyvoice.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import web.technology.info.newskyvoice.R;
import web.technology.info.newskyvoice.util.SessionManager;
import web.technology.info.newskyvoice.util.Utility;
import web.technology.info.newskyvoice.util.WebApi;

public class FeedbackActivity extends AppCompatActivity {
    Context ctx;
    SessionManager sessionManager;
    EditText edtFullName, edtEmailId, edtComments;
    Button btnSubmit;
    ImageView back_iv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initialisation();
    }

    private void initialisation() {
        ctx = FeedbackActivity.this;
        sessionManager = new SessionManager(ctx);

        back_iv = findViewById(R.id.iv_feedback_back);
        edtFullName = findViewById(R.id.edt_full_name);
        edtEmailId = findViewById(R.id.edt_email_id);
        edtComments = findViewById(R.id.edt_comments);
        btnSubmit = findViewById(R.id.btn_submit);

        back_iv.setOnClickListener((View view) -> {
            finish();
        });

        btnSubmit.setOnClickListener((View view) -> {

            if (isValid()) {
                JSONObject postData = new JSONObject();
                try {
                    postData.put("mode", "0");
                    postData.put("user_id", sessionManager.getData("id"));
                    postData.put("name", edtFullName.getEditableText().toString());
                    postData.put("email", edtEmailId.getEditableText().toString());
                    postData.put("message", edtComments.getEditableText().toString());

                    // Called only after every put has succeeded, because a JSONException jumps
                    // past this call.
                    submitFeedback(postData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Posts the body as JSON and hides the loader first in both callbacks. A reply without an info
     * object or an integer status lands in the catch, which only logs it; no toast is shown and
     * the form stays open.
     */
    private void submitFeedback(JSONObject postData) {
        Utility.showLoader(ctx);
        AndroidNetworking.post(WebApi.URL_POST_FEEDBACK)
                .addJSONObjectBody(postData)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utility.hideLoader();
                        try {
                            JSONObject info = response.getJSONObject("info");

                            if (info.getInt("status") == 200) {
                                Utility.toastView("Thank you for valueable feedback", ctx);
                                finish();
                            } else {
                                Utility.toastView(ctx.getString(R.string.something), ctx);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // The entered text stays in place, so the user can resend.
                        Utility.hideLoader();
                        Utility.toastView(ctx.getString(R.string.something), ctx);
                    }
                });
    }

    /**
     * Reports only the first empty field, in the order name, email, comments. Whitespace-only text
     * counts as filled, and the email format is not checked.
     */
    private boolean isValid() {
        if (TextUtils.isEmpty(edtFullName.getEditableText().toString())) {
            Utility.showDialog("Please enter in full name!", false, false, ctx);
            return false;
        } else if (TextUtils.isEmpty(edtEmailId.getEditableText().toString())) {
            Utility.showDialog("Please enter in email id!", false, false, ctx);
            return false;
        } else if (TextUtils.isEmpty(edtComments.getEditableText().toString())) {
            Utility.showDialog("Please enter in comments!", false, false, ctx);
            return false;

        }
        return true;
    }
}
