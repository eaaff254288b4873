/*
 * Receives Firebase Cloud Messaging callbacks for the app. A refreshed token is stored in the
 * "ah_firebase" preferences under "regId" and announced with a local "registrationComplete"
 * broadcast. A message with a data payload becomes a tray notification that opens MainActivity,
 * built through NotificationUtils by showNotificationMessage. A message carrying only a
 * notification payload is just logged.
 */
package web.technology.info.newskyvoice.notifications;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import web.technology.info.newskyvoice.activity.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Replaced with a new NotificationUtils on every call to showNotificationMessage, so it only
     * holds the most recent one.
     */
    private NotificationUtils notificationUtils;

    public MyFirebaseMessagingService() {
    }

    /**
     * Keeps the new push token where VerifyActivity reads it and tells the app it is there.
     */
    @Override
    public void onNewToken(String token) {
        // apply() updates the in-memory preferences at once and writes the file in the background,
        // so a reader of the same preferences after the broadcast already sees the token.
        getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).edit().putString("regId", token).apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "msg recived");

        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
        }
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

            try {
                // Both branches build the same intent, title, text and fixed "test" timestamp, so
                // the foreground check does not change what the user sees.
                if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                    // app is in foreground, show the notification in notification tray as well
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("message","New Message arrived please click to see");
                    showNotificationMessage(
                            getApplicationContext(),
                            "SkyVoice",
                            "New Message arrived please click to see",
                            "test",
                            intent);
                } else {
                    // app is in background, show the notification in notification tray
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("message","New Message arrived please click to see");
                    showNotificationMessage(
                            getApplicationContext(),
                            "SkyVoice",
                            "New Message arrived please click to see",
                            "test",
                            intent);
                }
            } catch (Exception e) {
                // An exception from the notification code is logged here instead of leaving the
                // callback.
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        notificationUtils = new NotificationUtils(context);
        // setFlags replaces any flags already on the intent; NEW_TASK with CLEAR_TASK makes a tap
        // start MainActivity in a fresh task with the old activities removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }
}
