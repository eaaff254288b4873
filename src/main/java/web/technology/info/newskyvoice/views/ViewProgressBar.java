/*
 * Builds a non-cancelable, title-less dialog that cycles an image through a set of drawables with
 * fade animations while it is shown. show() displays the dialog, makes its window wrap-content
 * with a transparent background, and starts a java.util.Timer that fires every second. Each tick
 * posts ImageUpdateHandler to the UI thread through runOnUiThread, and the handler advances
 * currentSlidePos and swaps the image. dismiss() closes the dialog and cancels the timer. The
 * context must be an Activity, because the timer task casts it in order to post to the UI thread.
 */
package web.technology.info.newskyvoice.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import web.technology.info.newskyvoice.R;

/**
 * A new dialog is built on every getInstance call; each instance shows and dismisses its own.
 */
public class ViewProgressBar {

    private static final int DELAY_FIRST_CALL = 0;
    /**
     * The first tick fires at once and then every 1000 ms; because the handler increments before
     * it shows an image, the first image shown is index 1, not 0.
     */
    private static final int DELAY_SUBSEQUENT_CALL = 1000;
    private static final int arrDrawables[] = {R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher};
    private static final int maxNumberOfSlides = arrDrawables.length;
    private Context mContext;
    private Dialog dialog;
    private ImageView ivProjection;
    private Animation animFadeIn;
    private Animation animFadeOut;
    /** The timer controller for toggling the slides. */
    private Timer timerToggler = null;
    private int currentSlidePos = 0;
    private ImageUpdateHandler imageUpdateHandler = null;

    private ViewProgressBar(Context context) {
        this.mContext = context;
        setUpCustomProgressBar();
    }

    public static ViewProgressBar getInstance(Context context) {
        return new ViewProgressBar(context);
    }

    private void setUpCustomProgressBar() {
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_progress_bar);
        dialog.setCancelable(false);
        ivProjection = dialog.findViewById(R.id.iv_projection);

        animFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        animFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
    }

    public void show() {
        // An exception in any of these steps is printed and swallowed; if it happens before
        // startToggling, the slides do not cycle.
        try {
            if ((mContext != null) && (dialog != null)) {
                dialog.show();
                dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                startToggling();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void dismiss() {
        dialog.dismiss();
        stopToggling();
    }

    private void startToggling() {
        // Cancelling any earlier timer first stops repeated show() calls from running two timers
        // at once.
        stopToggling();
        imageUpdateHandler = new ImageUpdateHandler();
        timerToggler = new Timer();
        this.currentSlidePos = 0;
        timerToggler.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(imageUpdateHandler);
            }
        }, DELAY_FIRST_CALL, DELAY_SUBSEQUENT_CALL);
    }

    private void stopToggling() {
        if (null != timerToggler) {
            // cancel() stops future ticks, but a runnable already posted to the UI thread can
            // still run once.
            timerToggler.cancel();
            timerToggler = null;
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    private class ImageUpdateHandler implements Runnable {
        @Override
        public void run() {
            currentSlidePos++;
            // After the last index the position wraps to 0, so with four drawables the order is 1,
            // 2, 3, 0, 1 and so on.
            if (currentSlidePos == maxNumberOfSlides) {
                currentSlidePos = 0;
            }
            ivProjection.startAnimation(animFadeOut);
            ivProjection.setImageResource(arrDrawables[currentSlidePos]);
            ivProjection.startAnimation(animFadeIn);
        }
    }
}
