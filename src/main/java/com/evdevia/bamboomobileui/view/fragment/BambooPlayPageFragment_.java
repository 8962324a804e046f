/*
 * Fragment subclass that supplies the play page's helpers and widgets and moves several display
 * methods onto the main thread. During onCreate it installs its own view-change notifier and fills
 * the helper, colour, localisation, UI-utility and channel-model fields from per-activity
 * singletons, and only then lets the superclass create itself. Once the view exists, onViewCreated
 * fires that notifier. The notifier calls onViewChanged, which looks up every widget by id and
 * then runs afterViews. onDestroyView clears those references, and the nested builder creates
 * instances with their arguments.
 */
package com.evdevia.bamboomobileui.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpChannelModel_;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BambooPlayPageFragment_ extends BambooPlayPageFragment implements BeanHolder, HasViews, OnViewChangedListener {

  private View contentView_;

  /**
   * Notifier owned by this instance: this fragment is registered on it in init_, and it is fired
   * each time a view is created.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * Beans keyed by their class; putting a second bean of the same class replaces the first.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  /**
   * Looks widgets up only inside the view returned by onCreateView, so it returns null before that
   * and after onDestroyView. The cast is unchecked, so asking for the wrong widget type fails
   * where the result is assigned, not here.
   */
  @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
  public <T extends View> T internalFindViewById(int id) {
    if (contentView_ == null) {
      return null;
    }
    return (T) contentView_.findViewById(id);
  }

  @Override
  public <T> T getBean(Class<T> beanType) {
    // Returns null for a class that was never put; the cast is unchecked.
    return (T) beans_.get(beanType);
  }

  @Override
  public <T> void putBean(Class<T> beanType, T bean) {
    beans_.put(beanType, bean);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The static notifier is swapped for this fragment's own while init_ runs, so the registration
    // inside init_ lands on onViewChangedNotifier_. The previous notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate so the injected fields are already set when the superclass's
    // onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    helper = PvpHelper_.getInstance_(getActivity());
    pvpColors = PvpColors_.getInstance_(getActivity());
    pvpLocalizationHelper = PvpLocalizationHelper_.getInstance_(getActivity());
    uiUtils = BambooUiUtils_.getInstance_(getActivity());
    channelModel = PvpChannelModel_.getInstance_(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A non-null view from the superclass wins; otherwise the play page layout is inflated without
    // attaching it, because the fragment manager adds the returned view to the container itself.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_bamboo_play_page, container, false);
    }
    return contentView_;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Binding waits until the superclass has seen the view, so onViewChanged works on the inflated
    // tree and ends in afterViews.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping every widget reference lets the destroyed view tree be collected while the fragment
    // object lives on. These fields stay null until onViewChanged binds them again for the next
    // view.
    contentView_ = null;
    root = null;
    entryTitle = null;
    entryDesc = null;
    gradientOverlay = null;
    entryBackground = null;
    container_duration_info = null;
    entry_type_container = null;
    entry_type_icon = null;
    entry_type_live_now_indicator = null;
    entrypage_duration = null;
    entry_type_text = null;
    entry_time_text = null;
    channel_schedule_recycler_view = null;
    play_page_fragment_now_container = null;
    pb_content_preview = null;
    preview_player = null;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    root = hasViews.internalFindViewById(R.id.root);
    entryTitle = hasViews.internalFindViewById(R.id.entry_title);
    entryDesc = hasViews.internalFindViewById(R.id.entry_desc);
    gradientOverlay = hasViews.internalFindViewById(R.id.gradient_overlay);
    entryBackground = hasViews.internalFindViewById(R.id.entry_background);
    container_duration_info = hasViews.internalFindViewById(R.id.container_duration_info);
    entry_type_container = hasViews.internalFindViewById(R.id.entry_type_container);
    entry_type_icon = hasViews.internalFindViewById(R.id.entry_type_icon);
    entry_type_live_now_indicator = hasViews.internalFindViewById(R.id.entry_type_live_now_indicator);
    entrypage_duration = hasViews.internalFindViewById(R.id.entrypage_duration);
    entry_type_text = hasViews.internalFindViewById(R.id.entry_type_text);
    entry_time_text = hasViews.internalFindViewById(R.id.entry_time_text);
    channel_schedule_recycler_view = hasViews.internalFindViewById(R.id.channel_schedule_recycler_view);
    play_page_fragment_now_container = hasViews.internalFindViewById(R.id.play_page_fragment_now_container);
    pb_content_preview = hasViews.internalFindViewById(R.id.pb_content_preview);
    preview_player = hasViews.internalFindViewById(R.id.preview_player);
    // Runs only after every field is bound, so afterViews can use any of them; an id missing from
    // the layout leaves its field null.
    afterViews();
  }

  @Override
  public void setupUserHistoryProgress(final int duration, final int position, final String timeString) {
    // The call is handed to the main thread with zero delay, so callers on any thread may use it.
    // The superclass work runs from the main-thread queue, not inside this call.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        BambooPlayPageFragment_.super.setupUserHistoryProgress( duration,  position,  timeString);
      }
    }, 0);

  }

  @Override
  public void showUserProgressSeekBar() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        BambooPlayPageFragment_.super.showUserProgressSeekBar();
      }
    }, 0);

  }

  @Override
  public void hideUserProgressSeekbar() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        BambooPlayPageFragment_.super.hideUserProgressSeekbar();
      }
    }, 0);

  }

  @Override
  public void setEntry(final PvpEntry entry) {
    // entry is captured as a final value, so the queued task passes the superclass the entry given
    // to this call.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        BambooPlayPageFragment_.super.setEntry( entry);
      }
    }, 0);

  }

  @Override
  void updateChannelScheduleItem() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        BambooPlayPageFragment_.super.updateChannelScheduleItem();
      }
    }, 0);

  }

  @Override
  public void showHidePreview(final int visibility) {
    // Same main-thread hand-off as setupUserHistoryProgress, with the visibility value captured
    // for the queued task.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        BambooPlayPageFragment_.super.showHidePreview(visibility);
      }
    }, 0);

  }

  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BambooPlayPageFragment> {

    @Override
    public BambooPlayPageFragment build() {
      // Builds this subclass so that the injection and view binding above take effect, and passes
      // on the arguments collected by the builder.
      BambooPlayPageFragment_ fragment_ = new BambooPlayPageFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
