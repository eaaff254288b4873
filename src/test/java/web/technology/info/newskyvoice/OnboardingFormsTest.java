/*
 * Walks through the onboarding forms against the test backend: profile, address, education, work
 * experience, the older education and work screens, and the date picker they share. Forms are
 * opened with a "type" extra of "new" or "update", filled through their views and pick-list
 * dialogs, and then submitted. Tests check that invalid input stops the post, that a valid submit
 * stores the expected fields on the server, and which screen comes next. A post count taken before
 * a rejected submit and compared after it shows that nothing reached the server.
 */
package web.technology.info.newskyvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import web.technology.info.newskyvoice.activity.AddressActivity;
import web.technology.info.newskyvoice.activity.EducationActivity;
import web.technology.info.newskyvoice.activity.MainActivity;
import web.technology.info.newskyvoice.activity.MyEducationActivity;
import web.technology.info.newskyvoice.activity.MyWorkExperienceActivity;
import web.technology.info.newskyvoice.activity.ProfileActivity;
import web.technology.info.newskyvoice.activity.WorkExperienceActivity;
import web.technology.info.newskyvoice.util.SessionManager;
import web.technology.info.newskyvoice.views.LazyDatePicker;

public class OnboardingFormsTest extends WithBackend {

    private static <T extends Activity> T open(Class<T> screen, String type) {
        // Every form reads the "type" extra; with "new" a save moves on to the next onboarding
        // step, and with "update" it closes the form, as the tests below expect.
        return Robolectric.buildActivity(screen, new Intent().putExtra("type", type)).setup().get();
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a field that opens a pick list and picks the entry with that label. */
    private static void pick(Activity activity, int field, String label) {
        activity.findViewById(field).performClick();
        // The list opens as the newest dialog, so it is read through ShadowDialog right after the
        // tap.
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = list.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Labels are matched through each item's toString, so they must equal the list text
            // exactly, case included.
            if (label.equals(items.getItem(i).toString())) {
                // performItemClick with the item's position and id runs the dialog's item listener
                // as a tap would.
                list.getListView().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(label + " is not in the list");
    }

    /** Waits until the loader that a request shows is gone again. */
    private static void awaitLoaded() {
        // After a pick that fetches data, the loader is the newest dialog; once it closes, the
        // response has been handled.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void enterDate(View picker, String digits) {
        // Setting the hidden field's text fires the picker's text watcher, which parses all eight
        // digits at once.
        type(picker, R.id.edit_lazy_date_picker_real, digits);
    }

    @Test
    public void newProfileReachesTheServerAndOpensAddress() throws Exception {
        SessionManager session = signIn("9100000001");
        ProfileActivity activity = open(ProfileActivity.class, "new");
        type(activity.getWindow().getDecorView(), R.id.edt_name, "Asha Rao");
        activity.findViewById(R.id.rb_profile_female).performClick();
        type(activity.getWindow().getDecorView(), R.id.edt_email, "not-an-email");
        pick(activity, R.id.edtMarital, "Single");
        type(activity.getWindow().getDecorView(), R.id.edtFatherName, "Ravi Rao");
        View picker = activity.findViewById(R.id.lazyDatePicker);
        // The date picker stays hidden until the date-of-birth field is tapped.
        assertEquals(View.GONE, picker.getVisibility());
        activity.findViewById(R.id.tv_profile_dob).performClick();
        assertEquals(View.VISIBLE, picker.getVisibility());
        // Day-first digits for 15 April 1990, which the server later stores as "1990-04-15".
        enterDate(picker, "15041990");

        int posted = server.count("user_profile");
        activity.findViewById(R.id.btn_submit).performClick();
        // The malformed email is caught before posting, as the unchanged user_profile count shows.
        assertEquals("Please enter a valid email id.", dialogText());
        assertEquals(posted, server.count("user_profile"));

        type(activity.getWindow().getDecorView(), R.id.edt_email, "asha@example.com");
        activity.findViewById(R.id.btn_submit).performClick();
        Intent next = awaitStarted();
        assertEquals(AddressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("new", next.getStringExtra("type"));
        JSONObject profile = server.profile(session.getData(SessionManager.KEY_ID));
        assertEquals("Asha Rao", profile.getString("name"));
        assertEquals("Female", profile.getString("gender"));
        assertEquals("asha@example.com", profile.getString("email_id"));
        assertEquals("Single", profile.getString("marital_status"));
        assertEquals("Ravi Rao", profile.getString("father_name"));
        assertEquals("1990-04-15", profile.getString("dob"));
        // The mobile number comes from the signed-in session, not from a field on this form.
        assertEquals("9100000001", server.lastBody("user_profile").getString("mobile"));
        // After saving, the father's name is also cached in the session.
        assertEquals("Ravi Rao", session.getData(SessionManager.KEY_FATHER_NAME));
    }

    @Test
    public void profileUpdateIsFilledFromTheSessionAndCloses() throws Exception {
        SessionManager session = signIn("9100000002");
        session.setData(SessionManager.KEY_DISPLAY_NAME, "Asha Rao");
        session.setData(SessionManager.KEY_DOB, "1990-04-15");
        session.setData(SessionManager.KEY_GENDER, "Female");
        session.setData(SessionManager.KEY_MARITAL, "Single");
        session.setData(SessionManager.KEY_FATHER_NAME, "Ravi Rao");
        session.setData(SessionManager.KEY_EMAIL_ID, "asha@example.com");
        ProfileActivity activity = open(ProfileActivity.class, "update");

        assertEquals("Asha Rao", text(activity, R.id.edt_name));
        // The stored "1990-04-15" is shown day first, followed by the Edit label.
        assertEquals("15-04-1990       Edit", text(activity, R.id.tv_profile_dob));
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_profile_female)).isChecked());
        // Submitting without edits sends the session values again and closes the form.
        activity.findViewById(R.id.btn_submit).performClick();
        await(activity::isFinishing);
        assertEquals("1990-04-15", server.profile(session.getData(SessionManager.KEY_ID)).getString("dob"));
    }

    @Test
    public void datePickerGivesWholeDatesWithinItsBounds() {
        ProfileActivity activity = open(ProfileActivity.class, "new");
        // A picker built in code, outside any layout, keeps the default attributes until
        // setDateFormat switches it to day first.
        LazyDatePicker picker = new LazyDatePicker(activity);
        picker.setDateFormat(LazyDatePicker.DateFormat.DD_MM_YYYY);
        // The bounds are 1 January 1980 and 31 December 2020, and parseInput accepts both ends.
        picker.setMinDate(LazyDatePicker.stringToDate("01-01-1980", "dd-MM-yyyy"));
        picker.setMaxDate(LazyDatePicker.stringToDate("31-12-2020", "dd-MM-yyyy"));
        List<Date> picked = new ArrayList<>();
        picker.setOnDatePickListener(picked::add);

        // Seven digits fail the eight-digit check, so getDate stays null.
        enterDate(picker, "1504199");
        assertNull(picker.getDate());
        enterDate(picker, "15041990");
        assertEquals("15-04-1990", LazyDatePicker.dateToString(picker.getDate(), "dd-MM-yyyy"));
        // The first valid date fires the listener once.
        assertEquals(1, picked.size());
        assertEquals(picker.getDate(), picked.get(0));

        // 31 December 1979 falls before the minimum and 1 January 2021 falls after the maximum, so
        // both give null.
        enterDate(picker, "31121979");
        assertNull(picker.getDate());
        enterDate(picker, "01012021");
        assertNull(picker.getDate());
        // 31 February is rejected by the strict parse.
        enterDate(picker, "31021990");
        assertNull(picker.getDate());
        // Still one, because update never calls the listener when the date becomes null.
        assertEquals(1, picked.size());
        // With the day first, "12-31-2010" has month 31, which strict parsing refuses.
        assertNull(LazyDatePicker.stringToDate("12-31-2010", "dd-MM-yyyy"));
    }

    @Test
    public void addressReachesTheServerAndOpensEducation() throws Exception {
        SessionManager session = signIn("9100000003");
        AddressActivity activity = open(AddressActivity.class, "new");
        View form = activity.getWindow().getDecorView();
        type(form, R.id.edtAddress, "12 MG Road");
        pick(activity, R.id.edtState, "Karnataka");
        type(form, R.id.edtCity, "Bengaluru");

        int posted = server.count("user_profile");
        activity.findViewById(R.id.btnSaveLocation).performClick();
        // Address, state and city are filled in, so the missing pincode is the field that blocks
        // the save.
        assertEquals("Please enter in Pincode!", dialogText());
        assertEquals(posted, server.count("user_profile"));

        type(form, R.id.edtPincode, "560001");
        activity.findViewById(R.id.btnSaveLocation).performClick();
        Intent next = awaitStarted();
        assertEquals(MyEducationActivity.class.getName(), next.getComponent().getClassName());
        JSONObject profile = server.profile(session.getData(SessionManager.KEY_ID));
        assertEquals("12 MG Road", profile.getString("address"));
        // The pincode is stored under the p_address key.
        assertEquals("560001", profile.getString("p_address"));
        assertEquals("Karnataka", profile.getString("state"));
        assertEquals("Bengaluru", profile.getString("city"));
    }

    private static MyEducationActivity educationUpToJobType(String mobile) throws Exception {
        signIn(mobile);
        MyEducationActivity activity = open(MyEducationActivity.class, "new");
        pick(activity, R.id.et_edu_higher, "Graduate");
        // Picking a qualification loads the stream list from the server behind a loader, so the
        // next pick waits for the loader to close; the stream pick does the same for the
        // specializations.
        awaitLoaded();
        pick(activity, R.id.et_edu_stream, "BE");
        awaitLoaded();
        pick(activity, R.id.et_edu_speci, "Mechanical");
        pick(activity, R.id.et_edu_identitytype, "Aadhaar Card");
        // Twelve digits, the most the identity-number field accepts once the Aadhaar card is
        // picked, as the next test checks.
        type(activity.getWindow().getDecorView(), R.id.et_edu_identityno, "123456789012");
        return activity;
    }

    @Test
    public void educationLoadsItsListsAndRoutesByStatus() throws Exception {
        MyEducationActivity activity = educationUpToJobType("9100000004");
        InputFilter.LengthFilter limit = (InputFilter.LengthFilter)
                ((EditText) activity.findViewById(R.id.et_edu_identityno)).getFilters()[0];
        // The length filter is the field's first filter, and it is set to 12 for this identity
        // type.
        assertEquals(12, limit.getMax());
        activity.findViewById(R.id.rb_edu_employ).performClick();

        int posted = server.count("user_profile");
        activity.findViewById(R.id.bt_edu_save).performClick();
        // An employed user with no job type ticked is stopped with this prompt.
        assertEquals("Please select your job type", dialogText());
        assertEquals(posted, server.count("user_profile"));

        activity.findViewById(R.id.cb_edu_private).performClick();
        activity.findViewById(R.id.bt_edu_save).performClick();
        // An employed user goes on to the work-experience form.
        assertEquals(WorkExperienceActivity.class.getName(), awaitStarted().getComponent().getClassName());
        JSONObject sent = server.lastBody("user_profile");
        assertEquals("Graduate", sent.getString("qualification"));
        assertEquals("BE", sent.getString("subject_stream"));
        assertEquals("Mechanical", sent.getString("specializations"));
        // Checked job types are sent with a trailing comma, so the single ticked type gives
        // "Private,".
        assertEquals("Private,", sent.getString("type_of_job"));

        MyEducationActivity student = educationUpToJobType("9100000005");
        student.findViewById(R.id.rb_edu_student).performClick();
        student.findViewById(R.id.cb_edu_gov).performClick();
        student.findViewById(R.id.bt_edu_save).performClick();
        // A student skips work experience and lands on the main screen.
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    private static void fillJob(View item, String company, String start, String end) {
        type(item, R.id.edtCompanyName, company);
        type(item, R.id.edtDesignation, "Engineer");
        type(item, R.id.edtCTC, "500000");
        // A null start leaves both dates empty, which makes the entry incomplete.
        if (start != null) {
            enterDate(item.findViewById(R.id.ldpStartDate), start);
            enterDate(item.findViewById(R.id.ldpEndDate), end);
        }
    }

    @Test
    public void workExperiencePostsEveryEntry() throws Exception {
        SessionManager session = signIn("9100000006");
        WorkExperienceActivity activity = open(WorkExperienceActivity.class, "new");
        // Add more appends a second entry form to the container.
        activity.findViewById(R.id.tvAddMoreWork).performClick();
        android.view.ViewGroup entries = activity.findViewById(R.id.llContainer);
        assertEquals(2, entries.getChildCount());
        fillJob(entries.getChildAt(0), "Acme", "01012015", "31122017");
        fillJob(entries.getChildAt(1), "Globex", null, null);

        int posted = server.count("job_experience");
        activity.findViewById(R.id.btn_submit).performClick();
        // The second entry has no dates, so the whole submit is rejected and no job_experience
        // post is made.
        assertEquals("Please Enter all field", dialogText());
        assertEquals(posted, server.count("job_experience"));

        // Refilling the second entry adds its dates; its other fields are set again to the same
        // values.
        fillJob(entries.getChildAt(1), "Globex", "01012018", "30062020");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        JSONArray jobs = server.jobs(session.getData(SessionManager.KEY_ID));
        assertEquals(2, jobs.length());
        assertEquals("Acme", jobs.getJSONObject(0).getString("company_name"));
        // Digits typed day first are stored as ISO dates, so "01012015" becomes "2015-01-01"; the
        // start date's key is state_date.
        assertEquals("2015-01-01", jobs.getJSONObject(0).getString("state_date"));
        assertEquals("2017-12-31", jobs.getJSONObject(0).getString("end_date"));
        assertEquals("2018-01-01", jobs.getJSONObject(1).getString("state_date"));
    }

    @Test
    public void skippingWorkExperienceMarksItDone() throws Exception {
        SessionManager session = signIn("9100000007");
        WorkExperienceActivity activity = open(WorkExperienceActivity.class, "new");
        // The work-experience flag starts false for a new user, and skipping sets it.
        assertFalse(session.getWorkExp());
        activity.findViewById(R.id.tv_work_skip).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertTrue(session.getWorkExp());
    }

    @Test
    public void theOlderTwinsPostToo() throws Exception {
        SessionManager session = signIn("9100000008");
        // EducationActivity and MyWorkExperienceActivity are older forms with other view ids whose
        // saves reach the same profile and job records.
        EducationActivity education = open(EducationActivity.class, "new");
        pick(education, R.id.edtHighestQuali, "Graduate");
        pick(education, R.id.edtStream, "BCom");
        pick(education, R.id.edtIdentityProof, "PanCard");
        type(education.getWindow().getDecorView(), R.id.edtIdentityNumber, "ABCDE1234F");
        education.findViewById(R.id.rb_edu_student).performClick();
        // A student with cb_edu_entrance ticked goes straight to the main screen.
        education.findViewById(R.id.cb_edu_entrance).performClick();
        education.findViewById(R.id.btnSave).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("BCom", server.profile(session.getData(SessionManager.KEY_ID)).getString("subject_stream"));

        MyWorkExperienceActivity work = open(MyWorkExperienceActivity.class, "new");
        android.view.ViewGroup entries = work.findViewById(R.id.llContainer);
        // One complete entry is enough for the older work form to post and move on.
        fillJob(entries.getChildAt(0), "Initech", "01012019", "31122019");
        work.findViewById(R.id.btn_submit).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertNotNull(server.jobs(session.getData(SessionManager.KEY_ID)).optJSONObject(0));
    }

    @Test
    public void theOlderEducationFormSavesTenthAndShowsTheStreamAgainAfterIt() throws Exception {
        SessionManager session = signIn("9100000009");
        EducationActivity education = open(EducationActivity.class, "new");
        pick(education, R.id.edtHighestQuali, "10th");
        // Picking 10th hides the stream field, and picking 12th after it brings back both stream
        // and specification.
        assertEquals(View.GONE, education.findViewById(R.id.edtStream).getVisibility());
        pick(education, R.id.edtHighestQuali, "12th");
        assertEquals(View.VISIBLE, education.findViewById(R.id.edtStream).getVisibility());
        assertEquals(View.VISIBLE, education.findViewById(R.id.edtSpecification).getVisibility());

        // The test goes back to 10th before saving, so stream and specification stay hidden and
        // the save succeeds without them.
        pick(education, R.id.edtHighestQuali, "10th");
        pick(education, R.id.edtIdentityProof, "Aadhaar Card");
        type(education.getWindow().getDecorView(), R.id.edtIdentityNumber, "123412341234");
        education.findViewById(R.id.rb_edu_unemploy).performClick();
        education.findViewById(R.id.cb_edu_gov).performClick();
        education.findViewById(R.id.btnSave).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("10th", server.profile(session.getData(SessionManager.KEY_ID)).getString("qualification"));
    }
}
