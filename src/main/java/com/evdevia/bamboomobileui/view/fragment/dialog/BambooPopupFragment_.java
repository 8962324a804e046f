/*
 * Completes BambooPopupFragment by injecting its helpers, inflating fragment_bamboo_popup and
 * binding its web view and close button. onCreate registers the fragment on its own notifier while
 * init_ runs. onViewCreated fires that notifier, and onViewChanged binds both views, attaches the
 * close handler and then calls afterViews. onDestroyView clears both views again, and getBean and
 * putBean keep a per-instance map keyed by class.
 */
package com.evdevia.bamboomobileui.view.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.bamboomobileui.util.ObservableWebView;
import com.evdevia.pvpclient.models.PvpHelper_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that fills in the beans and views of BambooPopupFragment and wires its close button.
 */
public final class BambooPopupFragment_ extends BambooPopupFragment implements BeanHolder, HasViews, OnViewChangedListener {

	private View contentView_;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	private final Map<Class<?>,Object> beans_ = (new HashMap<Class<?>,Object>());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The swap routes the listener registration in init_ to onViewChangedNotifier_; restoring
		// the previous notifier afterwards keeps other registrations where they were.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(int id) {
		// Null when no content view exists, that is, before onCreateView and after onDestroyView.
		return (contentView_ == null ? null : (T) contentView_.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			// Used only when the base class supplies no view.
			contentView_ = inflater.inflate(R.layout.fragment_bamboo_popup, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the view references so the fragment does not keep a destroyed web view alive; they
		// are bound again on the next view.
		contentView_ = null;
		bamboo_popup_web_view = null;
		bamboo_popup_close = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Both helpers are fetched from the attached activity.
		pvpHelper = PvpHelper_.getInstance_(getActivity());
		bambooUiUtils = BambooUiUtils_.getInstance_(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getBean(Class<T> clazz) {
		return (T)beans_.get(clazz);
	}

	@Override
	public <T> void putBean(Class<T> clazz, T bean) {
		beans_.put(clazz, bean);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Cast to ObservableWebView, so another view type at this id throws ClassCastException.
		bamboo_popup_web_view = (ObservableWebView) hasViews.internalFindViewById(R.id.bamboo_popup_web_view);
		bamboo_popup_close = (ImageView) hasViews.internalFindViewById(R.id.bamboo_popup_close);
		// The null check lets a layout without the close button still bind; in that case no close
		// handler exists.
		if (bamboo_popup_close != null) {
			bamboo_popup_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Each tap forwards to the base class's bamboo_popup_close method.
					bamboo_popup_close();
				}
			});
		}
		// afterViews runs after the close handler is attached, so the button already responds by
		// then.
		afterViews();
	}

	public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BambooPopupFragment> {

		@Override
		public BambooPopupFragment build() {
			BambooPopupFragment_ fragment_ = new BambooPopupFragment_();
			// The builder's arguments Bundle goes to the fragment before it is returned.
			fragment_.setArguments(args);
			return fragment_;
		}
	}

}
