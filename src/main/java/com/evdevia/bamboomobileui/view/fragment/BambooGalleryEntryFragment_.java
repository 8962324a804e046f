/*
 * Extends BambooGalleryEntryFragment with view binding, helper injection and main-thread dispatch
 * through the AndroidAnnotations runtime. During onCreate, init_ registers this fragment as a view
 * listener and fills the helper fields. After onViewCreated, the notifier calls onViewChanged,
 * which looks up every view field and then runs afterViews. Several base methods are overridden to
 * post their superclass body onto the main thread, some after a fixed delay, so callers return at
 * once and the work runs later. onDestroyView clears the same view fields that onViewChanged
 * fills, so both lists must change together when the layout gains or loses a view.
 */
package com.evdevia.bamboomobileui.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpChannelModel_;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BambooGalleryEntryFragment_ extends BambooGalleryEntryFragment implements BeanHolder, HasViews, OnViewChangedListener {

	/**
	 * Root view returned by onCreateView; it stays null before inflation and after onDestroyView,
	 * which makes every lookup through internalFindViewById return null in those periods.
	 */
	private View contentView_;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is swapped in for the duration of init_, so the
		// registerOnViewChangedListener call inside init_ attaches this fragment to its own
		// notifier; the previous one is restored afterwards so other components are not affected.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// Runs before super.onCreate so the helper fields are already set when the base class's
		// onCreate code runs.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(int id) {
		// Searches only inside this fragment's own root view, not the host activity.
		return (contentView_ == null ? null : (T) contentView_.findViewById(id));
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		// The base class may supply its own view; only when it returns null is the default entry
		// layout inflated.
		if (contentView_ == null) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			contentView_ = inflater.inflate(R.layout.fragment_bamboo_gallery_entry, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the view references lets the old view tree be released while the fragment
		// instance lives on, for example on the back stack, until onCreateView and onViewChanged
		// bind a fresh tree.
		contentView_ = null;
		fragment_bamboo_play_page_id = null;
		entry_title = null;
		entry_desc = null;
		entry_background = null;
		container_duration_info = null;
		pb_content_preview = null;
		entrypage_duration = null;
		entry_type_live_now_indicator = null;
		preview_player = null;
		channel_schedule_recycler_view = null;
		play_page_fragment_now_container = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// getActivity() is already set during onCreate, so each helper is obtained with the host
		// activity as context.
		helper = PvpHelper_.getInstance_(getActivity());
		pvpColors = PvpColors_.getInstance_(getActivity());
		pvpLocalizationHelper = PvpLocalizationHelper_.getInstance_(getActivity());
		uiUtils = BambooUiUtils_.getInstance_(getActivity());
		channelModel = PvpChannelModel_.getInstance_(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Triggers onViewChanged on this fragment, which binds the views and then runs afterViews.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getBean(Class<T> clazz) {
		// Returns null when no bean has been stored for the class; the unchecked cast relies on
		// putBean only storing a bean under its own class.
		return (T)beans_.get(clazz);
	}

	@Override
	public <T> void putBean(Class<T> clazz, T bean) {
		beans_.put(clazz, bean);
	}

	/**
	 * Initialised when the object is constructed, even though it is declared below the methods
	 * that use it.
	 */
	private final Map<Class<?>,Object> beans_ = (new HashMap<Class<?>,Object>());

	@Override
	public void onViewChanged(HasViews hasViews) {
		fragment_bamboo_play_page_id = (LinearLayout) hasViews.internalFindViewById(R.id.fragment_bamboo_play_page_id);
		entry_title = (TextView) hasViews.internalFindViewById(R.id.entry_title);
		entry_desc = (TextView) hasViews.internalFindViewById(R.id.entry_desc);
		entry_background = (ImageView) hasViews.internalFindViewById(R.id.entry_background);
		container_duration_info = (LinearLayout) hasViews.internalFindViewById(R.id.container_duration_info);
		pb_content_preview = (LinearProgressIndicator) hasViews.internalFindViewById(R.id.pb_content_preview);
		entrypage_duration = (TextView) hasViews.internalFindViewById(R.id.entrypage_duration);
		entry_type_live_now_indicator = (TextView) hasViews.internalFindViewById(R.id.entry_type_live_now_indicator);
		preview_player = (PlayerView) hasViews.internalFindViewById(R.id.preview_player);
		channel_schedule_recycler_view = (RecyclerView) hasViews.internalFindViewById(R.id.channel_schedule_recycler_view);
		play_page_fragment_now_container = (RelativeLayout) hasViews.internalFindViewById(R.id.play_page_fragment_now_container);
		// Called only after every view field has been looked up, so afterViews can use them; a
		// view missing from the layout leaves its field null.
		afterViews();
	}

	@Override
	void initFragmentData() {
		// The superclass body is posted to the main-thread handler, so it runs after the current
		// call returns rather than inside it.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				BambooGalleryEntryFragment_.super.initFragmentData();
			}
		}, 0);

	}

	@Override
	void initFragmentDesign() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				BambooGalleryEntryFragment_.super.initFragmentDesign();
			}
		}, 0);

	}

	@Override
	public void filterEntrySchedule(final PvpEntry entry, final Boolean... refreshEpgCacheIfNeed) {
		// Runs about 200 ms after the call. The varargs array is passed through unchanged, so an
		// empty call leaves refreshEpgCacheIfNeed as an empty array.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				BambooGalleryEntryFragment_.super.filterEntrySchedule(entry, refreshEpgCacheIfNeed);
			}
		}, 200);

	}

	@Override
	public void setEntry(final PvpEntry entry) {
		// Delayed by 100 ms. If setEntry and filterEntrySchedule are called back to back, the
		// entry body runs at about 100 ms and the schedule filter at about 200 ms, so the entry is
		// set first.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				BambooGalleryEntryFragment_.super.setEntry(entry);
			}
		}, 100);

	}

	@Override
	public void setPvpCategory(final PvpCategory category) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				BambooGalleryEntryFragment_.super.setPvpCategory(category);
			}
		}, 200);

	}

	@Override
	public void setLiveEntry(final PvpLiveEntry pvpLiveEntry) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				BambooGalleryEntryFragment_.super.setLiveEntry(pvpLiveEntry);
			}
		}, 0);

	}

	@Override
	public void showHidePreview(final int visibility) {
		// The longest delay here: a visibility change requested now is applied about 500 ms later,
		// after any entry or category update posted at the same moment.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				BambooGalleryEntryFragment_.super.showHidePreview(visibility);
			}
		}, 500);

	}

	@Override
	void updateChannelScheduleItem() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				BambooGalleryEntryFragment_.super.updateChannelScheduleItem();
			}
		}, 0);

	}

	public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BambooGalleryEntryFragment> {

		@Override
		public BambooGalleryEntryFragment build() {
			// Always builds the subclass so the injection and delayed-dispatch overrides above are
			// in effect, and passes along the arguments gathered by the builder.
			BambooGalleryEntryFragment_ fragment_ = new BambooGalleryEntryFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}

}
