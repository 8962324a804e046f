/*
 * Prepares BambooProductListFragment for use by injecting its helpers and models, creating its
 * subscription plan adapter and binding its six view fields. onCreate registers the fragment on
 * its own notifier and fills these fields from the hosting activity. onCreateView inflates
 * fragment_bamboo_product_list when the base returns null. onViewCreated triggers onViewChanged,
 * which binds the views and then calls afterViews. onDestroyView nulls the views but leaves the
 * injected objects in place, so they remain for a recreated view.
 */
package com.evdevia.bamboomobileui.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.bamboomobileui.view.adapter.BambooSubscriptionPlanListAdapter_;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.models.PvpUserModel_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that fills in the beans and views of BambooProductListFragment. The base names no
 * layout, so this class inflates fragment_bamboo_product_list, which holds the views it binds.
 */
public final class BambooProductListFragment_ extends BambooProductListFragment implements BeanHolder, HasViews, OnViewChangedListener {

	private View contentView_;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	/**
	 * Objects stored through putBean, keyed by their class; held per instance and not saved across
	 * recreation.
	 */
	private final Map<Class<?>,Object> beans_ = (new HashMap<Class<?>,Object>());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The current notifier decides where registerOnViewChangedListener in init_ lands, so this
		// fragment's own replaces it for the duration and the previous one returns after the base
		// onCreate.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(int id) {
		// Null whenever no content view exists, so callers must expect null outside the view's
		// lifetime.
		return (contentView_ == null ? null : (T) contentView_.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class decides first; only a null result falls back to the product list layout.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_bamboo_product_list, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only view references are dropped; the injected helpers, models and adapter stay set for
		// the next view.
		contentView_ = null;
		product_list_listview = null;
		rv_product_lists = null;
		iv_subscription_thumbnail = null;
		tv_package_detail_title = null;
		tv_package_detail_description = null;
		wrapper_sub_details = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		pvpHelper = PvpHelper_.getInstance_(getActivity());
		tokenModel = PvpTokenModel_.getInstance_(getActivity());
		userModel = PvpUserModel_.getInstance_(getActivity());
		localizationHelper = PvpLocalizationHelper_.getInstance_(getActivity());
		pvpColors = PvpColors_.getInstance_(getActivity());
		// Unlike the other injections, the adapter receives this fragment as well as the activity.
		productListAdapter = BambooSubscriptionPlanListAdapter_.getInstance_(getActivity(), this);
		uiUtils = BambooUiUtils_.getInstance_(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Triggers onViewChanged once per created view, so afterViews runs again each time the
		// view is recreated.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	/**
	 * Building through this class is what makes the injection and binding here run; the base class
	 * alone does none of it.
	 */
	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getBean(Class<T> clazz) {
		// Returns null for a class never put; the unchecked cast relies on putBean having stored a
		// matching type.
		return (T)beans_.get(clazz);
	}

	@Override
	public <T> void putBean(Class<T> clazz, T bean) {
		beans_.put(clazz, bean);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Each lookup is cast to the field's type, so a layout with a different view type at one
		// of these ids throws ClassCastException, while a missing id leaves the field null.
		product_list_listview = (ViewPager2) hasViews.internalFindViewById(R.id.product_list_listview);
		rv_product_lists = (RecyclerView) hasViews.internalFindViewById(R.id.rv_product_lists);
		iv_subscription_thumbnail = (ImageView) hasViews.internalFindViewById(R.id.iv_subscription_thumbnail);
		tv_package_detail_title = (TextView) hasViews.internalFindViewById(R.id.tv_package_detail_title);
		tv_package_detail_description = (TextView) hasViews.internalFindViewById(R.id.tv_package_detail_description);
		wrapper_sub_details = (LinearLayout) hasViews.internalFindViewById(R.id.wrapper_sub_details);
		// Runs after all six fields are set.
		afterViews();
	}

	public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BambooProductListFragment> {

		@Override
		public BambooProductListFragment build() {
			BambooProductListFragment_ fragment_ = new BambooProductListFragment_();
			// Stores the builder's arguments Bundle on the new fragment before returning it.
			fragment_.setArguments(args);
			return fragment_;
		}
	}

}
