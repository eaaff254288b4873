/*
 * Launches the app once under Robolectric with a local HTTP backend and records what its first
 * screen shows. It starts the server, publishes its address in newskyvoice.api and gives the push
 * service a token. It then resolves the launcher activity from the manifest instead of naming a
 * class, so it follows whichever activity the manifest marks. After the main looper is idle it
 * prints every visible text view with its hint, saves the decor view drawn into a bitmap as a PNG,
 * and stops the server.
 */
package web.technology.info.newskyvoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;
import web.technology.info.newskyvoice.notifications.MyFirebaseMessagingService;

/**
 * The README's start: runs the backend stand-in, hands the push service a token, launches the
 * manifest's launcher activity under Robolectric, prints the texts on its screen and saves a
 * screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The backend.port property sets a fixed port; without it, 0 lets the system pick one.
        BackendServer server = BackendServer.start(Integer.getInteger("backend.port", 0));
        System.setProperty("newskyvoice.api", server.baseUrl());
        System.out.println("Backend stand-in listening on " + server.baseUrl());
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("start-token");

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling runs the work queued during setup, so texts and layout are in place before
        // printing and drawing.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);

        // Under the NATIVE graphics mode the draw produces real pixels; the bitmap takes the decor
        // view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // because FileOutputStream does not create directories.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
        server.stop();
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped with all its children, even a child that is itself
        // marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses such as EditText and Button pass this check, so input fields and buttons are
        // printed too.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + text.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getHint() != null ? " (hint: " + text.getHint() + ")" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
