/*
 * Subclass of BambooForgotPasswordActivity that fills its dependencies, views and click handlers
 * through the AndroidAnnotations runtime, and offers intent builders to start it. onCreate
 * installs this activity's notifier, fills the bean fields in init_, lets the superclass run,
 * restores the previous notifier and then sets the layout. The setContentView override then fires
 * onViewChanged, which looks up each view, attaches the two click listeners and calls afterViews.
 * showProgress, hideProgress and setThemeOptions are rerouted onto the UI thread. IntentBuilder_
 * chooses how to start the activity from whichever support fragment, platform fragment or context
 * it was built with.
 */
package com.evdevia.bamboomobileui.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpUserModel_;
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

public final class BambooForgotPasswordActivity_
  extends BambooForgotPasswordActivity
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Collects the listener registered in init_, which only lands here because onCreate makes this
   * the current notifier first; each setContentView overload fires it.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Per-instance bean map keyed by class that backs getBean and putBean.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapping in this activity's notifier makes the registration in init_ attach to
    // onViewChangedNotifier_ rather than to whatever notifier was current; the old one is put back
    // once super.onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Beans are assigned before super.onCreate, so the superclass can already use them while it
    // creates itself.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout last fires onViewChanged through the overridden setContentView, so views
    // are bound and afterViews runs only after super.onCreate has finished.
    setContentView(R.layout.activity_bamboo_forgot_password);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: a wrong type argument shows up as a ClassCastException where the caller
    // assigns the result, not here.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.pvpUserModel = PvpUserModel_.getInstance_(this);
    this.helper = PvpHelper_.getInstance_(this);
    this.uiUtils = BambooUiUtils_.getInstance_(this);
    this.pvpColors = PvpColors_.getInstance_(this);
    this.pvpLocalizationHelper = PvpLocalizationHelper_.getInstance_(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifying after the content is set lets onViewChanged find the views of the new layout; all
    // three overloads do this, so any way of setting content rebinds the fields.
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

  /**
   * The fragment variants take their context from the fragment's host activity, so that fragment
   * must be attached when intent is called.
   */
  public static BambooForgotPasswordActivity_.IntentBuilder_ intent(Context context) {
    return new BambooForgotPasswordActivity_.IntentBuilder_(context);
  }

  public static BambooForgotPasswordActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
    return new BambooForgotPasswordActivity_.IntentBuilder_(fragment);
  }

  public static BambooForgotPasswordActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new BambooForgotPasswordActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public <T> T getBean(Class<T> key) {
    // Returns null for a class that was never put; the cast is unchecked like
    // internalFindViewById.
    return ((T) beans_.get(key));
  }

  @Override
  public <T> void putBean(Class<T> key, T value) {
    beans_.put(key, value);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each field is looked up by id in the current content; an id missing from the layout leaves
    // its field null, which is why the two click targets are null-checked before listeners are
    // attached.
    activity_forgot_image_bg = ((ImageView) hasViews.internalFindViewById(R.id.activity_forgot_image_bg));
    container_forgot_password_primary = ((LinearLayout) hasViews.internalFindViewById(R.id.container_forgot_password_primary));
    email_edit_text = ((EditText) hasViews.internalFindViewById(R.id.email_edit_text));
    submit_button = ((Button) hasViews.internalFindViewById(R.id.submit_button));
    cancel_button = ((TextView) hasViews.internalFindViewById(R.id.cancel_button));
    app_logo = ((ImageView) hasViews.internalFindViewById(R.id.app_logo));
    forgot_description_text = ((TextView) hasViews.internalFindViewById(R.id.forgot_description_text));
    activity_forgot_password_view = ((RelativeLayout) hasViews.internalFindViewById(R.id.activity_forgot_password_view));
    tv_forgot_password_contact = ((TextView) hasViews.internalFindViewById(R.id.tv_forgot_password_contact));
    forgot_password_form_view = ((LinearLayout) hasViews.internalFindViewById(R.id.forgot_password_form_view));
    registration_progress_bar = ((ProgressBar) hasViews.internalFindViewById(R.id.registration_progress_bar));
    container_landing = ((LinearLayout) hasViews.internalFindViewById(R.id.container_landing));
    tv_landing_header_title = ((TextView) hasViews.internalFindViewById(R.id.tv_landing_header_title));
    tv_landing_subtitle = ((TextView) hasViews.internalFindViewById(R.id.tv_landing_subtitle));
    til_forgot_password = ((TextInputLayout) hasViews.internalFindViewById(R.id.til_forgot_password));
    divider_landing = ((LinearLayout) hasViews.internalFindViewById(R.id.divider_landing));
    iv_landing_logo = ((ImageView) hasViews.internalFindViewById(R.id.iv_landing_logo));
    iv_qrcode = ((ImageView) hasViews.internalFindViewById(R.id.iv_qrcode));
    container_qr_view = ((LinearLayout) hasViews.internalFindViewById(R.id.container_qr_view));
    tv_forgot_password_url = ((TextView) hasViews.internalFindViewById(R.id.tv_forgot_password_url));
    tv_forgot_password_or_text = ((TextView) hasViews.internalFindViewById(R.id.tv_forgot_password_or_text));
    if (submit_button!= null) {
      submit_button.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          BambooForgotPasswordActivity_.this.submit_button();
        }

      }
      );
    }
    if (cancel_button!= null) {
      cancel_button.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          BambooForgotPasswordActivity_.this.cancel_button();
        }

      }
      );
    }
    // afterViews comes last, after every field is assigned and both listeners are attached, so it
    // can rely on the bound views.
    afterViews();
  }

  @Override
  public void setThemeOptions() {
    // Hands the superclass call to UiThreadExecutor with zero delay and an empty id, so it runs on
    // the UI thread whichever thread calls setThemeOptions.
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        BambooForgotPasswordActivity_.super.setThemeOptions();
      }

    }
    , 0L);
  }

  @Override
  void showProgress() {
    // Same UI-thread hand-off as setThemeOptions, so background work can show the progress view.
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        BambooForgotPasswordActivity_.super.showProgress();
      }

    }
    , 0L);
  }

  @Override
  void hideProgress() {
    // Same UI-thread hand-off, keeping the hide in order with a preceding showProgress posted the
    // same way.
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        BambooForgotPasswordActivity_.super.hideProgress();
      }

    }
    , 0L);
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<BambooForgotPasswordActivity_.IntentBuilder_>
  {

    /**
     * The constructor used sets at most one of these; both null means the activity is started from
     * the context.
     */
    private android.app.Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, BambooForgotPasswordActivity_.class);
    }

    public IntentBuilder_(android.app.Fragment fragment) {
      super(fragment.getActivity(), BambooForgotPasswordActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), BambooForgotPasswordActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The support fragment is checked first, then the platform fragment, then an Activity
      // context; the support-fragment call does not pass lastOptions.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            // A context that is not an Activity cannot receive results, so the intent is started
            // plainly and requestCode is dropped.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      // Returned for chaining post-start calls on the same context.
      return new PostActivityStarter(context);
    }

  }

}
