/*
 * Exercises the signed-in screens against the test backend: the home screen's fee and payment
 * step, the chat list and its polling timers, the drawer items and the screens they open, logout,
 * and push notifications. Most tests sign in through the shared signIn helper with a mobile number
 * of their own, then check both what the screen shows and what the server stored. Drawer picks
 * call onNavigationItemSelected directly, and started intents are read from Robolectric's
 * application shadow.
 */
package web.technology.info.newskyvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;
import java.util.List;
import java.util.Map;
import java.util.Set;

import web.technology.info.newskyvoice.activity.AboutUsActivity;
import web.technology.info.newskyvoice.activity.AddressActivity;
import web.technology.info.newskyvoice.activity.ChatActivity;
import web.technology.info.newskyvoice.activity.FeedbackActivity;
import web.technology.info.newskyvoice.activity.FollowUsActivity;
import web.technology.info.newskyvoice.activity.InviteActivity;
import web.technology.info.newskyvoice.activity.LoginActivity;
import web.technology.info.newskyvoice.activity.MainActivity;
import web.technology.info.newskyvoice.activity.MyEducationActivity;
import web.technology.info.newskyvoice.activity.ProfileActivity;
import web.technology.info.newskyvoice.fragment.ChatFragment;
import web.technology.info.newskyvoice.fragment.HomeFragment;
import web.technology.info.newskyvoice.notifications.MyFirebaseMessagingService;
import web.technology.info.newskyvoice.util.SessionManager;

public class MainScreenTest extends WithBackend {

    private static MainActivity openMain() {
        // setup() runs create, start and resume, so the fragment that was chosen can be checked as
        // soon as this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks a drawer item, as a tap on it does, and gives the intent the app then started. */
    private static Intent select(MainActivity activity, int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(item));
        // getNextStartedActivity removes the intent it returns, so a later call sees only later
        // starts; null means the item started nothing, as with logout's dialog.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen a drawer item leads to. */
    private static <T extends Activity> T openFromDrawer(int item, Class<T> screen) {
        Intent intent = select(openMain(), item);
        // Fails early if the drawer item leads somewhere else, then builds the screen from that
        // same intent so that it gets the intent's extras.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Fragment shown(MainActivity activity) {
        // In these tests the fragment in the main container is the home fee screen for an unpaid
        // user and the chat for a paid one.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_framelayout);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the chat list to hold the given number of rows and lays them out. */
    private static RecyclerView chatRows(View screen, int rows) {
        RecyclerView list = screen.findViewById(R.id.rv_chat_recyclerview);
        // Rows arrive from a network call, so the count is polled; waiting for an exact count also
        // keeps the check from passing on a partly loaded list.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // Without a measure and layout pass the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null; 1000 by 2000 pixels leaves room for the
        // few rows used here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** Asserts that a row shows the text on the user's side (or the counsellor's) only. */
    private static void assertRow(RecyclerView list, int position, String text, boolean fromUser) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The two ids swap with fromUser, so the same check covers both sides of the chat.
        TextView shown = row.findViewById(fromUser ? R.id.tv_chatview_usermsg : R.id.tv_chatview_docmsg);
        TextView other = row.findViewById(fromUser ? R.id.tv_chatview_docmsg : R.id.tv_chatview_usermsg);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(text, shown.getText().toString());
        assertEquals(View.GONE, other.getVisibility());
    }

    /** The chat as the server stores it. */
    private static JSONArray storedChat(String userId) throws Exception {
        // Mode "1" reads the user's stored chat, while mode "0" (as in chatWithCounsellor) stores
        // a message; the index checks rely on rows coming back in the order they were sent.
        return post("chating_details", new JSONObject().put("mode", "1").put("user_id", userId)).getJSONArray("data");
    }

    private static String chatWithCounsellor(String mobile) throws Exception {
        SessionManager session = signIn(mobile);
        // Pay status "1" makes the main screen open on the chat instead of the fee screen, which
        // the chat tests assert.
        session.setData(SessionManager.KEY_PAY_STATUS, "1");
        String userId = session.getData(SessionManager.KEY_ID);
        post("chating_details", new JSONObject().put("mode", "0").put("user_id", userId).put("message", "I need a job"));
        // After this the stored chat holds two rows, the user's message and then the counsellor's
        // reply, which the tests read as positions 0 and 1.
        server.reply(userId, "Hello from counsellor");
        return userId;
    }

    @Test
    public void anUnpaidUserSeesTheFeeAndOnlyAPaymentOpensTheChat() throws Exception {
        String userId = signIn("9200000001").getData(SessionManager.KEY_ID);
        MainActivity activity = openMain();
        assertTrue(shown(activity) instanceof HomeFragment);
        // The fee and the tax add up to the total shown: 296.61 + 53.39 = 350.
        assertEquals("₹ 296.61", text(activity, R.id.tvFee));
        assertEquals("₹ 53.39", text(activity, R.id.tvGST));
        assertEquals("₹ 350", text(activity, R.id.tvTotal));

        activity.findViewById(R.id.btnPayNow).performClick();
        // Until the terms checkbox is ticked, the pay button only shows this prompt.
        assertEquals("Please click on checkbox for accepting our terms and conditions.", dialogText());
        activity.findViewById(R.id.chkTnC).performClick();
        activity.findViewById(R.id.btnPayNow).performClick();
        // Under Robolectric the payment step reports "failed" in a toast and the stored status
        // stays "0", so only the success callback below marks the payment.
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
        assertEquals("0", server.profile(userId).getString("payment_status"));

        // The success callback is called directly with a payment id; it records the payment, sets
        // the status to "1", and restarts the main screen while finishing this one.
        activity.onPaymentSuccess("pay_1");
        Intent next = awaitStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        JSONObject payment = server.payments().stream()
                .filter(p -> userId.equals(p.optString("user_id"))).findFirst().get();
        assertEquals("pay_1", payment.getString("transaction_id"));
        assertEquals("1", server.profile(userId).getString("payment_status"));
        assertTrue(activity.isFinishing());

        // Building from the started intent shows the screen the user lands on after paying, which
        // is the chat.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(shown(reopened) instanceof ChatFragment);
    }

    @Test
    public void aPaidUserChatsWithTheCounsellor() throws Exception {
        String userId = chatWithCounsellor("9200000002");
        MainActivity activity = openMain();
        assertTrue(shown(activity) instanceof ChatFragment);
        // Two rows, in this order: the user's opening message and the counsellor's reply.
        RecyclerView list = chatRows(activity.findViewById(R.id.main_framelayout), 2);
        assertRow(list, 0, "I need a job", true);
        assertRow(list, 1, "Hello from counsellor", false);

        EditText field = activity.findViewById(R.id.et_chat_msg);
        field.setText("When can we talk?");
        activity.findViewById(R.id.iv_chat_send).performClick();
        // Waiting for the field to clear lets the send finish before the list and the server are
        // checked.
        await(() -> field.getText().length() == 0);
        assertRow(chatRows(activity.findViewById(R.id.main_framelayout), 3), 2, "When can we talk?", true);
        JSONObject sent = storedChat(userId).getJSONObject(2);
        assertEquals("When can we talk?", sent.getString("message"));
        // Type "1" marks the user's own messages, the same value Chat's received_from uses for
        // them.
        assertEquals("1", sent.getString("type"));

        activity.findViewById(R.id.iv_chat_send).performClick();   // the field is empty now
        Thread.sleep(300);   // time for a post to land; the chats' 10 s polls make server.count unfit here
        // Still three rows, because a send with an empty field stores nothing.
        assertEquals(3, storedChat(userId).length());
    }

    @Test
    public void theChatScreenShowsTheServersMessages() throws Exception {
        chatWithCounsellor("9200000003");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // The list is searched from the window's decor view, which holds the whole activity
        // layout.
        RecyclerView list = chatRows(activity.getWindow().getDecorView(), 2);
        assertRow(list, 0, "I need a job", true);
        assertRow(list, 1, "Hello from counsellor", false);
    }

    @Test
    public void leavingTheChatStopsItsPolling() throws Exception {
        chatWithCounsellor("9200000010");
        // Existing timer threads are recorded first, so that only the threads started by the two
        // screens below are counted.
        Set<Thread> before = timerThreads();
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class).setup();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Set<Thread> polling = timerThreads();
        polling.removeAll(before);
        // One polling timer per screen: one for the chat activity and one for the main screen's
        // chat fragment.
        assertEquals(2, polling.size());

        chat.pause().stop().destroy();
        main.pause().stop().destroy();
        // join waits up to 2 s per thread; a thread that is still alive afterwards means its timer
        // was not cancelled when the screen was destroyed.
        for (Thread timer : polling) {
            timer.join(2000);
            assertFalse(timer.isAlive());
        }
    }

    private static Set<Thread> timerThreads() {
        // java.util.Timer names its threads "Timer-" followed by a number by default, which is
        // what this filter matches.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void feedbackNeedsACommentAndReachesTheServer() throws Exception {
        String userId = signIn("9200000004").getData(SessionManager.KEY_ID);
        FeedbackActivity activity = openFromDrawer(R.id.nav_feedback, FeedbackActivity.class);
        ((EditText) activity.findViewById(R.id.edt_full_name)).setText("Asha Rao");
        ((EditText) activity.findViewById(R.id.edt_email_id)).setText("asha@example.com");
        activity.findViewById(R.id.btn_submit).performClick();
        // The name and email are filled in but the comments are empty, so submitting shows a
        // prompt and keeps the screen open.
        assertEquals("Please enter in comments!", dialogText());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.edt_comments)).setText("Very helpful");
        activity.findViewById(R.id.btn_submit).performClick();
        // A successful submit finishes the screen, so waiting for that also waits for the post.
        await(activity::isFinishing);
        List<JSONObject> stored = server.feedback().stream()
                .filter(f -> userId.equals(f.optString("user_id"))).collect(Collectors.toList());
        // Exactly one record for this user shows that the earlier, rejected submit posted nothing.
        assertEquals(1, stored.size());
        assertEquals("Asha Rao", stored.get(0).getString("name"));
        assertEquals("asha@example.com", stored.get(0).getString("email"));
        assertEquals("Very helpful", stored.get(0).getString("message"));
    }

    @Test
    public void inviteShowsTheReferCodeAndSharesItThroughWhatsApp() throws Exception {
        String userId = signIn("9200000005").getData(SessionManager.KEY_ID);
        String code = server.profile(userId).getString("refer_code");
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        // Registering a package under that name lets the invite screen find the messaging app and
        // show its share icon, which the test then checks is visible.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);

        InviteActivity activity = openFromDrawer(R.id.nav_refer_earn, InviteActivity.class);
        assertEquals("Your Vendor Code: " + code, text(activity, R.id.tvReferCode));
        View share = activity.findViewById(R.id.img_share_via_whatsapp);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // The share is an ACTION_SEND aimed at that one package, with the refer code in its text.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }

    @Test
    public void inviteOpensWhenTheDefaultSmsAppHasNoLauncher() throws Exception {
        // The default SMS app is set to a package that is installed but has no launcher activity;
        // the invite screen must still open, with the message share icon hidden.
        signIn("9200000011");
        PackageInfo sms = new PackageInfo();
        sms.packageName = "com.example.sms";
        sms.applicationInfo = new ApplicationInfo();
        sms.applicationInfo.packageName = "com.example.sms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(sms);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "sms_default_application", "com.example.sms");

        InviteActivity activity = openFromDrawer(R.id.nav_refer_earn, InviteActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.img_share_via_message).getVisibility());
    }

    @Test
    public void followUsOpensEachProfileAndBackCloses() throws Exception {
        signIn("9200000006");
        FollowUsActivity activity = openFromDrawer(R.id.nav_follow_us, FollowUsActivity.class);
        Map<Integer, String> links = Map.of(
                R.id.tv_facebook, "https://www.facebook.com/sample-page/",
                R.id.tv_twitter, "https://twitter.com/samplepage",
                R.id.tv_instagram, "https://www.instagram.com/sample_page/");
        // Map.of gives no fixed order, but each click is checked on its own, so the order does not
        // matter.
        for (Map.Entry<Integer, String> link : links.entrySet()) {
            activity.findViewById(link.getKey()).performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link.getValue(), view.getDataString());
        }
        activity.findViewById(R.id.iv_follow_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutUsShowsItsText() throws Exception {
        signIn("9200000007");
        AboutUsActivity activity = openFromDrawer(R.id.nav_about, AboutUsActivity.class);
        assertFalse(text(activity, R.id.tv_about_text).trim().isEmpty());
    }

    @Test
    public void whatsAppOpensAChatAndCallNeedsThePermission() throws Exception {
        signIn("9200000008");
        MainActivity activity = openMain();
        Intent whatsapp = select(activity, R.id.nav_whatsapp_chat);
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        assertEquals("api.whatsapp.com", whatsapp.getData().getHost());

        // Without CALL_PHONE the app asks for the permission; Robolectric records the request, and
        // whatever it starts here is not a call.
        Intent asked = select(activity, R.id.nav_click_to_call);   // Robolectric's permission screen, no call
        assertFalse(Intent.ACTION_CALL.equals(asked == null ? null : asked.getAction()));
        // Nothing else was started after the permission request.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Once the permission is granted, the same item starts the call directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = select(activity, R.id.nav_click_to_call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100999", call.getDataString());
    }

    @Test
    public void updateItemsOpenTheFormsForUpdating() throws Exception {
        signIn("9200000009");
        MainActivity activity = openMain();
        Map<Integer, Class<?>> forms = Map.of(
                R.id.nav_update_profile, ProfileActivity.class,
                R.id.nav_update_address, AddressActivity.class,
                R.id.nav_update_education, MyEducationActivity.class);
        for (Map.Entry<Integer, Class<?>> form : forms.entrySet()) {
            Intent intent = select(activity, form.getKey());
            assertEquals(form.getValue().getName(), intent.getComponent().getClassName());
            // The "update" extra tells each form that it edits existing data, while onboarding
            // opens the same forms with "new".
            assertEquals("update", intent.getStringExtra("type"));
        }
    }

    @Test
    public void logoutAsksFirstAndYesSignsOut() throws Exception {
        SessionManager session = signIn("9200000010");
        MainActivity activity = openMain();
        // At first logout starts nothing: it shows a confirmation dialog, which is then read as
        // the latest dialog.
        assertNull(select(activity, R.id.nav_logout));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> !dialog.isShowing());
        // Cancelling keeps the session and starts no screen.
        assertTrue(session.isLoggedIn());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        select(activity, R.id.nav_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertFalse(session.isLoggedIn());
        // Yes clears the session, including the stored user id, and returns to the login screen.
        assertNull(session.getData(SessionManager.KEY_ID));
    }

    @Test
    public void aPushWithDataPostsANotificationThatOpensTheApp() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A message with no data posts nothing.
        service.onMessageReceived(new RemoteMessage(Map.of(), null));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        service.onMessageReceived(new RemoteMessage(Map.of("message", "hi"), null));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        // getSavedIntent reads the intent wrapped in the pending intent, so the test sees which
        // screen a tap would open.
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
