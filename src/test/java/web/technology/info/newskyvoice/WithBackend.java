/*
 * Shared base for the Robolectric tests. It starts one HTTP server on a free local port when the
 * class is first loaded and publishes its address in the newskyvoice.api system property. It also
 * offers helpers to drive that server directly and to wait for the app's asynchronous work. Tests
 * call post or signIn to set up server and session state, then act on the app and use await or
 * awaitStarted, because replies arrive on server threads and reach the app only when the main
 * looper runs. Nothing in these helpers clears the server's state between tests.
 */
package web.technology.info.newskyvoice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import web.technology.info.newskyvoice.util.Response;
import web.technology.info.newskyvoice.util.SessionManager;

/**
 * Base of the tests: the backend stand-in runs on 127.0.0.1 and the app is pointed at it before
 * WebApi is first loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithBackend {

    /**
     * Port 0 lets the system pick a free port; baseUrl then reports the port actually bound.
     */
    protected static final BackendServer server = startServer();

    private static BackendServer startServer() {
        try {
            BackendServer started = BackendServer.start(0);
            System.setProperty("newskyvoice.api", started.baseUrl());
            return started;
        } catch (IOException e) {
            // A server that cannot start makes class initialization fail, so the tests error out
            // instead of running with no backend.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds: the stand-in answers on other threads. */
    protected static void await(BooleanSupplier condition) {
        // The deadline is ten seconds. The condition is checked after each idle, so one already
        // true after the first idle returns without sleeping.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts. */
    protected static Intent awaitStarted() {
        // The one-element array lets the lambda keep the intent it found. getNextStartedActivity
        // removes each intent from the queue, so successive calls return successive starts.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static String dialogText() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_popup_msg);
        return message.getText().toString();
    }

    protected static JSONObject post(String endpoint, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + endpoint).openConnection();
        // Writing a body makes HttpURLConnection send a POST. The server always replies with HTTP
        // 200 and puts its own status under info, so a refused request still comes back here as a
        // parsed object.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Signs a new user up at the stand-in and stores the answer as VerifyActivity does; gives the session. */
    protected static SessionManager signIn(String mobile) throws Exception {
        post("user_login", new JSONObject().put("mode", "0").put("mobile", mobile));
        // Mode 0 creates the user and a code; mode 2 with that code returns the profile as data.
        // The server then deletes the code, so it works only once.
        JSONObject answer = post("user_login", new JSONObject().put("mode", "2").put("mobile", mobile)
                .put("otp", server.codeFor(mobile)).put("fire_base_id", "token"));
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.createLoginSession();
        Response.setResponse(answer, session);
        return session;
    }
}
