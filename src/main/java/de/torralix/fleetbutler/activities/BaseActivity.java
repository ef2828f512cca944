/*
 * Shared base for screens: each resume calls the setScreenName hook, and it offers a centred
 * progress bar over the content view and a slide-to-right exit animation.
 */
package de.torralix.fleetbutler.activities;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import de.torralix.fleetbutler.R;

/**
 * Base of the app's screens: names the screen for analytics when it shows, a global progress
 * indicator over the content, and the exit transition.
 */
public class BaseActivity extends AppCompatActivity {

    private View mGlobalProgress;

    @Override
    protected void onResume() {
        super.onResume();
        setScreenName();
    }

    void setScreenName() {
    }

    public void showGlobalProgress() {
        // A new bar is made when none exists or the old one has no parent, as after the content
        // view is replaced; otherwise the same bar is reused.
        if (mGlobalProgress == null || mGlobalProgress.getParent() == null) {
            mGlobalProgress = new ProgressBar(this);
            ViewGroup content = findViewById(android.R.id.content);
            content.addView(mGlobalProgress, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        mGlobalProgress.setVisibility(View.VISIBLE);
    }

    public void dismissGlobalProgress() {
        if (mGlobalProgress != null) {
            mGlobalProgress.setVisibility(View.GONE);
        }
    }

    public void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }

    public void overridePendingTransitionAndFinish() {
        // finish comes first because a transition set with overridePendingTransition applies to
        // the finish or start just requested.
        finish();
        overridePendingTransitionExit();
    }
}
