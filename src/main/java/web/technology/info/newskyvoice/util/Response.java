/*
 * Static converters from server JSON into app state. setResponse copies a profile object into a
 * SessionManager, and getchatList builds a list of the Chat type that AdapterChat displays. Both
 * print a JSONException instead of throwing it, so callers get no signal that parsing stopped. The
 * static import brings SessionManager's key constants in unqualified.
 */
package web.technology.info.newskyvoice.util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static web.technology.info.newskyvoice.util.SessionManager.*;

public class Response {

    /**
     * Copies the profile from the "data" object into the session. getString throws on the first
     * missing key, and then nothing at all is saved.
     */
    public static void setResponse(JSONObject jsonObject, SessionManager session) {
        try {
            // Expects {"data": {...}}; a missing or non-object "data" throws before any field is
            // read.
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            String id_str = jsonObject1.getString("user_id");
            String name_str = jsonObject1.getString("name");
            String gender_str = jsonObject1.getString("gender");
            String email_str = jsonObject1.getString("email_id");
            String fname_str = jsonObject1.getString("father_name");
            String dob_str = jsonObject1.getString("dob");
            String marital_str = jsonObject1.getString("marital_status");
            String mobile_str = jsonObject1.getString("mobile");
            String job_count_str = jsonObject1.getString("job_count");
            String state_str = jsonObject1.getString("state");
            String city_str = jsonObject1.getString("city");
            String address_str = jsonObject1.getString("address");
            // The "p_address" value is what ends up under KEY_PIN.
            String pin_str = jsonObject1.getString("p_address");
            String qualification_str = jsonObject1.getString("qualification");
            String subject_str = jsonObject1.getString("subject_stream");
            String specialization_str = jsonObject1.getString("specializations");
            // These three values are thrown away, but since getString throws on a missing key, a
            // response lacking any of them still saves nothing.
            jsonObject1.getString("graduation");
            jsonObject1.getString("post_graduation");
            jsonObject1.getString("other_degree");
            String job_type_str = jsonObject1.getString("type_of_job");
            String identity_str = jsonObject1.getString("identity");
            String id_number_str = jsonObject1.getString("id_number");
            String current_status_str = jsonObject1.getString("current_status");
            String ref_code_str = jsonObject1.getString("refer_code");
            String pay_status_str = jsonObject1.getString("payment_status");
            String status_str = jsonObject1.getString("status");
            String end_date_str = jsonObject1.getString("end_date");


            // Writes start only after every read has passed; each setData commits on its own, so
            // this is 25 separate synchronous writes.
            session.setData(KEY_ID, id_str);
            session.setData(SessionManager.KEY_REF_CODE, ref_code_str);
            session.setData(SessionManager.KEY_PAY_STATUS, pay_status_str);
            session.setData(SessionManager.KEY_STATUS, status_str);
            session.setData(KEY_END_DATE, end_date_str);
            session.setData(KEY_DISPLAY_NAME, name_str);
            session.setData(KEY_FATHER_NAME, fname_str);
            session.setData(KEY_DOB, dob_str);
            session.setData(KEY_MOBILE_NO, mobile_str);
            session.setData(KEY_EMAIL_ID, email_str);
            session.setData(KEY_MARITAL, marital_str);
            session.setData(KEY_GENDER, gender_str);
            session.setData(KEY_IDENTITY, identity_str);
            session.setData(KEY_IDENTITY_NO, id_number_str);
            // Education details are reset to an empty string on every call, whatever the response
            // holds.
            session.setData(KEY_EDUCATION_DETAILS, "");
            session.setData(KEY_QUALIFICATION, qualification_str);
            session.setData(KEY_SUBJECT_STREAM, subject_str);
            session.setData(KEY_EDU_CURRENT_STATUS, current_status_str);
            session.setData(KEY_WORK_JOB_TYPE, job_type_str);
            session.setData(KEY_SPECILIZATION, specialization_str);
            session.setData(KEY_JOB_COUNT, job_count_str);
            session.setData(KEY_ADDRESS, address_str);
            session.setData(KEY_CITY, city_str);
            session.setData(KEY_STATE, state_str);
            session.setData(KEY_PIN, pin_str);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Reads {"data": [{"user_id", "message", "type"}, ...]} in order; on the first bad item it
     * stops and returns what was built, so if the third item lacks "message" the list holds two
     * entries. A missing "data" gives an empty list, never null.
     */
    public static ArrayList<Chat> getchatList(JSONObject j) {
        ArrayList<Chat> chat_list = new ArrayList<>();
        try {
            JSONArray ja = j.getJSONArray("data");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jsonObject = ja.getJSONObject(i);
                String id_str = jsonObject.getString("user_id");
                String message_str = jsonObject.getString("message");
                String type_str = jsonObject.getString("type");
                // Arguments go to the Chat constructor in the order user_id, message, type.
                chat_list.add(new Chat(id_str, message_str, type_str));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return chat_list;

    }

}
