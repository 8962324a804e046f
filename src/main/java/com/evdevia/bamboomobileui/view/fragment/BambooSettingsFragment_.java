/*
 * Adds the framework wiring to BambooSettingsFragment: it supplies helper objects, binds views,
 * attaches click handlers and moves selected methods onto the right thread. In onCreate, a
 * per-instance notifier is installed while init_ fills the helper fields and registers this
 * fragment as a listener. onCreateView then yields the root view, and onViewCreated fires the
 * notifier, which calls back into onViewChanged. That callback binds every view field, attaches
 * the listeners and finally runs afterViews. Several overridden methods post the parent's body to
 * the main thread, getUserInstances runs the parent's body on a background thread, and
 * onDestroyView clears every view reference again.
 */
package com.evdevia.bamboomobileui.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.bamboomobileui.view.adapter.BambooSettingsListAdapter_;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.models.PvpUserInstanceModel_;
import com.evdevia.pvpclient.models.PvpUserModel_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.utils.PvpEncryptionHelper_;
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

/**
 * Instances come from builder() or the no-arg constructor; the lifecycle overrides below must keep
 * their order of super calls and notifier steps for the bindings to be filled.
 */
public final class BambooSettingsFragment_
    extends BambooSettingsFragment
    implements HasViews, OnViewChangedListener, BeanHolder
{

    /**
     * Owned by this instance, so the listener registered in init_ is told about this fragment's
     * views and no other's.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean, with at most one entry per class; putting a second bean of the
     * same class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Holds the root view between onCreateView and onDestroyView and is null outside that window,
     * which is what makes internalFindViewById return null then.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps this instance's notifier into the shared static slot and returns
        // the one that was there, so the registration inside init_ lands on
        // onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so every helper field is already set when the parent's
        // onCreate code reads it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the previous notifier back, so listeners that other components register later do
        // not attach to this fragment.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null when no root view exists, i.e. before onCreateView or after onDestroyView. The
     * cast to T is unchecked, so a mismatched type only fails where the result is assigned.
     */
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent gets the first chance to build the view; the layout below is used only when
        // it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment machinery adds the returned view to the
            // container itself; passing true would attach it twice.
            contentView_ = inflater.inflate(R.layout.fragment_bamboo_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing happens after the parent's teardown has run. From here on every view field is
        // null until the next onViewChanged, so code that may run in between, such as delayed UI
        // tasks, sees null views.
        super.onDestroyView();
        // Dropping the root and all child references lets the view tree be collected while the
        // fragment instance itself stays alive, for example on the back stack.
        contentView_ = null;
        fragment_settings_poweredby = null;
        anonymous_text = null;
        first_name_title = null;
        tv_purchases_sectionheader_title = null;
        iv_settings_bg = null;
        settings_scrollview = null;
        fragment_settings_poweredby_title = null;
        fragment_settings_main_view = null;
        settings_progress_view = null;
        first_name_edit = null;
        last_name_title = null;
        last_name_edit = null;
        email_text_title = null;
        email_edit_text = null;
        password_title = null;
        password = null;
        password_linear_layout = null;
        confirm_password_title = null;
        confirm_password = null;
        confirm_password_linear_layout = null;
        edit_details_button = null;
        container_settings_lists = null;
        cancel_button = null;
        submit_button = null;
        account_text_title = null;
        settings_purchases_section = null;
        restore_purchase_text = null;
        setting_purchasedpackage_contaner = null;
        setting_section_restorepurchase = null;
        iv_purchased_packages = null;
        purchasd_packages_labeltext = null;
        rv_purchased_packages = null;
        restore_purchase_labeltext = null;
        fragment_settings_poweredby_image = null;
        cancel_membership_section = null;
        cancel_membership_section_text = null;
        how_to_cancel_membership_section = null;
        setting_subsection_membership = null;
        tv_membership_sectionheader_title = null;
        how_to_cancel_membership_text = null;
        first_name_linear_layout = null;
        last_name_linear_layout = null;
        email_linear_layout = null;
        ll_buttons = null;
        fragment_settings_version_text = null;
        anonymous_ll = null;
        fragment_account_settings = null;
        anonymous_login = null;
        anonymous_signup = null;
        switch_account = null;
        switch_account_submit = null;
        switch_account_bottom = null;
        switch_account_top = null;
        language_section = null;
        pip_section = null;
        tv_pipselection_title = null;
        tv_pipselection_description = null;
        switch_pip = null;
        tv_languageselection_title = null;
        iv_setting_language_icon = null;
        iv_setting_pip_icon = null;
        iv_cancelmember_info_link = null;
        iv_cancelmember_link = null;
        iv_setting_cancelmembership = null;
        iv_setting_restorepurchase = null;
        tv_change_language_text = null;
        current_account_text = null;
        switch_account_submit_btn = null;
        setting_section_notifications = null;
        iv_setting_notification_icon = null;
        tv_notification_title = null;
        tv_notification_description = null;
        switch_notification = null;
        setting_profile_header = null;
        card_setting_profile_header = null;
        tv_setting_profile_initial = null;
        tv_setting_username = null;
        tv_setting_email = null;
        cv_profile_header_edit = null;
        container_settings = null;
        tv_header_settings = null;
        tv_header_editprofile = null;
        delete_account = null;
        account_option_label = null;
        account_option_container = null;
        tv_header_account_option = null;
        iv_setting_account_delete = null;
        container_account_delete = null;
        container_account_logout = null;
        iv_setting_account_logout = null;
        account_logout_label = null;
        settings_support_container = null;
        cancel_membership_description = null;
        tv_header_support = null;
        container_support = null;
        iv_settings_support = null;
        settings_support_label = null;
        iv_support_link = null;
        container_settings_primary = null;
        container_landing = null;
        tv_landing_header_title = null;
        tv_landing_subtitle = null;
        divider_landing = null;
        iv_landing_logo = null;
    }

    /**
     * The savedInstanceState argument is not read here; only the helper fields are filled.
     */
    private void init_(Bundle savedInstanceState) {
        // Only this field gets a fresh object; the others below come from getInstance_ factories
        // that take the activity, so they need an attached activity at onCreate time.
        sharedPreferences = new SharedPreferences_(getActivity());
        // Registers with whichever notifier is installed at this moment, which is
        // onViewChangedNotifier_ because of the swap in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The fragment itself is passed as the adapter's second argument, so the adapter can call
        // back into it.
        settingsListAdapter = BambooSettingsListAdapter_.getInstance_(getActivity(), this);
        uiUtils = BambooUiUtils_.getInstance_(getActivity());
        pvpHelper = PvpHelper_.getInstance_(getActivity());
        pvpColors = PvpColors_.getInstance_(getActivity());
        localizationHelper = PvpLocalizationHelper_.getInstance_(getActivity());
        tokenModel = PvpTokenModel_.getInstance_(getActivity());
        userModel = PvpUserModel_.getInstance_(getActivity());
        userInstanceModel = PvpUserInstanceModel_.getInstance_(getActivity());
        encryptionHelper = PvpEncryptionHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent's onViewCreated runs before the notifier fires, so at that point the view
        // fields are still unbound.
        super.onViewCreated(view, savedInstanceState);
        // Delivers onViewChanged(this) to each registered listener, here this fragment, which then
        // resolves views through internalFindViewById on contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Each call returns a fresh builder, and build() on it yields a new fragment carrying the
     * builder's arguments.
     */
    public static BambooSettingsFragment_ .FragmentBuilder_ builder() {
        return new BambooSettingsFragment_ .FragmentBuilder_();
    }

    @Override
    public<T extends Object> T getBean(Class<T> beanClass) {
        // Yields null for a class that was never put; the cast is unchecked, so the stored object
        // must really be of type T.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T extends Object> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup below returns null when the id is absent from the inflated layout. A cast of
        // null succeeds, so a missing view leaves its field null instead of throwing.
        fragment_settings_poweredby = ((RelativeLayout) hasViews.internalFindViewById(R.id.fragment_settings_poweredby));
        anonymous_text = ((TextView) hasViews.internalFindViewById(R.id.anonymous_text));
        first_name_title = ((TextView) hasViews.internalFindViewById(R.id.first_name_title));
        tv_purchases_sectionheader_title = ((TextView) hasViews.internalFindViewById(R.id.tv_purchases_sectionheader_title));
        iv_settings_bg = ((ImageView) hasViews.internalFindViewById(R.id.iv_settings_bg));
        settings_scrollview = ((NestedScrollView) hasViews.internalFindViewById(R.id.settings_scrollview));
        fragment_settings_poweredby_title = ((TextView) hasViews.internalFindViewById(R.id.fragment_settings_poweredby_title));
        fragment_settings_main_view = ((RelativeLayout) hasViews.internalFindViewById(R.id.fragment_settings_main_view));
        settings_progress_view = ((ProgressBar) hasViews.internalFindViewById(R.id.settings_progress_view));
        first_name_edit = ((EditText) hasViews.internalFindViewById(R.id.first_name_edit));
        last_name_title = ((TextView) hasViews.internalFindViewById(R.id.last_name_title));
        last_name_edit = ((EditText) hasViews.internalFindViewById(R.id.last_name_edit));
        email_text_title = ((TextView) hasViews.internalFindViewById(R.id.email_text_title));
        email_edit_text = ((EditText) hasViews.internalFindViewById(R.id.email_edit_text));
        password_title = ((TextView) hasViews.internalFindViewById(R.id.password_title));
        password = ((EditText) hasViews.internalFindViewById(R.id.password));
        password_linear_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.password_linear_layout));
        confirm_password_title = ((TextView) hasViews.internalFindViewById(R.id.confirm_password_title));
        confirm_password = ((EditText) hasViews.internalFindViewById(R.id.confirm_password));
        confirm_password_linear_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.confirm_password_linear_layout));
        edit_details_button = ((ImageButton) hasViews.internalFindViewById(R.id.edit_details_button));
        container_settings_lists = ((RelativeLayout) hasViews.internalFindViewById(R.id.container_settings_lists));
        cancel_button = ((Button) hasViews.internalFindViewById(R.id.cancel_button));
        submit_button = ((Button) hasViews.internalFindViewById(R.id.submit_button));
        account_text_title = ((TextView) hasViews.internalFindViewById(R.id.account_text_title));
        settings_purchases_section = ((LinearLayout) hasViews.internalFindViewById(R.id.settings_purchases_section));
        restore_purchase_text = ((TextView) hasViews.internalFindViewById(R.id.restore_purchase_text));
        setting_purchasedpackage_contaner = ((LinearLayout) hasViews.internalFindViewById(R.id.setting_purchasedpackage_contaner));
        setting_section_restorepurchase = ((LinearLayout) hasViews.internalFindViewById(R.id.setting_section_restorepurchase));
        iv_purchased_packages = ((ImageView) hasViews.internalFindViewById(R.id.iv_purchased_packages));
        purchasd_packages_labeltext = ((TextView) hasViews.internalFindViewById(R.id.purchasd_packages_labeltext));
        // The list of purchased packages is only bound here; the adapter is attached to it
        // elsewhere.
        rv_purchased_packages = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_purchased_packages));
        restore_purchase_labeltext = ((TextView) hasViews.internalFindViewById(R.id.restore_purchase_labeltext));
        fragment_settings_poweredby_image = ((ImageView) hasViews.internalFindViewById(R.id.fragment_settings_poweredby_image));
        cancel_membership_section = ((LinearLayout) hasViews.internalFindViewById(R.id.cancel_membership_section));
        cancel_membership_section_text = ((TextView) hasViews.internalFindViewById(R.id.cancel_membership_section_text));
        how_to_cancel_membership_section = ((LinearLayout) hasViews.internalFindViewById(R.id.how_to_cancel_membership_section));
        setting_subsection_membership = ((LinearLayout) hasViews.internalFindViewById(R.id.setting_subsection_membership));
        tv_membership_sectionheader_title = ((TextView) hasViews.internalFindViewById(R.id.tv_membership_sectionheader_title));
        how_to_cancel_membership_text = ((TextView) hasViews.internalFindViewById(R.id.how_to_cancel_membership_text));
        first_name_linear_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.first_name_linear_layout));
        last_name_linear_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.last_name_linear_layout));
        email_linear_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.email_linear_layout));
        ll_buttons = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_buttons));
        fragment_settings_version_text = ((TextView) hasViews.internalFindViewById(R.id.fragment_settings_version_text));
        anonymous_ll = ((LinearLayout) hasViews.internalFindViewById(R.id.anonymous_ll));
        fragment_account_settings = ((LinearLayout) hasViews.internalFindViewById(R.id.fragment_account_settings));
        anonymous_login = ((Button) hasViews.internalFindViewById(R.id.anonymous_login));
        anonymous_signup = ((Button) hasViews.internalFindViewById(R.id.anonymous_signup));
        switch_account = ((LinearLayout) hasViews.internalFindViewById(R.id.switch_account));
        switch_account_submit = ((LinearLayout) hasViews.internalFindViewById(R.id.switch_account_submit));
        switch_account_bottom = ((LinearLayout) hasViews.internalFindViewById(R.id.switch_account_bottom));
        switch_account_top = ((LinearLayout) hasViews.internalFindViewById(R.id.switch_account_top));
        language_section = ((LinearLayout) hasViews.internalFindViewById(R.id.language_section));
        pip_section = ((LinearLayout) hasViews.internalFindViewById(R.id.pip_section));
        tv_pipselection_title = ((TextView) hasViews.internalFindViewById(R.id.tv_pipselection_title));
        tv_pipselection_description = ((TextView) hasViews.internalFindViewById(R.id.tv_pipselection_description));
        // Both switches are bound as SwitchCompat, so the layout must declare that class or a
        // subclass, or the cast throws ClassCastException.
        switch_pip = ((SwitchCompat) hasViews.internalFindViewById(R.id.switch_pip));
        tv_languageselection_title = ((TextView) hasViews.internalFindViewById(R.id.tv_languageselection_title));
        iv_setting_language_icon = ((ImageView) hasViews.internalFindViewById(R.id.iv_setting_language_icon));
        iv_setting_pip_icon = ((ImageView) hasViews.internalFindViewById(R.id.iv_setting_pip_icon));
        iv_cancelmember_info_link = ((ImageView) hasViews.internalFindViewById(R.id.iv_cancelmember_info_link));
        iv_cancelmember_link = ((ImageView) hasViews.internalFindViewById(R.id.iv_cancelmember_link));
        iv_setting_cancelmembership = ((ImageView) hasViews.internalFindViewById(R.id.iv_setting_cancelmembership));
        iv_setting_restorepurchase = ((ImageView) hasViews.internalFindViewById(R.id.iv_setting_restorepurchase));
        tv_change_language_text = ((TextView) hasViews.internalFindViewById(R.id.tv_change_language_text));
        current_account_text = ((TextView) hasViews.internalFindViewById(R.id.current_account_text));
        switch_account_submit_btn = ((Button) hasViews.internalFindViewById(R.id.switch_account_submit_btn));
        setting_section_notifications = ((LinearLayout) hasViews.internalFindViewById(R.id.setting_section_notifications));
        iv_setting_notification_icon = ((ImageView) hasViews.internalFindViewById(R.id.iv_setting_notification_icon));
        tv_notification_title = ((TextView) hasViews.internalFindViewById(R.id.tv_notification_title));
        tv_notification_description = ((TextView) hasViews.internalFindViewById(R.id.tv_notification_description));
        switch_notification = ((SwitchCompat) hasViews.internalFindViewById(R.id.switch_notification));
        setting_profile_header = ((LinearLayout) hasViews.internalFindViewById(R.id.setting_profile_header));
        // The profile header and its edit control are CardViews; only the edit card,
        // cv_profile_header_edit, receives a click listener below.
        card_setting_profile_header = ((CardView) hasViews.internalFindViewById(R.id.card_setting_profile_header));
        tv_setting_profile_initial = ((TextView) hasViews.internalFindViewById(R.id.tv_setting_profile_initial));
        tv_setting_username = ((TextView) hasViews.internalFindViewById(R.id.tv_setting_username));
        tv_setting_email = ((TextView) hasViews.internalFindViewById(R.id.tv_setting_email));
        cv_profile_header_edit = ((CardView) hasViews.internalFindViewById(R.id.cv_profile_header_edit));
        container_settings = ((LinearLayout) hasViews.internalFindViewById(R.id.container_settings));
        tv_header_settings = ((TextView) hasViews.internalFindViewById(R.id.tv_header_settings));
        tv_header_editprofile = ((TextView) hasViews.internalFindViewById(R.id.tv_header_editprofile));
        delete_account = ((TextView) hasViews.internalFindViewById(R.id.delete_account));
        account_option_label = ((TextView) hasViews.internalFindViewById(R.id.account_option_label));
        account_option_container = ((LinearLayout) hasViews.internalFindViewById(R.id.account_option_container));
        tv_header_account_option = ((TextView) hasViews.internalFindViewById(R.id.tv_header_account_option));
        iv_setting_account_delete = ((ImageView) hasViews.internalFindViewById(R.id.iv_setting_account_delete));
        container_account_delete = ((LinearLayout) hasViews.internalFindViewById(R.id.container_account_delete));
        container_account_logout = ((LinearLayout) hasViews.internalFindViewById(R.id.container_account_logout));
        iv_setting_account_logout = ((ImageView) hasViews.internalFindViewById(R.id.iv_setting_account_logout));
        account_logout_label = ((TextView) hasViews.internalFindViewById(R.id.account_logout_label));
        settings_support_container = ((LinearLayout) hasViews.internalFindViewById(R.id.settings_support_container));
        cancel_membership_description = ((TextView) hasViews.internalFindViewById(R.id.cancel_membership_description));
        tv_header_support = ((TextView) hasViews.internalFindViewById(R.id.tv_header_support));
        container_support = ((LinearLayout) hasViews.internalFindViewById(R.id.container_support));
        iv_settings_support = ((ImageView) hasViews.internalFindViewById(R.id.iv_settings_support));
        settings_support_label = ((TextView) hasViews.internalFindViewById(R.id.settings_support_label));
        iv_support_link = ((ImageView) hasViews.internalFindViewById(R.id.iv_support_link));
        container_settings_primary = ((RelativeLayout) hasViews.internalFindViewById(R.id.container_settings_primary));
        container_landing = ((LinearLayout) hasViews.internalFindViewById(R.id.container_landing));
        tv_landing_header_title = ((TextView) hasViews.internalFindViewById(R.id.tv_landing_header_title));
        tv_landing_subtitle = ((TextView) hasViews.internalFindViewById(R.id.tv_landing_subtitle));
        divider_landing = ((LinearLayout) hasViews.internalFindViewById(R.id.divider_landing));
        iv_landing_logo = ((ImageView) hasViews.internalFindViewById(R.id.iv_landing_logo));
        // Each listener is attached only when its view was found, so a layout without that id
        // simply has no handler instead of a NullPointerException.
        if (container_account_logout!= null) {
            container_account_logout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The clicked view is ignored; each handler calls the parent's no-argument
                    // method of the same name as the field, resolved through this subclass.
                    BambooSettingsFragment_.this.container_account_logout();
                }

            }
            );
        }
        if (delete_account!= null) {
            delete_account.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // delete_account and container_account_delete are separate views, each routed
                    // to its own parent method, so deletion can start from either one.
                    BambooSettingsFragment_.this.delete_account();
                }

            }
            );
        }
        if (language_section!= null) {
            language_section.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BambooSettingsFragment_.this.language_section();
                }

            }
            );
        }
        if (container_account_delete!= null) {
            container_account_delete.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BambooSettingsFragment_.this.container_account_delete();
                }

            }
            );
        }
        if (switch_account_submit_btn!= null) {
            switch_account_submit_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BambooSettingsFragment_.this.switch_account_submit_btn();
                }

            }
            );
        }
        if (anonymous_login!= null) {
            anonymous_login.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BambooSettingsFragment_.this.anonymous_login();
                }

            }
            );
        }
        if (anonymous_signup!= null) {
            anonymous_signup.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BambooSettingsFragment_.this.anonymous_signup();
                }

            }
            );
        }
        if (how_to_cancel_membership_text!= null) {
            how_to_cancel_membership_text.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Both membership-cancellation views and their section container get
                    // independent handlers, so one tap can reach a parent method from either the
                    // text or the section layout.
                    BambooSettingsFragment_.this.how_to_cancel_membership_text();
                }

            }
            );
        }
        if (setting_subsection_membership!= null) {
            setting_subsection_membership.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BambooSettingsFragment_.this.setting_subsection_membership();
                }

            }
            );
        }
        if (cancel_membership_section_text!= null) {
            cancel_membership_section_text.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BambooSettingsFragment_.this.cancel_membership_section_text();
                }

            }
            );
        }
        if (cancel_membership_section!= null) {
            cancel_membership_section.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BambooSettingsFragment_.this.cancel_membership_section();
                }

            }
            );
        }
        if (restore_purchase_text!= null) {
            restore_purchase_text.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BambooSettingsFragment_.this.restore_purchase_text();
                }

            }
            );
        }
        if (edit_details_button!= null) {
            edit_details_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BambooSettingsFragment_.this.edit_details_button();
                }

            }
            );
        }
        if (cv_profile_header_edit!= null) {
            cv_profile_header_edit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BambooSettingsFragment_.this.cv_profile_header_edit();
                }

            }
            );
        }
        if (cancel_button!= null) {
            cancel_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BambooSettingsFragment_.this.cancel_button();
                }

            }
            );
        }
        if (container_support!= null) {
            container_support.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BambooSettingsFragment_.this.container_support();
                }

            }
            );
        }
        if (submit_button!= null) {
            submit_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BambooSettingsFragment_.this.submit_button();
                }

            }
            );
        }
        // Runs after every field is bound and every listener attached, so afterViews can touch any
        // view; fields whose ids were missing are still null.
        afterViews();
    }

    @Override
    public void setSwitchAccountView() {
        // The parent's body is posted to the main-thread handler with no delay. The call returns
        // before that body runs, and it runs after any work already queued on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Calls made from inside the parent class also dispatch to this override, so a
                // parent method on a background thread can call it and the view work still happens
                // on the main thread.
                BambooSettingsFragment_.super.setSwitchAccountView();
            }

        }
        , 0L);
    }

    @Override
    void displaySwitchAccountButton(final int show) {
        // The show argument is final so that the posted Runnable can capture it; the parent
        // receives the value as it was at call time.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooSettingsFragment_.super.displaySwitchAccountButton(show);
            }

        }
        , 0L);
    }

    @Override
    public void setPoweredBy() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooSettingsFragment_.super.setPoweredBy();
            }

        }
        , 0L);
    }

    @Override
    public void setVersionText() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooSettingsFragment_.super.setVersionText();
            }

        }
        , 0L);
    }

    @Override
    public void setSettingsAnonymousMode() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Like the other posted methods, the parent body runs after a later main-thread
                // turn, so code right after the call must not expect the anonymous-mode views to
                // be updated yet.
                BambooSettingsFragment_.super.setSettingsAnonymousMode();
            }

        }
        , 0L);
    }

    @Override
    void myAccountMode(final boolean isMyAccount) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // isMyAccount is captured by value, so successive calls each deliver their own
                // flag, in posting order.
                BambooSettingsFragment_.super.myAccountMode(isMyAccount);
            }

        }
        , 0L);
    }

    @Override
    void reloadSettings() {
        // The reload is posted with a 700 ms delay. Each call queues a separate run, so three
        // calls in quick succession reload three times, each about 700 ms after its own call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The fragment's view may have been destroyed during the delay, in which case the
                // parent body sees null view fields.
                BambooSettingsFragment_.super.reloadSettings();
            }

        }
        , 700L);
    }

    @Override
    void getPurchaseItems() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The parent's purchase lookup is started on the main thread, so any blocking work
                // inside it would hold up the UI.
                BambooSettingsFragment_.super.getPurchaseItems();
            }

        }
        , 0L);
    }

    @Override
    void showProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // showProgress and hideProgress are posted in call order with equal zero delay, so
                // a show followed by a hide leaves the progress view hidden.
                BambooSettingsFragment_.super.showProgress();
            }

        }
        , 0L);
    }

    @Override
    void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooSettingsFragment_.super.hideProgress();
            }

        }
        , 0L);
    }

    @Override
    public void getUserInstances() {
        // The parent's body runs on the library's background executor with an empty id, zero delay
        // and an empty serial key, so the call returns at once and the result arrives later.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // The body runs off the main thread, so any view updates it makes must go
                    // through the posted methods above, such as hideProgress or reloadSettings.
                    BambooSettingsFragment_.super.getUserInstances();
                } catch (Throwable e) {
                    // A failure is handed to the default uncaught-exception handler with the
                    // current thread, so it is reported as though it were thrown on that thread
                    // instead of ending silently inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The inherited builder gathers arguments into its args bundle; build() hands that bundle to
     * the new fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<BambooSettingsFragment_.FragmentBuilder_, BambooSettingsFragment >
    {


        @Override
        public BambooSettingsFragment build() {
            // The concrete subclass is created, not the parent, so the wiring above applies to
            // fragments made by the builder.
            BambooSettingsFragment_ fragment_ = new BambooSettingsFragment_();
            // The arguments are set before the fragment is returned, and so before it is attached,
            // the only time setArguments may be called on it.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
