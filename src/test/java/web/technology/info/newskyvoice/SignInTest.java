/*
 * JUnit tests, run under Robolectric against the HTTP server that WithBackend starts, of the
 * mobile-number sign-in. They cover entering a number on LoginActivity, getting a four-digit code,
 * checking it on VerifyActivity, resending it, filling it from an incoming SMS, and where
 * LoginActivity sends a user who is already signed in. The helpers either drive the screens by
 * filling fields and clicking buttons, or post user_login requests straight to the server to put
 * it in the state a screen expects. Results are then read back from the server's stored code,
 * request counters and last request bodies. Every test shares one static server, so each uses its
 * own mobile number and compares counters with values read at its start rather than with zero.
 */
package web.technology.info.newskyvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import web.technology.info.newskyvoice.activity.AddressActivity;
import web.technology.info.newskyvoice.activity.LoginActivity;
import web.technology.info.newskyvoice.activity.MainActivity;
import web.technology.info.newskyvoice.activity.ProfileActivity;
import web.technology.info.newskyvoice.activity.VerifyActivity;
import web.technology.info.newskyvoice.notifications.MyFirebaseMessagingService;
import web.technology.info.newskyvoice.util.SessionManager;
import web.technology.info.newskyvoice.views.ViewProgressBar;

public class SignInTest extends WithBackend {

    /**
     * Opens the sign-in screen, types the number and taps the send button; the caller then awaits
     * the request or the screen change that follows.
     */
    private LoginActivity login(String mobile) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.edt_mobile)).setText(mobile);
        activity.findViewById(R.id.btn_send_otp).performClick();
        return activity;
    }

    /**
     * Prepares a verify screen without going through LoginActivity. The push service first gets
     * the token "token-" plus the number. A mode 0 user_login post then makes the server create
     * the user if needed and store a fresh code. Only after that is VerifyActivity opened with the
     * number as its "mobile" extra.
     */
    private VerifyActivity verifyScreen(String mobile) throws Exception {
        // The token has to exist before the code is entered, since theServersCodeSignsANewUserIn
        // expects it in the verify request's fire_base_id.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-" + mobile);
        post("user_login", new JSONObject().put("mode", "0").put("mobile", mobile));
        return Robolectric.buildActivity(VerifyActivity.class,
                new Intent().putExtra("mobile", mobile)).setup().get();
    }

    /**
     * Types the code into the field and taps verify; any check or request happens only after the
     * click.
     */
    private static void enterCode(VerifyActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.edtMobileOtp)).setText(code);
        activity.findViewById(R.id.btnVerifyOtp).performClick();
    }

    @Test
    public void aTenDigitNumberGetsACodeAndOpensVerify() {
        login("9000000001");
        Intent next = awaitStarted();
        assertEquals(VerifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9000000001", next.getStringExtra("mobile"));
        // The server draws each code as 1000 plus a random number below 9000, so 1000 to 9999,
        // which is always four digits.
        assertTrue(server.codeFor("9000000001").matches("\\d{4}"));
    }

    @Test
    public void aNineDigitNumberIsRefused() {
        // The counter is read first because the shared server keeps counting across tests;
        // matching this value afterwards shows that refusing "900000000" posted nothing.
        int posted = server.count("user_login");
        login("900000000");
        assertEquals("Please enter a valid mobile number.", dialogText());
        assertEquals(posted, server.count("user_login"));
    }

    @Test
    public void theServersCodeSignsANewUserIn() throws Exception {
        VerifyActivity activity = verifyScreen("9000000002");
        enterCode(activity, server.codeFor("9000000002"));

        Intent next = awaitStarted();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("new", next.getStringExtra("type"));
        SessionManager session = new SessionManager(activity);
        assertTrue(session.isLoggedIn());
        assertEquals("9000000002", session.getData(SessionManager.KEY_MOBILE_NO));
        // lastBody holds the most recent user_login body, which is the app's verify request here,
        // not the mode 0 post made by verifyScreen.
        assertEquals("token-9000000002", server.lastBody("user_login").getString("fire_base_id"));
    }

    @Test
    public void aCodeEnteredBeforeAnyPushTokenStillSignsIn() throws Exception {
        // Does what verifyScreen does but skips onNewToken, so the app has no push token when the
        // code is checked; the test still expects the profile screen.
        post("user_login", new JSONObject().put("mode", "0").put("mobile", "9000000007"));
        VerifyActivity activity = Robolectric.buildActivity(VerifyActivity.class,
                new Intent().putExtra("mobile", "9000000007")).setup().get();
        enterCode(activity, server.codeFor("9000000007"));
        assertEquals(ProfileActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void eachLoaderDismissesItsOwnDialog() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ViewProgressBar first = ViewProgressBar.getInstance(activity);
        // Shows a dialog through the first loader and then requests a second loader. Dismissing
        // through the first one must still close the dialog it showed.
        first.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        ViewProgressBar.getInstance(activity);
        first.dismiss();
        assertFalse(shown.isShowing());
    }

    @Test
    public void aWrongCodeIsRefusedAndTheScreenStays() throws Exception {
        VerifyActivity activity = verifyScreen("9000000003");
        String code = server.codeFor("9000000003");
        // Either choice differs from the real code: if the server's code is "1111" the test enters
        // "2222", otherwise "1111", so the entered code is always wrong.
        enterCode(activity, code.equals("1111") ? "2222" : "1111");

        await(() -> "Wrong OTP , Please enter correct OTP".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity gives null when nothing was started, so the refused code must not
        // have moved the app to another screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyOrShortCodeIsNotSent() throws Exception {
        VerifyActivity activity = verifyScreen("9000000004");
        int posted = server.count("user_login");
        // Both inputs are refused on the device: empty text gives "Please Enter OTP" and three
        // digits give "Please Enter Valid OTP". The user_login count stays at the value read
        // before.
        enterCode(activity, "");
        assertEquals("Please Enter OTP", dialogText());
        enterCode(activity, "123");
        assertEquals("Please Enter Valid OTP", dialogText());
        assertEquals(posted, server.count("user_login"));
    }

    @Test
    public void resendMakesANewCodeAndTheOldOneStopsWorking() throws Exception {
        VerifyActivity activity = verifyScreen("9000000005");
        String old = server.codeFor("9000000005");
        // Resending must replace the stored code. The old code, read before the tap, is then
        // expected to get the wrong-code toast.
        activity.findViewById(R.id.tvResentOtp).performClick();
        await(() -> "Successfully sent".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(old, server.codeFor("9000000005"));

        enterCode(activity, old);
        await(() -> "Wrong OTP , Please enter correct OTP".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anSmsWithTheCodeFillsTheField() throws Exception {
        VerifyActivity activity = verifyScreen("9000000006");
        // Builds the broadcast the system sends for an incoming text, with the PDUs under "pdus";
        // a single PDU carries the whole message here.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliverPdu("5551234", "Your SkyVoice OTP is 4821")});
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // sendBroadcast only queues delivery on the main looper; idling it runs the app's receiver
        // before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4821", ((EditText) activity.findViewById(R.id.edtMobileOtp)).getText().toString());
    }

    @Test
    public void startRoutesALoggedInUserToTheFirstUnfinishedStep() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // The session is logged in and has father name, qualification and status but no PIN, so
        // LoginActivity is expected to open AddressActivity. Once the PIN is set, a fresh
        // LoginActivity is expected to open MainActivity.
        session.createLoginSession();
        session.setData(SessionManager.KEY_FATHER_NAME, "Ram");
        session.setData(SessionManager.KEY_QUALIFICATION, "Graduate");
        session.setData(SessionManager.KEY_EDU_CURRENT_STATUS, "Student");
        Robolectric.setupActivity(LoginActivity.class);
        assertEquals(AddressActivity.class.getName(), awaitStarted().getComponent().getClassName());

        session.setData(SessionManager.KEY_PIN, "110001");
        Robolectric.setupActivity(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    /** A GSM SMS-DELIVER PDU with a 7-bit text, as a phone receives it. */
    private static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                 // no SMSC address
        pdu.write(0x04);                 // SMS-DELIVER
        // The address length counts digits, not octets, so "5551234" gives 7.
        pdu.write(sender.length());
        pdu.write(0x81);                 // unknown type, ISDN numbering
        // Digits are packed two per octet; an odd count is padded with F so the last pair is
        // complete.
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written low digit first: "5551234F" gives pairs 55, 51, 23 and 4F,
            // written as 0x55, 0x15, 0x32 and 0xF4.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);                 // protocol id
        pdu.write(0x00);                 // GSM 7-bit alphabet
        pdu.write(new byte[]{0x62, 0x21, 0x21, 0x00, 0x00, 0x00, 0x00}, 0, 7); // time stamp
        // For the 7-bit alphabet the length counts characters (septets), not octets: the test's
        // 25-character text gives 25.
        pdu.write(text.length());
        int bits = 0;
        int buffer = 0;
        for (char c : text.toCharArray()) {   // ASCII letters, digits and spaces are the same in GSM 7-bit
            // Each character's 7 bits go above the bits still pending in buffer. Whole octets are
            // flushed from the low end, so the first octet holds all of the first character plus
            // the lowest bit of the second.
            buffer |= c << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(buffer & 0xFF);
                buffer >>= 8;
                bits -= 8;
            }
        }
        // Leftover bits form a last, partly filled octet: 25 characters make 175 bits, so the loop
        // writes 21 octets and the remaining 7 bits give a 22nd.
        if (bits > 0) {
            pdu.write(buffer & 0xFF);
        }
        return pdu.toByteArray();
    }
}
