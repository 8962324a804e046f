/*
 * Builds the paid-subscription activity around its base class. init_ fills preferences plus the
 * user, helper, token, localization, plan-adapter, UI-util and color beans. onCreate swaps in a
 * per-activity view notifier around super.onCreate and then sets activity_login_paid_subscription.
 * That setContentView notifies onViewChanged, which binds thirty-nine widget fields, wires six
 * click handlers to base methods of the same name, and then runs afterViews. showLoginView and
 * onSignUpSuccess are reposted to the main thread, so they can be called from any thread.
 * IntentBuilder_ can start the screen from a context, a platform fragment or a support fragment,
 * and the result goes back to whichever started it.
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

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager2.widget.ViewPager2;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.bamboomobileui.view.adapter.BambooSubscriptionPlanListAdapter_;
import com.evdevia.pvpclient.models.PvpColors_;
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
 * Subclass that supplies the subscription page's beans, binds its views and click handlers, and is
 * the class the intent builders below start. The billing helper bean stays unset: the product list
 * makes its own through BambooUiUtils.
 */
public final class BambooPaidSubscriptionActivity_
  extends BambooPaidSubscriptionActivity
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
    // replaceNotifier returns the previously current notifier, so it can be restored once
    // super.onCreate has run. Registrations in init_ land on onViewChangedNotifier_.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Beans are assigned before super.onCreate, whose theme choice already reads them.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after super.onCreate, so the base onCreate sees every view field as null.
    // This call binds them and runs afterViews.
    setContentView(R.layout.activity_login_paid_subscription);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked. A missing id gives null, and a mismatched widget type throws
    // ClassCastException at the assignment in onViewChanged.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    // Registers with the notifier that onCreate swapped in, not with the previous one.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.sharedPreferences = new SharedPreferences_(this);
    this.userModel = PvpUserModel_.getInstance_(this);
    this.helper = PvpHelper_.getInstance_(this);
    this.tokenModel = PvpTokenModel_.getInstance_(this);
    this.localizationHelper = PvpLocalizationHelper_.getInstance_(this);
    // The adapter is ready before plan_list_listview is bound.
    this.planListAdapter = BambooSubscriptionPlanListAdapter_.getInstance_(this);
    this.uiUtils = BambooUiUtils_.getInstance_(this);
    this.pvpColors = PvpColors_.getInstance_(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // The notify comes after the new layout is in place. Every overload does this, so each call
    // rebinds all fields, re-attaches the handlers and runs afterViews again.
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

  public static BambooPaidSubscriptionActivity_.IntentBuilder_ intent(Context context) {
    // Starts from any Context, but a result comes back only when that context is an Activity.
    return new BambooPaidSubscriptionActivity_.IntentBuilder_(context);
  }

  public static BambooPaidSubscriptionActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
    // The builder's context becomes the fragment's host activity, and startForResult sends the
    // result to the fragment.
    return new BambooPaidSubscriptionActivity_.IntentBuilder_(fragment);
  }

  public static BambooPaidSubscriptionActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new BambooPaidSubscriptionActivity_.IntentBuilder_(supportFragment);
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
    // Each lookup casts to the widget type the base field declares. An id that is absent from this
    // layout leaves its field null.
    wrapper_dialog_package_detail = ((LinearLayout) hasViews.internalFindViewById(R.id.wrapper_dialog_package_detail));
    tv_package_detail_title = ((TextView) hasViews.internalFindViewById(R.id.tv_package_detail_title));
    tv_package_detail_description = ((TextView) hasViews.internalFindViewById(R.id.tv_package_detail_description));
    subscribe_button = ((Button) hasViews.internalFindViewById(R.id.subscribe_button));
    skip_button = ((Button) hasViews.internalFindViewById(R.id.skip_button));
    cancel_button = ((Button) hasViews.internalFindViewById(R.id.cancel_button));
    // Although it is a TextView, switch_to_auth_view still gets a click handler below, as do
    // restore_button and faq_link.
    switch_to_auth_view = ((TextView) hasViews.internalFindViewById(R.id.switch_to_auth_view));
    auth_fragment_container = ((ViewGroup) hasViews.internalFindViewById(R.id.auth_fragment_container));
    ll_skip_button = ((ViewGroup) hasViews.internalFindViewById(R.id.ll_skip_button));
    terms_of_use_link = ((TextView) hasViews.internalFindViewById(R.id.terms_of_use_link));
    tv_privacy_policy = ((TextView) hasViews.internalFindViewById(R.id.tv_privacy_policy));
    tv_terms_of_service = ((TextView) hasViews.internalFindViewById(R.id.tv_terms_of_service));
    container_terms_of_use = ((LinearLayout) hasViews.internalFindViewById(R.id.container_terms_of_use));
    faq_link = ((TextView) hasViews.internalFindViewById(R.id.faq_link));
    free_trial_message = ((TextView) hasViews.internalFindViewById(R.id.free_trial_message));
    restore_button = ((TextView) hasViews.internalFindViewById(R.id.restore_button));
    select_option_text = ((TextView) hasViews.internalFindViewById(R.id.select_option_text));
    plan_list_listview = ((ViewPager2) hasViews.internalFindViewById(R.id.plan_list_listview));
    progress_subscription = ((ProgressBar) hasViews.internalFindViewById(R.id.progress_subscription));
    container_nestedview_content = ((NestedScrollView) hasViews.internalFindViewById(R.id.container_nestedview_content));
    premium_title_text = ((TextView) hasViews.internalFindViewById(R.id.premium_title_text));
    content = ((LinearLayout) hasViews.internalFindViewById(R.id.content));
    containerWrapper = ((LinearLayout) hasViews.internalFindViewById(R.id.containerWrapper));
    container_premium_subscription = ((RelativeLayout) hasViews.internalFindViewById(R.id.container_premium_subscription));
    container_premium_sub_primary = ((RelativeLayout) hasViews.internalFindViewById(R.id.container_premium_sub_primary));
    container_premium_sub_secondary = ((RelativeLayout) hasViews.internalFindViewById(R.id.container_premium_sub_secondary));
    product_fragment = ((ViewGroup) hasViews.internalFindViewById(R.id.product_fragment));
    card_border = ((ConstraintLayout) hasViews.internalFindViewById(R.id.card_border));
    purchase_dialog_main_view = ((CardView) hasViews.internalFindViewById(R.id.purchase_dialog_main_view));
    container_landing = ((LinearLayout) hasViews.internalFindViewById(R.id.container_landing));
    tv_landing_header_title = ((TextView) hasViews.internalFindViewById(R.id.tv_landing_header_title));
    tv_landing_subtitle = ((TextView) hasViews.internalFindViewById(R.id.tv_landing_subtitle));
    iv_landing_logo = ((ImageView) hasViews.internalFindViewById(R.id.iv_landing_logo));
    subscription_item_icon = ((ImageView) hasViews.internalFindViewById(R.id.subscription_item_icon));
    activity_registration_image_bg = ((ImageView) hasViews.internalFindViewById(R.id.activity_registration_image_bg));
    appLogo = ((ImageView) hasViews.internalFindViewById(R.id.appLogo));
    // Kept as a plain View, so a widget of any type with this id binds without a cast error.
    wrapper_auth_overlay = ((View) hasViews.internalFindViewById(R.id.wrapper_auth_overlay));
    divider_landing = ((LinearLayout) hasViews.internalFindViewById(R.id.divider_landing));
    confirm_password = ((EditText) hasViews.internalFindViewById(R.id.confirm_password));
    // Only these six of the bound views get click handlers, and each is skipped when its view is
    // null.
    if (subscribe_button!= null) {
      subscribe_button.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          BambooPaidSubscriptionActivity_.this.subscribe_button();
        }

      }
      );
    }
    if (restore_button!= null) {
      restore_button.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          BambooPaidSubscriptionActivity_.this.restore_button();
        }

      }
      );
    }
    if (cancel_button!= null) {
      cancel_button.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          BambooPaidSubscriptionActivity_.this.cancel_button();
        }

      }
      );
    }
    if (faq_link!= null) {
      faq_link.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          BambooPaidSubscriptionActivity_.this.faq_link();
        }

      }
      );
    }
    if (skip_button!= null) {
      skip_button.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          BambooPaidSubscriptionActivity_.this.skip_button();
        }

      }
      );
    }
    if (switch_to_auth_view!= null) {
      switch_to_auth_view.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          BambooPaidSubscriptionActivity_.this.switch_to_auth_view();
        }

      }
      );
    }
    // Runs after all thirty-nine fields are bound and the handlers are attached, so afterViews can
    // rely on both.
    afterViews();
  }

  @Override
  void showLoginView() {
    // Queued on the main-thread handler even at delay 0, so the base method runs after this call
    // returns.
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        BambooPaidSubscriptionActivity_.super.showLoginView();
      }

    }
    , 0L);
  }

  @Override
  public void onSignUpSuccess(final String userId, final String password, final Boolean isSubscriptionCompleted) {
    // The arguments are final so the Runnable can capture them. isSubscriptionCompleted is passed
    // on unchanged, null included, and the base method runs on the main thread after this method
    // returns.
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        BambooPaidSubscriptionActivity_.super.onSignUpSuccess(userId, password, isSubscriptionCompleted);
      }

    }
    , 0L);
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<BambooPaidSubscriptionActivity_.IntentBuilder_>
  {

    /**
     * At most one of fragment_ and fragmentSupport_ is set, depending on the constructor used.
     * When both are null, startForResult takes the plain context path.
     */
    private android.app.Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, BambooPaidSubscriptionActivity_.class);
    }

    public IntentBuilder_(android.app.Fragment fragment) {
      // fragment.getActivity() becomes the context, so the fragment must be attached when the
      // builder is made.
      super(fragment.getActivity(), BambooPaidSubscriptionActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), BambooPaidSubscriptionActivity_.class);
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
      // Returned so the caller can chain further calls on the same context.
      return new PostActivityStarter(context);
    }

  }

}
