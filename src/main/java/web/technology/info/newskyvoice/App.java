package web.technology.info.newskyvoice;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps the application context for helpers that are called without one.
 */
public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity or service starts, so getContext() returns null only before
        // this point in the process.
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
