/*
 * Shows the about-us layout and closes the screen when its back image is tapped.
 */
package web.technology.info.newskyvoice.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import web.technology.info.newskyvoice.R;

/**
 * Shows what the app is about; the back image closes it.
 */
public class AboutUsActivity extends AppCompatActivity {

    ImageView back_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        back_iv = findViewById(R.id.iv_about_back);
        // finish() removes only this activity, so the user returns to whichever screen started it,
        // which in the app's flow is the main screen's drawer.
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
