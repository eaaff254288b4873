/*
 * Collects a user's education, employment status, preferred job types and identity proof, then
 * posts them as a profile update. Picking a qualification from a list dialog fetches its stream
 * options from the server with mode "0", and picking a stream fetches specializations with mode
 * "1"; the replies fill quali_list and subject_list, which the later pickers read. The "type"
 * extra decides two things: whether saved session values are copied into the form at start
 * ("update"), and where the user goes after a successful save. Qualification, stream and
 * specialization must be chosen in that order, because each earlier pick clears or refills the
 * lists the later ones use.
 */
package web.technology.info.newskyvoice.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import web.technology.info.newskyvoice.R;
import web.technology.info.newskyvoice.util.Response;
import web.technology.info.newskyvoice.util.SessionManager;
import web.technology.info.newskyvoice.util.Utility;
import web.technology.info.newskyvoice.util.WebApi;

public class MyEducationActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText higher_et, stream_et, speci_et, identitytype_et, identityno_et;
    private Button save_bt;
    private RadioButton employ_rb, unemploy_rb,student_rb;
    private RadioGroup current_status_rb ;
    private CheckBox gov_cb,private_cb,other_cb;
    /**
     * These labels must match the case strings in myDialog exactly, since the qualification pick
     * switches on the chosen text to decide which fields to show and which request to send.
     */
    private String[] highestQuali = {"10th", "12th", "Diploma", "Graduate", "Post Graduate", "Others"};
    /**
     * Filled by callApi from server replies: quali_list by a mode "0" reply and subject_list by a
     * mode "1" reply. Both stay null until a reply arrives and are reset to null whenever a new
     * qualification is picked.
     */
    private String[] subject_list, quali_list;
    /**
     * Each label selects an input length limit and keyboard type in myDialog, so renaming one here
     * needs the matching case renamed as well.
     */
    private String[] IDOptions = {"Aadhaar Card", "Driving License", "Voter ID", "PanCard","Passport"};
    Context ctx;
    SessionManager sessionManager;
    /**
     * type is overwritten from the launching intent in initXml. job_type is rebuilt in isValid
     * from the checked boxes and read by submit.
     */
    String type = "",job_type="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myeducation);
        initXml();
        // setData must run after initXml, because it reads type and the views and session manager
        // that initXml assigns.
        setData();
    }

    private void setData() {
        // Stored session values are copied into the form only in update mode.
        if (type.equals("update")) {
            String employ =sessionManager.getData("KEY_CURRENT_STATUS");
            String jobType =sessionManager.getData("KEY_JOB_TYPE");
            identitytype_et.setText(sessionManager.getData("KEY_IDENTITY"));
            identityno_et.setText(sessionManager.getData("KEY_IDENTITY_NO"));
            higher_et.setText(sessionManager.getData("KEY_QUALIFICATION"));
            stream_et.setText(sessionManager.getData("KEY_SUBJECT_STREAM"));
            speci_et.setText(sessionManager.getData("KEY_SPECILIZATION"));
            // The saved status is matched against each radio button's visible text, ignoring case,
            // so the stored string must equal a label for any button to be checked.
            if (!employ.equalsIgnoreCase("")){
                if (employ.equalsIgnoreCase(employ_rb.getText().toString())){
                    employ_rb.setChecked(true);
                }
                if (employ.equalsIgnoreCase(unemploy_rb.getText().toString())){
                    unemploy_rb.setChecked(true);
                }   if (employ.equalsIgnoreCase(student_rb.getText().toString())){
                    student_rb.setChecked(true);
                }
            }
            if (!Utility.isNullOrBlank(jobType)){
                // The stored value has the comma-joined form built by isValid. For example, "A,B,"
                // splits into ["A","B"], because split drops the trailing empty piece, and each
                // piece checks the box whose text equals it exactly.
                String data[] =jobType.split(",");
                for (int i = 0; i < data.length ; i++) {
                    String s =data[i];
                    if (s.equals(private_cb.getText().toString())){
                        private_cb.setChecked(true);
                    }if (s.equals(gov_cb.getText().toString())){
                        gov_cb.setChecked(true);
                    }if (s.equals(other_cb.getText().toString())){
                        other_cb.setChecked(true);
                    }
                }
                // A second pass compares the whole stored string to each label while ignoring
                // case, so a single value whose case differs from its label still checks that box.
                if (!jobType.equalsIgnoreCase("")){
                    if (jobType.equalsIgnoreCase(gov_cb.getText().toString())){
                        gov_cb.setChecked(true);
                    }if (jobType.equalsIgnoreCase(private_cb.getText().toString())){
                        private_cb.setChecked(true);
                    }
                    if (jobType.equalsIgnoreCase(other_cb.getText().toString())){
                        other_cb.setChecked(true);
                    }
                }

            }
        }
    }

    private void initXml() {
        ctx =this;
        // getStringExtra returns null when the launching intent carries no "type" extra.
        type = getIntent().getStringExtra("type");
        higher_et = findViewById(R.id.et_edu_higher);
        stream_et = findViewById(R.id.et_edu_stream);
        speci_et = findViewById(R.id.et_edu_speci);
        identitytype_et = findViewById(R.id.et_edu_identitytype);
        identityno_et = findViewById(R.id.et_edu_identityno);
        employ_rb = findViewById(R.id.rb_edu_employ);
        unemploy_rb = findViewById(R.id.rb_edu_unemploy);
        current_status_rb =findViewById(R.id.rg_radiogroup);
        student_rb = findViewById(R.id.rb_edu_student);
        save_bt = findViewById(R.id.bt_edu_save);
        gov_cb = findViewById(R.id.cb_edu_gov);
        private_cb = findViewById(R.id.cb_edu_private);
        other_cb = findViewById(R.id.cb_edu_entrance);
        sessionManager = new SessionManager(ctx);
        // These four fields are made non-focusable so that a tap fires onClick and opens a picker
        // instead of the keyboard. The identity number field stays typeable.
        higher_et.setFocusable(false);
        stream_et.setFocusable(false);
        speci_et.setFocusable(false);
        identitytype_et.setFocusable(false);
        higher_et.setOnClickListener(this);
        stream_et.setOnClickListener(this);
        identitytype_et.setOnClickListener(this);
        speci_et.setOnClickListener(this);
        save_bt.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Picking a new qualification first empties the stream and specialization text and
            // drops both fetched lists, so options from an earlier choice are not offered again.
            case R.id.et_edu_higher:
                clearStreamFields();
                myDialog(higher_et, highestQuali);
                break;

            case R.id.et_edu_stream:
                // A new stream choice invalidates any earlier specialization, so the
                // specialization is cleared before the picker opens.
                speci_et.setText("");
                // While quali_list is null, reading its length throws; the catch logs it and no
                // dialog opens. An empty list also opens nothing.
                try {
                    if (quali_list.length>0)
                        myDialog(stream_et, quali_list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.bt_edu_save:
                submit();
                break;

            case R.id.et_edu_identitytype:
                myDialog(identitytype_et, IDOptions);
                break;

            case R.id.et_edu_speci:
                try {
                    if (subject_list.length>0)
                        myDialog(speci_et, subject_list);
                } catch (Exception e) {
                    // When subject_list is still null, the field becomes focusable and clickable
                    // so the user can type a specialization by hand instead of picking one.
                    e.printStackTrace();
                    speci_et.setFocusable(true);
                    speci_et.setFocusableInTouchMode(true);/// user touches widget on phone with touch screen
                    speci_et.setClickable(true);
                }
                break;

        }
    }

    /**
     * Checks the fields in a fixed order, shows a dialog for the first problem found and returns
     * false. The job-type step also stores the joined checkbox labels in job_type for submit.
     */
    private boolean isValid() {
        if (TextUtils.isEmpty(higher_et.getEditableText().toString())) {
            Utility.showDialog("Please select in education qualification!", false, false, ctx);
            return false;
        }
       else if (current_status_rb.getCheckedRadioButtonId() == View.NO_ID) {
            Utility.showDialog("Please select your current employment status",false,false,ctx);
            return false;
       }
        else if (TextUtils.isEmpty(identitytype_et.getEditableText().toString())) {
            Utility.showDialog("Please select in Identity Proof!", false, false, ctx);
            return false;
        }

        else if (TextUtils.isEmpty(identityno_et.getEditableText().toString())) {
            Utility.showDialog("Please write in Identity Number!", false, false, ctx);
            return false;
        }

        // Each checked box appends its label plus a comma, so two checked boxes give "A,B,".
        StringBuilder builder =new StringBuilder();
        if (gov_cb.isChecked()){
            builder.append(gov_cb.getText().toString()+",");
        }
        if (private_cb.isChecked()){
            builder.append(private_cb.getText().toString()+",");
        }
        if (other_cb.isChecked()){
            builder.append(other_cb.getText().toString()+",");
        }
        job_type = builder.toString();
        // With nothing checked the string is empty and fails this test. A single checked label
        // passes when the label plus its comma reaches three characters.
        if (builder.toString().length()<3){
            Utility.showDialog("Please select your job type", false, false, ctx);
            return false;
        }
       // Stream and specialization are required only while visible. The qualification pick hides
       // both for "10th" and "Others", and hides only the specialization for "12th".
       if (stream_et.getVisibility() == View.VISIBLE) {
            if (stream_et.getText().toString().equals("")) {
                Utility.showDialog("Please select Subject Stream", false, false, ctx);
                return false;
            }
        }
       if (speci_et.getVisibility() == View.VISIBLE){
            if (speci_et.getText().toString().equals("")){
                Utility.showDialog("Please Fill Specification",false,false,ctx);
                return  false;
            }
        }
        return true;
    }
    /**
     * The request is built only after isValid passes, because isValid is what sets job_type.
     */
    private void submit()
    {
        JSONObject object = new JSONObject();
        if (isValid())
        {
            try {
                object.put("mode", "0");
                object.put("user_id", sessionManager.getData("id"));
                object.put("qualification", higher_et.getEditableText().toString());
                object.put("subject_stream", stream_et.getEditableText().toString());
                object.put("specializations", speci_et.getEditableText().toString());
                object.put("identity", identitytype_et.getEditableText().toString());
                object.put("id_number", identityno_et.getEditableText().toString());
                // The status sent is the text of whichever radio button in the group is checked;
                // isValid has already required that one is.
                object.put("current_status", ((RadioButton)findViewById(current_status_rb.getCheckedRadioButtonId())).getText());
                object.put("type_of_job", job_type);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSONException while building is only logged, so the request is still sent with
            // whatever keys were put before the failure.
            submitData(object);
        }

    }
    /**
     * Nulling the lists makes the stream and specialization pickers wait for fresh server replies.
     */
    private void clearStreamFields() {
        speci_et.setText("");
        stream_et.setText("");
        quali_list = null;
        subject_list = null;
    }

    /**
     * Shows array as a tappable list and writes the chosen entry into edt, then uses edt to pick
     * the follow-up. A qualification pick sets field visibility and fetches streams, a stream pick
     * fetches specializations, and an identity pick reconfigures the number field. The checks use
     * ==, so they rely on onClick passing these same view objects.
     */
    void myDialog(final EditText edt, final String[] array) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setItems(array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                edt.setText(array[which]);
               if (edt == higher_et) {
                    switch (array[which]) {
                        case "10th":
                            // For "10th", the fields are shown and then both hidden at once, so
                            // neither stays visible and no request is sent.
                            hideStreamFields(false);
                            stream_et.setVisibility(View.GONE);
                            speci_et.setVisibility(View.GONE);
                            break;
                        case "12th":
                            stream_et.setVisibility(View.VISIBLE);
                            speci_et.setVisibility(View.GONE);
                            // For "12th", only the stream field is shown, and its streams are
                            // fetched with mode "0".
                            callApi(getObject("12th", "0"), "0"); // 12th
                            break;
                        case "Diploma":
                        case "Graduate":
                        case "Post Graduate":
                            hideStreamFields(false);
                            // These three show both fields and fetch streams, sending the chosen
                            // label as the qualification.
                            callApi(getObject(array[which], "0"), "0");// Diploma, Graduate, Post Graduate
                            break;

                       // For "Others", both fields are hidden and nothing is fetched, so both
                       // lists stay null from clearStreamFields.
                       case "Others":
                            hideStreamFields(true);
                           break;
                    }
                }
                if (edt == stream_et) {
                   if (!array[which].equals("Others")) {
                       if (higher_et.getText().toString().equals("12th")) {
                           speci_et.setVisibility(View.GONE);
                       }
                       // The subject is read from quali_list at the tapped index. It equals
                       // array[which] because onClick passes quali_list as the array.
                       callApi(getObject(quali_list[which],"1"),"1");
                   } else {
                       // Choosing "Others" as the stream skips the fetch and shows the
                       // specialization field. subject_list is left as it was.
                       speci_et.setVisibility(View.VISIBLE);
                       speci_et.setEnabled(true);
                   }
                }
                if (edt == identitytype_et) {
                    // Switching the identity type clears any number typed for the previous type
                    // and makes the field editable.
                    identityno_et.setText("");
                    identityno_et.setFocusable(true);
                    identityno_et.setFocusableInTouchMode(true);/// user touches widget on phone with touch screen
                    identityno_et.setClickable(true);


                    // Each type sets a maximum length and keyboard: 12 digits for Aadhaar Card, 16
                    // text characters for Driving License, 10 for Voter ID and PanCard, and 8 for
                    // Passport. setFilters replaces the whole filter list, so only the latest
                    // limit applies.
                    switch (array[which]) {
                        case "Aadhaar Card":
                            identityno_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                            identityno_et.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                        case "Driving License":
                            identityno_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                            identityno_et.setInputType(InputType.TYPE_CLASS_TEXT);
                            break;
                        case "Voter ID":
                        case "PanCard":
                            identityno_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                            identityno_et.setInputType(InputType.TYPE_CLASS_TEXT);
                            break;
                        case "Passport":
                            identityno_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                            identityno_et.setInputType(InputType.TYPE_CLASS_TEXT);
                            break;
                    }
                }
            }
        });

        builder.show();
    }

    /**
     * A true flag hides the stream and specialization fields, and false shows them.
     */
    private void hideStreamFields(boolean hide) {
        if (hide) {
            stream_et.setVisibility(View.GONE);
            speci_et.setVisibility(View.GONE);
        } else {
            stream_et.setVisibility(View.VISIBLE);
            speci_et.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the stream request body. Mode "0" puts the name under "qualification" and any other
     * mode puts it under "subject", so getObject("12th","0") gives
     * {"mode":"0","qualification":"12th"}.
     */
    private JSONObject getObject(String name, String mode) {
        JSONObject object = new JSONObject();
        try {
            object.put("mode", mode);
            if (mode.equals("0"))
                object.put("qualification", name);
            else
                object.put("subject", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Posts the request to the stream endpoint while a loader shows. A 200 reply's "data" strings
     * become quali_list for mode "0" or subject_list otherwise. The loader is hidden first on both
     * the response and error paths.
     */
    private void callApi(JSONObject request, final String mode) {
        Utility.showLoader(ctx);
        AndroidNetworking.post(WebApi.URL_STREM)
                .addJSONObjectBody(request) // posting json
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utility.hideLoader();
                        try {
                            JSONObject info = response.getJSONObject("info");
                            // "data" is read before the status check, so a response without a data
                            // array lands in the catch even when the status is not 200; the catch
                            // reports it too.
                            JSONArray data = response.getJSONArray("data");
                            // A status other than 200 leaves the existing list untouched.
                            if (info.getInt("status") == 200) {
                                if (mode.equals("0")) {
                                    quali_list = new String[data.length()];
                                    for (int i = 0; i < data.length(); i++) {
                                        quali_list[i] = data.getString(i);
                                    }
                                } else {
                                    subject_list = new String[data.length()];
                                    for (int i = 0; i < data.length(); i++) {
                                        subject_list[i] = data.getString(i);
                                    }
                                }
                            } else {
                                Utility.toastView(ctx.getString(R.string.something), ctx);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utility.toastView(ctx.getString(R.string.something), ctx);
                            // When the reply cannot be parsed, the specialization field becomes
                            // editable so it can be typed by hand.
                            speci_et.setFocusable(true);
                            speci_et.setFocusableInTouchMode(true);/// user touches widget on phone with touch screen
                            speci_et.setClickable(true);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Utility.hideLoader();
                        Utility.toastView(ctx.getString(R.string.something), ctx);
                    }
                });
    }
    /**
     * Sends the profile update. On a 200 status it stores the reply in the session through
     * Response.setResponse before reading KEY_CURRENT_STATUS, so routing uses the values just
     * stored.
     */
    private void submitData(JSONObject jsonObject) {
        Utility.showLoader(ctx);
        AndroidNetworking.post(WebApi.URL_UPDATE_PROFILE)
                .addJSONObjectBody(jsonObject) // posting json
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utility.hideLoader();
                        try {
                            JSONObject info = response.getJSONObject("info");
                            // "data.mobile" is required just to get past the parse. If it is
                            // missing, the catch reports an error.
                            JSONObject data =response.getJSONObject("data");
                            String mobile =data.getString("mobile");
                            if (info.getInt("status") == 200) {
                                Response.setResponse(response,sessionManager);
                                String currentStatus =sessionManager.getData("KEY_CURRENT_STATUS");
                                // In "new" mode, an "Employed" user whose work-experience flag is
                                // unset goes to WorkExperienceActivity while this screen stays
                                // open. Every other user clears the task and opens MainActivity.
                                // Any type other than "new" just closes this screen.
                                if (type.equals("new")){
                                    if (currentStatus.equals("Employed")) {
                                        if (!sessionManager.getWorkExp()){
                                            startActivity(new Intent(ctx, WorkExperienceActivity.class).putExtra("type", "new"));
                                        }else {
                                            finishAffinity();
                                            startActivity(new Intent(ctx, MainActivity.class));
                                        }
                                    }else {
                                        finishAffinity();
                                        startActivity(new Intent(ctx, MainActivity.class));
                                    }
                                }else {
                                    finish();
                                }
                            } else { Utility.toastView(ctx.getString(R.string.something), ctx); }
                        } catch (JSONException e) { e.printStackTrace(); Utility.toastView(ctx.getString(R.string.something), ctx); }
                    }
                    @Override
                    public void onError(ANError error) {
                        Utility.hideLoader();
                        Utility.toastView(ctx.getString(R.string.something), ctx);
                    }
                });
    }

}
