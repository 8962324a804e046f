/*
 * Builds the main menu activity around its base class by filling the base's bean fields and
 * letting a per-activity view notifier bind the widgets once the layout is set. onCreate swaps in
 * its own notifier so that the listener registered in init_ lands there. It then runs the base
 * onCreate, restores the previous notifier, and only after that sets the layout. setContentView
 * fires the notifier, which calls onViewChanged to look up five widgets, attach four click
 * handlers and run afterViews. Two base methods are overridden so their work is posted to the main
 * thread through UiThreadExecutor.
 */
package com.evdevia.bamboomobileui.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpConfigModel_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.models.PvpUserModel_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that supplies the main menu's beans, binds its views and clicks (each view calls the
 * base method of its own name) and is the class the TV launcher starts. The voucher dialog, asked
 * for by the voucher request's callbacks off the main thread, is shown on the UI thread. A failed
 * config request is asked again 50 ms later, as on the splash screen. The base names no layout,
 * so this class sets activity_bamboo_main_menu.
 */
public final class BambooMainMenuActivity_
  extends BambooMainMenuActivity
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Per-instance notifier, told of every layout change by the setContentView overloads. Only
   * listeners registered while it is the current static notifier get called, and here that is this
   * activity itself.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Backs getBean and putBean and is keyed by class, so it holds one value per key.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns the notifier that was current, so it can be put back after
    // super.onCreate. Until then, registrations made in init_ go to onViewChangedNotifier_.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after super.onCreate, so the base onCreate runs while every view field is
    // still null. This call is what triggers onViewChanged.
    setContentView(R.layout.activity_bamboo_main_menu);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked. An id that is not in the layout yields null, and a wrong target type
    // fails with ClassCastException where the result is assigned.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Beans are filled before super.onCreate so that the base can use them there. Both token
    // fields come from PvpTokenModel_.getInstance_.
    this.sharedPreferences = new SharedPreferences_(this);
    this.pvpColors = PvpColors_.getInstance_(this);
    this.pvpHelper = PvpHelper_.getInstance_(this);
    this.pvpTokenModel = PvpTokenModel_.getInstance_(this);
    this.uiUtils = BambooUiUtils_.getInstance_(this);
    this.configModel = PvpConfigModel_.getInstance_(this);
    this.tokenModel = PvpTokenModel_.getInstance_(this);
    this.pvpUserModel = PvpUserModel_.getInstance_(this);
    this.localizationHelper = PvpLocalizationHelper_.getInstance_(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // The notify comes after the layout is in place so that lookups find the new views. Every
    // overload does this, so each setContentView call rebinds the fields and runs afterViews
    // again.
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

  public static BambooMainMenuActivity_.IntentBuilder_ intent(Context context) {
    return new BambooMainMenuActivity_.IntentBuilder_(context);
  }

  @Override
  public <T> T getBean(Class<T> key) {
    // Returns null when nothing was stored for the key.
    return ((T) beans_.get(key));
  }

  @Override
  public <T> void putBean(Class<T> key, T value) {
    // A second put for the same class replaces the first value.
    beans_.put(key, value);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    main_menu_live_image = ((ImageView) hasViews.internalFindViewById(R.id.main_menu_live_image));
    main_menu_vod_image = ((ImageView) hasViews.internalFindViewById(R.id.main_menu_vod_image));
    main_menu_logout = ((Button) hasViews.internalFindViewById(R.id.main_menu_logout));
    main_menu_login = ((Button) hasViews.internalFindViewById(R.id.main_menu_login));
    main_menu_progress_view = ((ProgressBar) hasViews.internalFindViewById(R.id.main_menu_progress_view));
    // A view missing from the layout stays null and gets no listener, but afterViews still runs
    // below.
    if (main_menu_live_image!= null) {
      main_menu_live_image.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          BambooMainMenuActivity_.this.main_menu_live_image();
        }

      }
      );
    }
    if (main_menu_vod_image!= null) {
      main_menu_vod_image.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          BambooMainMenuActivity_.this.main_menu_vod_image();
        }

      }
      );
    }
    if (main_menu_logout!= null) {
      main_menu_logout.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          BambooMainMenuActivity_.this.main_menu_logout();
        }

      }
      );
    }
    if (main_menu_login!= null) {
      main_menu_login.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          BambooMainMenuActivity_.this.main_menu_login();
        }

      }
      );
    }
    // Runs last, once every field is bound and every listener is attached.
    afterViews();
  }

  @Override
  void getConfigDelayed() {
    // The base implementation is posted to the main thread 50 ms from now, and the caller returns
    // at once.
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        BambooMainMenuActivity_.super.getConfigDelayed();
      }

    }
    , 50L);
  }

  @Override
  public void displayIflixDialog(final String redemptionUrl) {
    // A delay of 0 still queues the task on the main-thread handler. The base dialog code
    // therefore runs after the caller returns, even when the caller is already on the main thread.
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        BambooMainMenuActivity_.super.displayIflixDialog(redemptionUrl);
      }

    }
    , 0L);
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<BambooMainMenuActivity_.IntentBuilder_>
  {

    public IntentBuilder_(Context context) {
      super(context, BambooMainMenuActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Only an Activity can receive a result. Any other context gets a plain start, which drops
      // requestCode so no result comes back.
      if (context instanceof Activity) {
        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
      } else {
        context.startActivity(intent, lastOptions);
      }
      // Returned so the caller can chain further calls on the same context.
      return new PostActivityStarter(context);
    }

  }

}
