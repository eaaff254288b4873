/*
 * Starts the app's launcher activity under Robolectric and checks that asking for an OTP with an
 * empty mobile number shows a prompt and sends no login request.
 */
package web.technology.info.newskyvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginScreenTest extends WithBackend {

    @Test
    public void launcherShowsLoginAndAsksForANumber() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is read from the package's launch intent instead of being named, so the
        // test follows whichever activity the manifest marks.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertNotNull(activity.findViewById(R.id.edt_mobile));
        int posted = server.count("user_login");
        activity.findViewById(R.id.btn_send_otp).performClick();

        assertEquals("Please enter a Mobile Number", dialogText());
        // The unchanged user_login count shows that the empty number was stopped before any
        // request was sent.
        assertEquals(posted, server.count("user_login"));
    }
}
