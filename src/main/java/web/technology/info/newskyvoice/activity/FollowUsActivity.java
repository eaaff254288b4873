/*
 * Opens fixed social-media pages when one of three text views is tapped, and closes when the back
 * icon is tapped. Each click passes its URL constant to callURLIntent, which starts an ACTION_VIEW
 * intent for that address, leaving the choice of app to the system.
 */
package web.technology.info.newskyvoice.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import web.technology.info.newskyvoice.R;

public class FollowUsActivity extends AppCompatActivity {
    private TextView imgFacebook, imgTwitter, imgInsta, imgYouTube;
    private static final String FACEBOOK_URL = "https://www.facebook.com/sample-page/";
    private static final String TWITTER_URL = "https://twitter.com/samplepage";
    private static final String INSTA_URL = "https://www.instagram.com/sample_page/";
    private static final String LOG_TAG = "SocialLinks";
    ImageView back_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_us);

        init();
    }

    private void init() {
        imgFacebook = findViewById(R.id.tv_facebook);
        back_iv = findViewById(R.id.iv_follow_back);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callURLIntent(FACEBOOK_URL);
            }
        });
        imgTwitter = findViewById(R.id.tv_twitter);
        imgTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callURLIntent(TWITTER_URL);
            }
        });

        imgInsta = findViewById(R.id.tv_instagram);
        imgInsta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callURLIntent(INSTA_URL);
            }
        });
    }

    /**
     * The URL is parsed as given. Whichever app the system resolves for the view intent shows it.
     */
    private void callURLIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        startActivity(intent);
    }

    /**
     * Pops one fragment back-stack entry if there is any, and otherwise closes the activity.
     */
    public void onPopBackStack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
