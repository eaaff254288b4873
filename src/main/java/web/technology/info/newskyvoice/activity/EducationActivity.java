/*
 * Collects a user's education, identity and employment details, fills them in from the session
 * when the launching intent's "type" extra is "update", and posts them to the profile-update
 * endpoint. onCreate binds every view and listener first, then setData reads stored values into
 * those views. Tapping the qualification or identity field opens myDialog. It rewrites how the
 * stream field behaves, which "other" wrappers are shown, and the identity number's length limit
 * and input type. Save runs isValid, which also builds the comma-joined job_type, and only then
 * builds the JSON body. submitData stores the reply in the session and routes to the next screen
 * by type and current status.
 */
package web.technology.info.newskyvoice.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import web.technology.info.newskyvoice.R;
import web.technology.info.newskyvoice.util.Response;
import web.technology.info.newskyvoice.util.SessionManager;
import web.technology.info.newskyvoice.util.Utility;
import web.technology.info.newskyvoice.util.WebApi;

public class EducationActivity extends AppCompatActivity {
    Context ctx;
    SessionManager sessionManager;

    private EditText edtHighestQuali, edtStream, edtSpeci, edtIdentityProof, edtIdentityNumber, edtOtherHighestQuali, edtOtherStream;
    /**
     * Wrappers around the free-text "other" fields. Their visibility is set in myDialog, and the
     * save handler reads it to decide which field's text to send.
     */
    private TextInputLayout otherHighQualiWrapper, otherStreamWrapper, til_specification;
    private RadioGroup rgCurrentStatus;

    private Button btnSave;
    RadioButton employ_rb, unemploy_rb, student_rb;
    CheckBox gov_cb, private_cb, entrance_cb;

    /**
     * These labels are matched as exact strings in myDialog's switch statements, so renaming an
     * entry here without changing the matching case drops its behaviour. "Others" in highestQuali
     * and in the stream lists also drives the visibility of the free-text wrappers.
     */
    private String[] highestQuali = new String[]{"10th", "12th", "Diploma", "Graduate", "Post Graduate", "Others"};
    private String[] XIIStream = new String[]{"Maths", "Biology", "Commerce", "Arts", "Others"};
    private String[] graduateStream = new String[]{"BE", "BSc", "BCom", "BCA", "BBA", "BA", "Others"};
    private String[] postGraduateStream = new String[]{"ME", "MSc", "MCom", "MCA", "MBA", "MA", "Others"};
    private String[] IDOptions = new String[]{"Aadhaar Card", "Driving License", "Voter ID", "PanCard", "Passport"};
    private String[] others = new String[]{"Others"};
    /**
     * type comes from the launching intent and is compared with "new" and "update". job_type is
     * filled only by isValid, as each checked label followed by a comma; two checked boxes
     * labelled A and B give "A,B,".
     */
    String type = "", job_type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education);

        // initialisation must run first, because it assigns sessionManager, type and every view
        // that setData reads.
        initialisation();
        setData();
    }

    /**
     * Prefills only when type is "update". Setting text in code does not go through myDialog, so
     * the stream picker, the stream field's visibility and the identity-number length filter stay
     * as laid out until the user picks again. The specification field is not filled.
     */
    private void setData() {
        if (type.equals("update")) {
            String status = sessionManager.getData("KEY_CURRENT_STATUS");
            String jobType = sessionManager.getData("KEY_JOB_TYPE");
            edtIdentityProof.setText(sessionManager.getData("KEY_IDENTITY"));
            edtIdentityNumber.setText(sessionManager.getData("KEY_IDENTITY_NO"));
            edtHighestQuali.setText(sessionManager.getData("KEY_QUALIFICATION"));
            edtStream.setText(sessionManager.getData("KEY_SUBJECT_STREAM"));

            //current status
            if (!status.equalsIgnoreCase("")) {
                // Statuses are matched case-insensitively against the radio labels. Checking one
                // RadioButton makes it the group's checked id, which isValid and the save handler
                // read. An empty stored status leaves none checked.
                if (status.equalsIgnoreCase(employ_rb.getText().toString()))
                    employ_rb.setChecked(true);
                if (status.equalsIgnoreCase(unemploy_rb.getText().toString()))
                    unemploy_rb.setChecked(true);
                if (status.equalsIgnoreCase(student_rb.getText().toString()))
                    student_rb.setChecked(true);
            }

            //job type
            if (!Utility.isNullOrBlank(jobType)){
                // The stored value has the trailing-comma form built by isValid. split drops the
                // trailing empty item, so "A,B," yields {"A","B"}, and each part is compared
                // case-sensitively with every checkbox label.
                String arrJobType[]=jobType.split(",");
                for (String s: arrJobType) {
                    if (s.equals(private_cb.getText().toString())){
                        private_cb.setChecked(true);
                    }
                    if (s.equals(gov_cb.getText().toString())){
                        gov_cb.setChecked(true);
                    }
                    if (s.equals(entrance_cb.getText().toString())){
                        entrance_cb.setChecked(true);
                    }
                }

                // This second pass compares the whole stored string, ignoring case, with each
                // label. It adds a check only for a single value with no comma that differs from a
                // label in case.
                if (!jobType.equalsIgnoreCase("")) {
                    if (jobType.equalsIgnoreCase(gov_cb.getText().toString()))
                        gov_cb.setChecked(true);
                    if (jobType.equalsIgnoreCase(private_cb.getText().toString()))
                        private_cb.setChecked(true);
                    if (jobType.equalsIgnoreCase(entrance_cb.getText().toString()))
                        entrance_cb.setChecked(true);
                }
            }



        }
    }

    private void initialisation() {
        ctx = EducationActivity.this;
        sessionManager = new SessionManager(ctx);

        // Read here, before any view setup. setData, submitData and onBackPressed all compare it.
        type = getIntent().getStringExtra("type");

        employ_rb = findViewById(R.id.rb_edu_employ);
        unemploy_rb = findViewById(R.id.rb_edu_unemploy);
        student_rb = findViewById(R.id.rb_edu_student);
        gov_cb = findViewById(R.id.cb_edu_gov);
        private_cb = findViewById(R.id.cb_edu_private);
        entrance_cb = findViewById(R.id.cb_edu_entrance);
        otherHighQualiWrapper = findViewById(R.id.otherHighQualiWrapper);
        otherStreamWrapper = findViewById(R.id.otherStreamWrapper);
        til_specification = findViewById(R.id.til_specification);
        edtOtherHighestQuali = findViewById(R.id.edtOtherHighestQuali);
        edtOtherStream = findViewById(R.id.edtOtherStream);

        edtSpeci = findViewById(R.id.edtSpecification);
        rgCurrentStatus = findViewById(R.id.rgCurrentStatus);
        edtStream = findViewById(R.id.edtStream);
        edtHighestQuali = findViewById(R.id.edtHighestQuali);
        // Made non-focusable so a tap reaches the click listener and opens the picker instead of
        // the keyboard. The identity field below is set up the same way.
        edtHighestQuali.setFocusable(false);
        edtHighestQuali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog(edtHighestQuali, highestQuali);
            }
        });

        edtIdentityProof = findViewById(R.id.edtIdentityProof);
        edtIdentityProof.setFocusable(false);
        edtIdentityProof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog(edtIdentityProof, IDOptions);
            }
        });

        edtIdentityNumber = findViewById(R.id.edtIdentityNumber);
        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject postData = new JSONObject();
                // The order matters: isValid assigns job_type, so it has to run before job_type is
                // put into the body.
                if (isValid()) {
                    try {
                        postData.put("mode", "0");
                        postData.put("user_id", sessionManager.getData("id"));

                        // A visible wrapper means "Others" was picked, so the typed text is sent
                        // with " (Others)" appended; typed "PhD" is sent as "PhD (Others)". The
                        // stream below follows the same rule.
                        if (otherHighQualiWrapper.getVisibility() == View.VISIBLE) {
                            postData.put("qualification", edtOtherHighestQuali.getEditableText().toString() + " (Others)");
                        } else {
                            postData.put("qualification", edtHighestQuali.getEditableText().toString());
                        }
                        if (otherStreamWrapper.getVisibility() == View.VISIBLE) {
                            postData.put("subject_stream", edtOtherStream.getEditableText().toString() + " (Others)");
                        } else {
                            postData.put("subject_stream", edtStream.getEditableText().toString());
                        }
                        postData.put("identity", edtIdentityProof.getEditableText().toString());
                        postData.put("id_number", edtIdentityNumber.getEditableText().toString());

                        // isValid has already rejected NO_ID, so findViewById returns the checked
                        // button, and its label text is sent as current_status.
                        int selectedId = rgCurrentStatus.getCheckedRadioButtonId();
                        RadioButton currentStatus = findViewById(selectedId);
                        postData.put("current_status", currentStatus.getText());
                        postData.put("job_type", job_type);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    submitData(postData);
                }
            }
        });

        //skipping mode
        TextView skip =findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Shows the loader and posts the body as JSON. Both callbacks hide the loader before doing
     * anything else. On status 200, Response.setResponse stores the reply in the session, and the
     * current status is then read back from the session to choose the next screen.
     */
    private void submitData(JSONObject postData) {
        Utility.showLoader(ctx);
        AndroidNetworking.post(WebApi.URL_UPDATE_PROFILE)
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
                            JSONObject data = response.getJSONObject("data");
                            // Read before the status check. A response without data.mobile lands
                            // in the catch, which reports it as an error.
                            String mobile = data.getString("mobile");

                            if (info.getInt("status") == 200) {
                                Response.setResponse(response, sessionManager);
                                // Read after setResponse, so any value it stored from this reply
                                // is the one used below.
                                String currentStatus = sessionManager.getData("KEY_CURRENT_STATUS");

                                // For "new", an Employed user with no saved work experience goes
                                // on to WorkExperienceActivity with type "new", and this screen
                                // stays on the stack. Every other "new" case clears the task's
                                // activities with finishAffinity and opens MainActivity. Any other
                                // type simply closes this screen.
                                if (type.equals("new")) {
                                    if (currentStatus.equals("Employed")) {
                                        if (!sessionManager.getWorkExp()) {
                                            startActivity(new Intent(ctx, WorkExperienceActivity.class)
                                                    .putExtra("type", "new"));
                                        } else {
                                            finishAffinity();
                                            startActivity(new Intent(ctx, MainActivity.class));
                                        }
                                    } else {
                                        finishAffinity();
                                        startActivity(new Intent(ctx, MainActivity.class));
                                    }
                                } else {
                                    finish();
                                }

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

    @Override
    public void onBackPressed() {
        // During first-time setup ("new"), back only finishes this activity instead of going
        // through AppCompatActivity's default back handling.
        if (!type.equals("new"))
            super.onBackPressed();
        else
            finish();
    }

    /**
     * Shows strings as a pick list. Picking item i writes strings[i] into edt, then adjusts the
     * dependent fields according to which field edt is. The field is compared by reference. The
     * stream pickers set up below call myDialog again with edtStream, which reaches the last
     * branch.
     */
    void myDialog(final EditText edt, final String[] strings) {
        // A one-element array so the anonymous listener can assign it. It stays "" for a label
        // outside IDOptions, and then the second switch leaves the number field unchanged.
        final String[] identityCase = {""};
        AlertDialog.Builder optionsBuilder = new AlertDialog.Builder(ctx);
        optionsBuilder.setItems(strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                edt.setText(strings[i]);

                if (edt == edtHighestQuali) {
                    // The picked qualification decides how the stream field behaves. For 10th and
                    // Diploma it becomes free text with no picker; for the others a tap opens the
                    // matching stream list. Switching from a list-backed choice back to free text
                    // restores touch focus only; focusable is not reset here. Only 10th hides the
                    // stream and specification.
                    edtStream.setVisibility(View.VISIBLE);
                    edtSpeci.setVisibility(View.VISIBLE);
                    switch (strings[i]) {
                        case "10th":
                            edtSpeci.setText("");
                            edtStream.setText("");
                            // For 10th, stream and specification are hidden, and isValid() then
                            // asks for no stream.
                            edtStream.setVisibility(View.GONE);
                            edtSpeci.setVisibility(View.GONE);
                            edtStream.setFocusableInTouchMode(true);
                            edtStream.setText("");
                            edtStream.setOnClickListener(null);
                            otherHighQualiWrapper.setVisibility(View.GONE);
                            break;
                        case "Diploma":
                            edtStream.setFocusableInTouchMode(true);
                            edtStream.setText("");
                            edtStream.setOnClickListener(null);
                            otherHighQualiWrapper.setVisibility(View.GONE);
                            break;
                        // 12th, Graduate and Post Graduate each bind a stream tap to their own
                        // list. The stream text from an earlier pick is not cleared in these
                        // cases.
                        case "12th":
                            edtStream.setFocusable(false);
                            edtStream.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    myDialog(edtStream, XIIStream);
                                }
                            });
                            otherHighQualiWrapper.setVisibility(View.GONE);
                            break;
                        case "Graduate":
                            edtStream.setFocusable(false);
                            edtStream.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    myDialog(edtStream, graduateStream);
                                }
                            });
                            otherHighQualiWrapper.setVisibility(View.GONE);
                            break;
                        case "Post Graduate":
                            edtStream.setFocusable(false);
                            edtStream.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    myDialog(edtStream, postGraduateStream);
                                }
                            });
                            otherHighQualiWrapper.setVisibility(View.GONE);
                            break;
                        case "Others":
                            edtStream.setFocusable(false);
                            edtStream.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    myDialog(edtStream, others);
                                }
                            });
                            // Only this case shows the free-text qualification field. Every other
                            // listed case hides it.
                            otherHighQualiWrapper.setVisibility(View.VISIBLE);

                            break;
                        default:
                            break;
                    }
                }

                if (edt == edtIdentityProof) {
                    // The number is cleared whenever an ID type is picked, so a value typed under
                    // one type's limit and input type is not carried into another's.
                    edtIdentityNumber.setText("");

                    switch (strings[i]) {
                        case "Aadhaar Card":
                            identityCase[0] = "1";
                            break;
                        case "Driving License":
                            identityCase[0] = "2";
                            break;
                        case "Voter ID":
                            identityCase[0] = "3";
                            break;
                        case "PanCard":
                            identityCase[0] = "4";
                            break;
                        case "Passport":
                            identityCase[0] = "5";
                            break;
                    }
                    // Limits per type are: Aadhaar 12 with a numeric keyboard, Driving License 16,
                    // Voter ID and PanCard 10, Passport 8, the last four as text. setFilters
                    // replaces earlier filters, so only the latest type's limit applies. The
                    // length filter stops further typing but checks no minimum length.
                    switch (identityCase[0]) {
                        case "1":
                            edtIdentityNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                            edtIdentityNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                        case "2":
                            edtIdentityNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                            edtIdentityNumber.setInputType(InputType.TYPE_CLASS_TEXT);
                            break;
                        case "3":
                        case "4":
                            edtIdentityNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                            edtIdentityNumber.setInputType(InputType.TYPE_CLASS_TEXT);
                            break;
                        case "5":
                            edtIdentityNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                            edtIdentityNumber.setInputType(InputType.TYPE_CLASS_TEXT);
                            break;
                    }

                }
                // "Others" shows the free-text stream wrapper, whose text the save handler then
                // sends instead. For qualification "Others" the list holds only "Others", so any
                // pick shows the wrapper.
                if (edt == edtStream) {
                    if (strings[i].equalsIgnoreCase("Others")) {
                        otherStreamWrapper.setVisibility(View.VISIBLE);
                    } else {
                        otherStreamWrapper.setVisibility(View.GONE);
                    }
                }
            }
        });
        optionsBuilder.show();
    }

    /**
     * Checks the fields in order and reports only the first problem, in a dialog. The stream is
     * required only while it is visible, so 10th passes without one. TextUtils.isEmpty treats
     * whitespace-only input as filled.
     */
    private boolean isValid() {
        if (TextUtils.isEmpty(edtHighestQuali.getEditableText().toString())) {
            Utility.showDialog("Please select in education qualification!", false, false, ctx);
            return false;
        } else if (edtStream.getVisibility() == View.VISIBLE && TextUtils.isEmpty(edtStream.getEditableText().toString())) {
            Utility.showDialog("Please select/write in subject stream!", false, false, ctx);
            return false;
        } else if (rgCurrentStatus.getCheckedRadioButtonId() == View.NO_ID) {
            Utility.showDialog("Please select your current employment status", false, false, ctx);
            return false;
        } else if (TextUtils.isEmpty(edtIdentityProof.getEditableText().toString())) {
            Utility.showDialog("Please select in Identity Proof!", false, false, ctx);
            return false;
        } else if (TextUtils.isEmpty(edtIdentityNumber.getEditableText().toString())) {
            Utility.showDialog("Please write in Identity Number!", false, false, ctx);
            return false;
        } else {
            // job_type is assigned here before the length check, so it is updated even when that
            // check fails.
            StringBuilder jobBuilder = new StringBuilder();

            if (gov_cb.isChecked()){
                jobBuilder.append(gov_cb.getText().toString()+",");
            }
            if (private_cb.isChecked()){
                jobBuilder.append(private_cb.getText().toString()+",");
            }
            if (entrance_cb.isChecked()) {
                jobBuilder.append(entrance_cb.getText().toString()+",");
            }
            job_type = jobBuilder.toString();

            // A length below 3 rejects an empty selection (""). Any label of two or more
            // characters plus its comma passes; "AB," has length 3.
            if (jobBuilder.toString().length()<3) {
                Utility.showDialog("Please select your job type", false, false, ctx);
                return false;
            }

        }

        return true;
    }
}
