/*
 * Extends BambooLoginFragment with view binding, click wiring, model injection and thread dispatch
 * through the AndroidAnnotations runtime. init_ runs inside onCreate with this fragment's notifier
 * swapped in, so its listener registration targets this instance and its model fields are set
 * before the base onCreate. Once the view exists, onViewChanged binds every view field, attaches
 * four click listeners that call same-named base methods, and finally runs afterViews. The
 * progress and layout methods are queued onto the main thread, while setFirebaseLogin runs on a
 * background thread. onDestroyView nulls each view field that onViewChanged set.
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
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.bamboomobileui.view.item.BambooCustomEditText;
import com.evdevia.pvpclient.models.PvpBaseModel_;
import com.evdevia.pvpclient.models.PvpChannelModel_;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.models.PvpUserModel_;
import com.evdevia.pvpclient.models.PvpUserPurchaseModel_;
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

public final class BambooLoginFragment_ extends BambooLoginFragment implements BeanHolder, HasViews, OnViewChangedListener {

	/**
	 * Holds the root view between onCreateView and onDestroyView; outside that window
	 * internalFindViewById returns null.
	 */
	private View contentView_;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The swap makes registerOnViewChangedListener in init_ attach to this instance's
		// notifier; restoring the previous notifier afterwards keeps it from leaking to other
		// objects.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(int id) {
		// Looks only inside the fragment's root, so ids that exist only in the activity layout are
		// not found.
		return (contentView_ == null ? null : (T) contentView_.findViewById(id));
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			// Used only when the base onCreateView returns null; attachToRoot is false because the
			// fragment manager attaches the view.
			contentView_ = inflater.inflate(R.layout.activity_bamboo_login, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing these references lets the destroyed view tree be released; a later onCreateView
		// plus onViewChanged binds a new one.
		contentView_ = null;
		activity_login = null;
		email_edit_text = null;
		password_edit_text = null;
		login_button = null;
		sign_up_button_text = null;
		forgot_password_button = null;
		faq_button = null;
		privacy_and_terms_row = null;
		appLogo = null;
		infoHelp = null;
		til_email = null;
		til_password = null;
		ll_buttons = null;
		login_progress_bar = null;
	}

	private void init_(Bundle savedInstanceState) {
		// Unlike the other fields, the preferences wrapper is a new object built for each fragment
		// instance rather than fetched through getInstance_.
		sharedPreferences = new SharedPreferences_(getActivity());
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		pvpTokenModel = PvpTokenModel_.getInstance_(getActivity());
		pvpUserModel = PvpUserModel_.getInstance_(getActivity());
		channelModel = PvpChannelModel_.getInstance_(getActivity());
		helper = PvpHelper_.getInstance_(getActivity());
		pvpColors = PvpColors_.getInstance_(getActivity());
		baseModel = PvpBaseModel_.getInstance_(getActivity());
		pvpLocalizationHelper = PvpLocalizationHelper_.getInstance_(getActivity());
		uiUtils = BambooUiUtils_.getInstance_(getActivity());
		userPurchaseModel = PvpUserPurchaseModel_.getInstance_(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Leads to onViewChanged below, which binds the views and wires the clicks before
		// afterViews runs.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getBean(Class<T> clazz) {
		// Gives null when nothing was stored for that class.
		return (T)beans_.get(clazz);
	}

	@Override
	public <T> void putBean(Class<T> clazz, T bean) {
		beans_.put(clazz, bean);
	}

	/**
	 * Created with the fragment, so getBean and putBean can be used before any view exists.
	 */
	private final Map<Class<?>,Object> beans_ = (new HashMap<Class<?>,Object>());

	@Override
	public void onViewChanged(HasViews hasViews) {
		activity_login = (RelativeLayout) hasViews.internalFindViewById(R.id.activity_login);
		email_edit_text = (BambooCustomEditText) hasViews.internalFindViewById(R.id.email_edit_text);
		password_edit_text = (BambooCustomEditText) hasViews.internalFindViewById(R.id.password_edit_text);
		login_button = (Button) hasViews.internalFindViewById(R.id.login_button);
		sign_up_button_text = (TextView) hasViews.internalFindViewById(R.id.sign_up_button_text);
		forgot_password_button = (TextView) hasViews.internalFindViewById(R.id.forgot_password_button);
		faq_button = (TextView) hasViews.internalFindViewById(R.id.faq_button);
		privacy_and_terms_row = (TextView) hasViews.internalFindViewById(R.id.privacy_and_terms_row);
		appLogo = (ImageView) hasViews.internalFindViewById(R.id.app_logo);
		infoHelp = (TextView) hasViews.internalFindViewById(R.id.info_help);
		til_email = (TextInputLayout) hasViews.internalFindViewById(R.id.til_email);
		til_password = (TextInputLayout) hasViews.internalFindViewById(R.id.til_password);
		ll_buttons = (LinearLayout) hasViews.internalFindViewById(R.id.ll_buttons);
		login_progress_bar = (ProgressBar) hasViews.internalFindViewById(R.id.login_progress_bar);
		{
			View view = hasViews.internalFindViewById(R.id.sign_up_button_text);
			if (view!= null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Calls the base method of the same name, not the field.
						sign_up_button_text();
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.login_button);
			if (view!= null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						login_button();
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.forgot_password_button);
			if (view!= null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						forgot_password_button();
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.faq_button);
			if (view!= null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						faq_button();
					}
				});
			}
		}
		// Runs last, after all fields and click listeners are in place, so afterViews can rely on
		// them.
		afterViews();
	}

	@Override
	void handleFirstLaunchIfNeeded() {
		// Posted to the main thread with no delay; it still runs after the current call returns,
		// not inside it.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				BambooLoginFragment_.super.handleFirstLaunchIfNeeded();
			}
		}, 0);

	}

	@Override
	void updatePercentLayout(final View container) {
		// The container reference is captured now and used when the posted task runs on the main
		// thread.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				BambooLoginFragment_.super.updatePercentLayout(container);
			}
		}, 0);

	}

	@Override
	void showProgress() {
		// Posting lets background work call showProgress and hideProgress, because the view
		// changes happen on the main thread.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				BambooLoginFragment_.super.showProgress();
			}
		}, 0);

	}

	@Override
	void hideProgress() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				BambooLoginFragment_.super.hideProgress();
			}
		}, 0);

	}

	@Override
	void setFirebaseLogin(final String userId, final String email) {
		// Runs the base method on a background executor thread, so the caller does not wait for it
		// and must not assume it has finished.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					BambooLoginFragment_.super.setFirebaseLogin(userId, email);
				} catch (Throwable e) {
					// Any failure is passed to the process-wide default uncaught-exception handler
					// instead of being lost inside the executor.
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BambooLoginFragment> {

		@Override
		public BambooLoginFragment build() {
			// Builds the subclass so the injection, click wiring and thread dispatch apply, with
			// the builder's arguments attached.
			BambooLoginFragment_ fragment_ = new BambooLoginFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}

}
