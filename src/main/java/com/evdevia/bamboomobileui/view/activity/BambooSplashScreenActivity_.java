/*
 * Builds the splash activity around its base class. init_ fills preferences plus the config,
 * token, user, channel, color, helper, UI-util and purchase beans. onCreate swaps in a
 * per-activity view notifier around super.onCreate and then sets activity_bamboo_splash_screen,
 * whose notify binds five views and runs afterViews. getConfig is moved to a background thread.
 * getConfigDelayed, showProgressBar, showErrorDialog, enterApplicationDelayed and showUpdateDialog
 * are posted to the main thread, two of them after a fixed delay. onActivityResult passes request
 * code 1000 to onOnboardingActivityResult after the base handling.
 */
package com.evdevia.bamboomobileui.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpChannelModel_;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpConfigModel_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.models.PvpUserModel_;
import com.evdevia.pvpclient.models.PvpUserPurchaseModel_;
import com.evdevia.pvpclient.models.SharedPreferences_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.droidsonroids.gif.GifImageView;

/**
 * The launcher activity: supplies the splash screen's beans, binds its views, moves the annotated
 * methods onto the UI thread or a background thread, and hands the onboarding result back.
 */
public final class BambooSplashScreenActivity_
  extends BambooSplashScreenActivity
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Per-instance notifier that the setContentView overloads fire. Only listeners registered while
   * it is the current static notifier hear it.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Backs getBean and putBean and is keyed by class, so it holds one value per key.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier that was current is kept so it can be restored after super.onCreate. Until
    // then, the registration in init_ goes to onViewChangedNotifier_.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The notify in setContentView binds the views and runs afterViews, before onStart.
    setContentView(R.layout.activity_bamboo_splash_screen);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked. A missing id gives null, and a wrong widget type throws at the
    // assignment in onViewChanged.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    // Registers with the notifier that onCreate swapped in.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.sharedPreferences = new SharedPreferences_(this);
    this.configModel = PvpConfigModel_.getInstance_(this);
    this.pvpTokenModel = PvpTokenModel_.getInstance_(this);
    this.pvpUserModel = PvpUserModel_.getInstance_(this);
    this.channelModel = PvpChannelModel_.getInstance_(this);
    this.pvpColors = PvpColors_.getInstance_(this);
    this.pvpHelper = PvpHelper_.getInstance_(this);
    this.uiUtils = BambooUiUtils_.getInstance_(this);
    // Every bean is filled before super.onCreate, so the base can read them there.
    this.userPurchaseModel = PvpUserPurchaseModel_.getInstance_(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // The notify comes after the layout is set. Each overload does this, so every call rebinds the
    // five fields and runs afterViews again.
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

  public static BambooSplashScreenActivity_.IntentBuilder_ intent(Context context) {
    return new BambooSplashScreenActivity_.IntentBuilder_(context);
  }

  public static BambooSplashScreenActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
    return new BambooSplashScreenActivity_.IntentBuilder_(fragment);
  }

  public static BambooSplashScreenActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new BambooSplashScreenActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public <T> T getBean(Class<T> key) {
    // Returns null when nothing was stored for the key.
    return ((T) beans_.get(key));
  }

  @Override
  public <T> void putBean(Class<T> key, T value) {
    // A second put for the same class overwrites the first.
    beans_.put(key, value);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Fields for ids missing from the layout stay null. This screen attaches no click handlers.
    splash_screen_main_view = ((RelativeLayout) hasViews.internalFindViewById(R.id.splash_screen_main_view));
    // Both GIF views must be GifImageView in the layout, or the cast throws.
    splash_screen_background_gif = ((GifImageView) hasViews.internalFindViewById(R.id.splash_screen_background_gif));
    splash_screen_background_image = ((ImageView) hasViews.internalFindViewById(R.id.splash_screen_background_image));
    splash_screen_progress_view = ((ProgressBar) hasViews.internalFindViewById(R.id.splash_screen_progress_view));
    splash_custom_progress_view = ((GifImageView) hasViews.internalFindViewById(R.id.splash_custom_progress_view));
    // Runs once all five lookups are done.
    afterViews();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The base result handling runs first. Only request code 1000 is routed onward, and any other
    // code stops here.
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 1000:
        // resultCode is RESULT_OK when the onboarding done button finished the page. Leaving that
        // page any other way gives the platform default, RESULT_CANCELED.
        BambooSplashScreenActivity_.this.onOnboardingActivityResult(resultCode);
        break;
    }
  }

  @Override
  void getConfig() {
    // The base getConfig runs on a BackgroundExecutor thread, and this method returns before that
    // work is done.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

      @Override
      public void execute() {
        try {
          BambooSplashScreenActivity_.super.getConfig();
        } catch (final Throwable e) {
          // Any Throwable from the base method is handed to the default uncaught-exception
          // handler, together with the worker thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  void getConfigDelayed() {
    // The base implementation is posted to the main thread 50 ms from now, and the caller returns
    // at once.
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        BambooSplashScreenActivity_.super.getConfigDelayed();
      }

    }
    , 50L);
  }

  @Override
  void showProgressBar(final int delayMS) {
    // delayMS is passed to the base method unchanged. The post itself has no delay, so any waiting
    // is up to the base.
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        BambooSplashScreenActivity_.super.showProgressBar(delayMS);
      }

    }
    , 0L);
  }

  @Override
  void showErrorDialog() {
    // Queued on the main-thread handler even at delay 0, so the dialog code runs after the caller
    // returns.
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        BambooSplashScreenActivity_.super.showErrorDialog();
      }

    }
    , 0L);
  }

  @Override
  void enterApplicationDelayed() {
    // With a delay of 1 ms, the base method runs on the main thread on a later pass of the message
    // loop, never inside the caller.
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        BambooSplashScreenActivity_.super.enterApplicationDelayed();
      }

    }
    , 1L);
  }

  @Override
  void showUpdateDialog() {
    // Queued to the main thread, so it can be called from the background config work.
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        BambooSplashScreenActivity_.super.showUpdateDialog();
      }

    }
    , 0L);
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<BambooSplashScreenActivity_.IntentBuilder_>
  {

    /**
     * At most one of these fields is set, depending on the constructor used. When both are null,
     * startForResult uses the context.
     */
    private android.app.Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, BambooSplashScreenActivity_.class);
    }

    public IntentBuilder_(android.app.Fragment fragment) {
      // fragment.getActivity() becomes the context, so the fragment must be attached when the
      // builder is made.
      super(fragment.getActivity(), BambooSplashScreenActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), BambooSplashScreenActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The support fragment is checked first. This call passes no options bundle, so lastOptions
      // is not used in this branch.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          // A platform fragment receives the result in its own onActivityResult, and the options
          // are passed along.
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            // Without an Activity, the screen starts plainly, requestCode is dropped and no result
            // is delivered.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

  }

}
