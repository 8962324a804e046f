/*
 * Builds the registration screen's fragment, filling its service fields and view fields before the
 * inherited logic uses them. onCreate swaps in this instance's OnViewChangedNotifier so that init_
 * registers the fragment with it, and it puts back the previous notifier afterwards. After
 * onCreateView and onViewCreated, the notifier calls onViewChanged, which looks up every widget,
 * attaches the click handlers and then calls afterViews. The progress calls run on the main thread
 * and the device-token registration runs in the background. onDestroyView drops every view
 * reference, so the next view creation binds them again.
 */
package com.evdevia.bamboomobileui.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.bamboomobileui.view.item.BambooCustomEditText;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.models.PvpUserModel_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BambooRegistrationFragment_
    extends BambooRegistrationFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Private to this instance; listeners register with it only while onCreate has made it the
     * current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view of the inflated layout; it is null before onCreateView and after onDestroyView,
     * and internalFindViewById depends on that.
     */
    private View contentView_;
    /**
     * Store for getBean and putBean, keyed by class; nothing in this class fills it on its own.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before, so it can be put back once
        // setup ends.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that the superclass's onCreate already sees its helper and
        // model fields set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back so that registrations made later by other components do
        // not land on this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null, rather than throwing, when no view exists; onViewChanged then leaves each
        // field null and skips the listeners.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own view; the layout below is inflated only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.activity_bamboo_registration, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The superclass handles teardown first while the fields are still set; only then are they
        // cleared.
        super.onDestroyView();
        // Clearing the root and every bound widget lets the destroyed view hierarchy be freed
        // while the fragment object itself lives on.
        contentView_ = null;
        first_name = null;
        last_name = null;
        email_edit_text = null;
        promo_code = null;
        password = null;
        confirm_password = null;
        activity_registration_view = null;
        registration_form_view = null;
        spinner_gender = null;
        tv_gender = null;
        dob_edit_text = null;
        phone_edit_text = null;
        container_gender = null;
        registration_url_view = null;
        registration_url_message = null;
        registration_progress_bar = null;
        app_logo = null;
        registration_app_logo = null;
        info_help = null;
        registration_url_cancel_button = null;
        registration_url_go_button = null;
        til_first_name = null;
        til_lastname = null;
        til_email = null;
        til_dob = null;
        til_phone = null;
        til_promo_code = null;
        til_password = null;
        til_confirm_password = null;
    }

    /**
     * Fills the dependency fields; the listener registration here only takes effect because
     * onCreate has made this instance's notifier current.
     */
    private void init_(Bundle savedInstanceState) {
        sharedPreferences = new SharedPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        pvpTokenModel = PvpTokenModel_.getInstance_(getActivity());
        pvpUserModel = PvpUserModel_.getInstance_(getActivity());
        helper = PvpHelper_.getInstance_(getActivity());
        pvpColors = PvpColors_.getInstance_(getActivity());
        uiUtils = BambooUiUtils_.getInstance_(getActivity());
        pvpHelper = PvpHelper_.getInstance_(getActivity());
        pvpLocalizationHelper = PvpLocalizationHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BambooRegistrationFragment_.FragmentBuilder_ builder() {
        return new BambooRegistrationFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // Unchecked cast; returns null when nothing was stored under the key.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    /**
     * Runs once per view creation, called from notifyViewChanged in onViewCreated; each lookup may
     * return null if the layout lacks that id.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        first_name = ((BambooCustomEditText) hasViews.internalFindViewById(R.id.first_name));
        last_name = ((BambooCustomEditText) hasViews.internalFindViewById(R.id.last_name));
        email_edit_text = ((BambooCustomEditText) hasViews.internalFindViewById(R.id.email_edit_text));
        promo_code = ((BambooCustomEditText) hasViews.internalFindViewById(R.id.promo_code));
        password = ((BambooCustomEditText) hasViews.internalFindViewById(R.id.password));
        confirm_password = ((BambooCustomEditText) hasViews.internalFindViewById(R.id.confirm_password));
        activity_registration_view = ((RelativeLayout) hasViews.internalFindViewById(R.id.activity_registration_view));
        registration_form_view = ((LinearLayout) hasViews.internalFindViewById(R.id.registration_form_view));
        spinner_gender = ((Spinner) hasViews.internalFindViewById(R.id.spinner_gender));
        tv_gender = ((TextView) hasViews.internalFindViewById(R.id.tv_gender));
        dob_edit_text = ((BambooCustomEditText) hasViews.internalFindViewById(R.id.dob_edit_text));
        phone_edit_text = ((BambooCustomEditText) hasViews.internalFindViewById(R.id.phone_edit_text));
        container_gender = ((LinearLayout) hasViews.internalFindViewById(R.id.container_gender));
        registration_url_view = ((RelativeLayout) hasViews.internalFindViewById(R.id.registration_url_view));
        registration_url_message = ((TextView) hasViews.internalFindViewById(R.id.registration_url_message));
        registration_progress_bar = ((ProgressBar) hasViews.internalFindViewById(R.id.registration_progress_bar));
        app_logo = ((ImageView) hasViews.internalFindViewById(R.id.app_logo));
        registration_app_logo = ((ImageView) hasViews.internalFindViewById(R.id.registration_app_logo));
        info_help = ((TextView) hasViews.internalFindViewById(R.id.info_help));
        registration_url_cancel_button = ((Button) hasViews.internalFindViewById(R.id.registration_url_cancel_button));
        registration_url_go_button = ((Button) hasViews.internalFindViewById(R.id.registration_url_go_button));
        til_first_name = ((TextInputLayout) hasViews.internalFindViewById(R.id.til_first_name));
        til_lastname = ((TextInputLayout) hasViews.internalFindViewById(R.id.til_lastname));
        til_email = ((TextInputLayout) hasViews.internalFindViewById(R.id.til_email));
        til_dob = ((TextInputLayout) hasViews.internalFindViewById(R.id.til_dob));
        til_phone = ((TextInputLayout) hasViews.internalFindViewById(R.id.til_phone));
        til_promo_code = ((TextInputLayout) hasViews.internalFindViewById(R.id.til_promo_code));
        til_password = ((TextInputLayout) hasViews.internalFindViewById(R.id.til_password));
        til_confirm_password = ((TextInputLayout) hasViews.internalFindViewById(R.id.til_confirm_password));
        {
            // The cancel button is only looked up to attach its click handler and is not stored in
            // a field.
            View view = hasViews.internalFindViewById(R.id.cancel_button);
            // Each handler is attached only when its view exists, so a layout without that id does
            // not cause a NullPointerException.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        BambooRegistrationFragment_.this.cancel_button();
                    }

                }
                );
            }
        }
        if (registration_url_cancel_button!= null) {
            registration_url_cancel_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BambooRegistrationFragment_.this.registration_url_cancel_button();
                }

            }
            );
        }
        if (registration_url_go_button!= null) {
            registration_url_go_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BambooRegistrationFragment_.this.registration_url_go_button();
                }

            }
            );
        }
        // Called last so that afterViews finds every field bound and every click handler in place.
        afterViews();
    }

    @Override
    public void showProgress() {
        // Runs the inherited method on the main thread, because Android widgets may only be
        // changed there; callers may be on background threads.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooRegistrationFragment_.super.showProgress();
            }

        }, 0);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooRegistrationFragment_.super.hideProgress();
            }

        }, 0);
    }

    @Override
    void setFirebaseRegistration(final String deviceToken, final String d_type) {
        // Wraps the inherited call in a task with zero delay that runs off the main thread, so
        // network work does not block the UI.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BambooRegistrationFragment_.super.setFirebaseRegistration(deviceToken, d_type);
                } catch (Throwable e) {
                    // The executor would otherwise swallow the failure; passing it to the default
                    // uncaught handler reports it as an app crash.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task_);
    }

    /**
     * The builder is obtained through builder(), which supplies the argument bundle that build
     * attaches.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<BambooRegistrationFragment_.FragmentBuilder_, BambooRegistrationFragment>
    {


        @Override
        public BambooRegistrationFragment build() {
            // Creates this subclass rather than the parent type, so the lifecycle overrides above
            // take effect.
            BambooRegistrationFragment_ fragment_ = new BambooRegistrationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
