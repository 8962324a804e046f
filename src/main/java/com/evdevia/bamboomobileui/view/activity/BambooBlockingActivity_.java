/*
 * Orders the blocking page's start-up around the base class. onCreate installs this activity's
 * view notifier, injects the helper and registers for view changes, runs the base onCreate,
 * restores the previous notifier, and only then sets the layout. Every setContentView override
 * notifies onViewChanged, which binds the image view and then calls afterViews, so afterViews runs
 * only once a layout exists. setThemeOptions and initBlockingView are posted to the main thread
 * instead of running inline.
 */
package com.evdevia.bamboomobileui.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpHelper_;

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
 * Subclass that supplies the blocking page's helper, binds its image and is the class the splash
 * starts. The base names no layout, so this class sets activity_bamboo_blocking, which holds the
 * image it binds.
 */
public final class BambooBlockingActivity_
  extends BambooBlockingActivity
  implements BeanHolder, HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns the one it replaces. Swapping here makes the
    // registerOnViewChangedListener call in init_ attach to this activity's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    // The base onCreate runs after the helper is injected, so it can already use it.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after the base onCreate, so bound views and afterViews come only after the
    // base has set itself up.
    setContentView(R.layout.activity_bamboo_blocking);
  }

  /**
   * Lets onViewChanged look up views through HasViews. It gives null when the layout has no view
   * with that id.
   */
  @Override
  public <T extends View> T internalFindViewById(int id) {
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // The shared PvpHelper singleton, reached through this activity's context.
    this.helper = PvpHelper_.getInstance_(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each overload notifies, so setting the layout in any of the three ways binds the views and
    // runs afterViews again.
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

  public static BambooBlockingActivity_.IntentBuilder_ intent(Context context) {
    return new BambooBlockingActivity_.IntentBuilder_(context);
  }

  /**
   * One bean per class key; an absent key gives null.
   */
  @Override
  public <T> T getBean(Class<T> key) {
    return ((T) beans_.get(key));
  }

  @Override
  public <T> void putBean(Class<T> key, T value) {
    beans_.put(key, value);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    blocking_image_view = ((ImageView) hasViews.internalFindViewById(R.id.blocking_image_view));
    // afterViews runs after the image view is bound, so it can use blocking_image_view.
    afterViews();
  }

  @Override
  public void setThemeOptions() {
    // UiThreadExecutor.runTask queues the work on the main thread with no delay, so it runs after
    // the caller's current main-thread work, not inline.
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        // The qualified super call runs the base implementation, not this override, so the task
        // does not post itself again.
        BambooBlockingActivity_.super.setThemeOptions();
      }

    }
    , 0L);
  }

  @Override
  public void initBlockingView() {
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        BambooBlockingActivity_.super.initBlockingView();
      }

    }
    , 0L);
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<BambooBlockingActivity_.IntentBuilder_>
  {

    public IntentBuilder_(Context context) {
      super(context, BambooBlockingActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Only an Activity can deliver a result, so requestCode is honoured only then. From any
      // other context the activity starts normally with the same options and no result comes back.
      if (context instanceof Activity) {
        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
      } else {
        context.startActivity(intent, lastOptions);
      }
      return new PostActivityStarter(context);
    }

  }

}
