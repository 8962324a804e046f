package com.evdevia.bamboomobileui.view.activity;

import android.app.Activity;

import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.SharedPreferences_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The onboarding page the splash opens for a result (request code 1000) before it goes on. Leaving
 * it marks onboarding as visited, so the splash shows it again only when the config asks for it
 * always.
 */
@EActivity(R.layout.activity_bamboo_onboarding)
public class BambooOnboardingActivity extends Activity {

    @Pref
    SharedPreferences_ sharedPreferences;

    @Click
    void onboarding_done_button() {
        sharedPreferences.onBoardingVisited().put(true);
        setResult(RESULT_OK);
        finish();
    }
}
