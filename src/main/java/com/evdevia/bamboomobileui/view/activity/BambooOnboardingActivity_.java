/*
 * Wraps the onboarding activity. onCreate fills its preferences field, swaps in a per-activity
 * view notifier around super.onCreate, and then sets the layout. That setContentView calls
 * onViewChanged, which attaches the done button's click handler. Unlike the other screens, no
 * afterViews runs and no bean map is kept.
 */
package com.evdevia.bamboomobileui.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.SharedPreferences_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that supplies the onboarding page's preferences and wires its button.
 */
public final class BambooOnboardingActivity_
  extends BambooOnboardingActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // While this activity's notifier is current, the listener registered in init_ goes to it. The
    // previous notifier is restored right after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout here is what binds the button, so before this line the page has no
    // working click handler.
    setContentView(R.layout.activity_bamboo_onboarding);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Filled before any view exists, so the click handler can write onBoardingVisited on its first
    // call.
    this.sharedPreferences = new SharedPreferences_(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each overload notifies after the layout changes, so the button is looked up again and gets a
    // fresh listener.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static BambooOnboardingActivity_.IntentBuilder_ intent(Context context) {
    return new BambooOnboardingActivity_.IntentBuilder_(context);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    View view = hasViews.internalFindViewById(R.id.onboarding_done_button);
    // If the layout has no view with this id, no listener is attached and the base click method
    // never runs.
    if (view!= null) {
      view.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          // The base method stores the visited flag, sets RESULT_OK and finishes, in that order.
          BambooOnboardingActivity_.this.onboarding_done_button();
        }

      }
      );
    }
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<BambooOnboardingActivity_.IntentBuilder_>
  {

    public IntentBuilder_(Context context) {
      super(context, BambooOnboardingActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A non-Activity context starts the page without a result, so requestCode never reaches the
      // caller.
      if (context instanceof Activity) {
        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
      } else {
        context.startActivity(intent, lastOptions);
      }
      return new PostActivityStarter(context);
    }

  }

}
