package com.evdevia.bamboomobileui.view.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.usecases.DeleteVideoFileUseCase;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.CurveExchangeTransformer;
import com.evdevia.bamboomobileui.util.ExchangeCoordinates;
import com.evdevia.bamboomobileui.util.ExchangeSizes;
import com.evdevia.bamboomobileui.util.ExchangeTransformer;
import com.evdevia.bamboomobileui.view.adapter.recyclerView.BambooEntryListRecyclerViewAdapter;
import com.evdevia.bamboomobileui.view.epg.view.EPGView;
import com.evdevia.bamboomobileui.view.fragment.BambooPlayerOverlayFragment;
import com.evdevia.bamboomobileui.view.fragment.BambooVodFragment;
import com.evdevia.bamboomobileui.view.fragment.dialog.BambooPurchaseFragment;
import com.evdevia.bambooplayer.BambooPlayer;
import com.evdevia.pvpclient.models.PvpCategoryModel;
import com.evdevia.pvpclient.models.PvpCategoryModelCallback;
import com.evdevia.pvpclient.models.PvpCategoryPurchaseCallback;
import com.evdevia.pvpclient.models.PvpChannelModelCallback;
import com.evdevia.pvpclient.models.PvpEntryModelCallback;
import com.evdevia.pvpclient.models.PvpEntryPackageCallback;
import com.evdevia.pvpclient.models.PvpEntryPurchaseCallback;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpUserPurchaseModel;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.objects.PvpMeta;
import com.evdevia.pvpclient.objects.PvpPackage;
import com.evdevia.pvpclient.utils.PvpBeaconHelper;
import com.evdevia.pvpclient.utils.PvpVolumeChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Play page fragment that hosts the player. It switches between VOD entries, live entries and
 * channels from categoryItems, drives EPG channel zapping and routes purchase and subscription
 * results back into playback.
 */
public class BambooPlayPageActivity extends Fragment
        implements BambooVodFragment.OnFragmentInteractionListener,
                    BambooEntryListRecyclerViewAdapter.OnItemClickedListener,
                    BambooPlayer.BambooPlayerInterface,
                    PvpChannelModelCallback, PvpEntryModelCallback,
                    PvpEntryPackageCallback, PvpEntryPurchaseCallback,
                    BambooPlayerOverlayFragment.BambooPlayerOverlayListener,
                    PvpCategoryModelCallback, PvpCategoryPurchaseCallback,
                    PvpUserPurchaseModel.PvpVerifyPackagePurchasedCallback, View.OnClickListener, EPGView.ChangeChannelListener, EPGView.EpgLoadListener, DeleteVideoFileUseCase.Listener, PvpVolumeChangeListener {

    private Activity mActivity;
    PvpCategoryModel categoryModel;
    public List categoryItems;
    private PvpChannel channel;
    private PvpEntry entry;
    private PvpLiveEntry liveEntry;
    private BambooPurchaseFragment purchaseFragment;

    private boolean isOverlayShowing = false;
    RelativeLayout video_view_container;

    private boolean isDownloadAction = false;
    BambooPlayer player;
    private int upNextIndex = 0;
    EPGView epgView;
    PvpBeaconHelper beaconHelper;

    PvpHelper pvpHelper;
    BambooUiUtils uiUtils;

    Toolbar main_toolbar;

    /**
     * Exceptions are swallowed, including a null player. The beacon is stopped and started
     * together with playback.
     */
    public void playOrPauseVideo() {
        try {
            if (player.isPlaying()) {
                player.pause();
                beaconHelper.stop();
            } else {
                player.resume();
                beaconHelper.start();
            }
        } catch (Exception ignored) {

        }
    }

    private void switchNextChannel() {
        if (epgView != null) {
            // While the overlay is showing, the channel is not changed, but the channel number is
            // still displayed below.
            if (!isOverlayShowing) {
                epgView.nextChannel();
                // Load the next EPG page when the selection gets close to the end of the loaded channels
                if (epgView.channelCount() - epgView.selectedProgramPosition < 2) {
                    // Returning here also skips displayChannelNumberAndHide, so on the last page
                    // the channel number is not shown for this key press.
                    if (epgView.isLastPage())
                        return;

                    // Pages are requested ten channels at a time; page 0 becomes 1 and page 3
                    // becomes 4, so the first load past the initial page asks for page 1.
                    EPGView.pageNumber = EPGView.pageNumber != 0 ? EPGView.pageNumber + 1 : 1;
                    loadEpgItems(10, EPGView.pageNumber);
                }
            }
            displayChannelNumberAndHide();
        }
    }

    private void switchPrevChannel() {
        if (epgView != null) {
            epgView.prevChannel();
            displayChannelNumberAndHide();
        }
    }

    private void showInfoView() {
        // The info view is never shown while ads are playing.
        if (player != null && player.isAdsPlaying()) {
            return;
        }
        if (player != null) {
            player.showMediaInfoView(View.VISIBLE);
        }
    }

    private void hideInfoView() {
        if (player != null) {
            player.showMediaInfoView(View.GONE);
        }
    }


    public void defaultAction(KeyEvent event) {
        cancelScheduleHideTimer();
        // This assumes player is not null. The timer is cancelled and restarted so each key press
        // extends how long the overlay stays visible.
        if (!isOverlayShowing && !player.isControlsVisible()) {
            displayOverlayFragment();
        }
        startScheduleHideTimer();
        displayChannelNumber();
    }

    @Override
    public void itemClicked(int position, View view) {
        FrameLayout layout = mActivity.findViewById(R.id.animationContainer);
        // Without a source view or an animation container, the item is switched at once with no
        // animation.
        if(view == null || layout == null) {
            onSwitchVideoAnimationEnded(position);
            return;
        }
        Animator animator = prepareSwitchVideoAnimation(position, layout, view);
        // The real item and player are hidden so only their bitmap copies are seen moving; the
        // player container is shown again in onAnimationEnd.
        view.setVisibility(View.INVISIBLE);
        video_view_container.setVisibility(View.INVISIBLE);
        animator.start();
    }
    private Animator prepareSwitchVideoAnimation(int itemPosition, FrameLayout animateContainer, View view) {
        int images[] = new int[2];
        view.getLocationOnScreen(images);
        Bitmap sourceBitmap = uiUtils.getBitmapFromView(view);
        Bitmap targetBitmap = uiUtils.getBitmapFromView(video_view_container);
        animateContainer.removeAllViews();
        ImageView sourceView = new ImageView(mActivity);
        sourceView.setImageBitmap(sourceBitmap);
        sourceView.setLayoutParams(new ViewGroup.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight()));
        sourceView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        ImageView targetView = new ImageView(mActivity);
        targetView.setImageBitmap(targetBitmap);
        targetView.setLayoutParams(new ViewGroup.LayoutParams(video_view_container.getMeasuredWidth(), video_view_container.getMeasuredHeight()));
        targetView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        animateContainer.addView(sourceView);
        animateContainer.addView(targetView);

        main_toolbar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        sourceView.setX(images[0]);
        // Screen coordinates include the toolbar. For an item at screen y 500 under a 56 px
        // toolbar, the copy is placed at y 444.
        sourceView.setY(images[1] - main_toolbar.getMeasuredHeight());

        // The target copy starts at 0,0 and the source copy at the item's position. Sizes are
        // given target first, then source. The last argument is the source's larger side, so a
        // 300x200 item gives 300.
        ExchangeTransformer transformer = new CurveExchangeTransformer(
                new ExchangeCoordinates(0,0, sourceView.getX(), sourceView.getY()),
                new ExchangeSizes(targetView.getMeasuredWidth(),
                        targetView.getMeasuredHeight(),
                        sourceView.getMeasuredWidth(),
                        sourceView.getMeasuredHeight()),
                Math.max(sourceView.getMeasuredWidth(),
                        sourceView.getMeasuredHeight()));

        // The fraction runs from 0 to 1 over 600 ms and is mapped to positions and sizes on every
        // frame.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.setDuration(600);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            if (sourceView.getVisibility() != View.VISIBLE) {
                uiUtils.fadeIn(sourceView);
            }
            Pair pair = transformer.transform(animation.getAnimatedFraction());
            ExchangeCoordinates coordinates = (ExchangeCoordinates) pair.first;
            ExchangeSizes sizes = (ExchangeSizes) pair.second;
            sourceView.setX(coordinates.getSourceX());
            sourceView.setY(coordinates.getSourceY());

            ViewGroup.LayoutParams sourceLayout = sourceView.getLayoutParams();
            // Casting truncates the sizes, so 120.9 becomes 120 px.
            sourceLayout.width = (int) sizes.getSourceWidth();
            sourceLayout.height = (int) sizes.getSourceHeight();
            sourceView.setLayoutParams(sourceLayout);

            targetView.setX(coordinates.getTargetX());
            targetView.setY(coordinates.getTargetY());

            ViewGroup.LayoutParams targetLayout = targetView.getLayoutParams();
            targetLayout.width = (int) sizes.getTargetWidth();
            targetLayout.height = (int) sizes.getTargetHeight();
            targetView.setLayoutParams(targetLayout);
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try {
                    animateContainer.removeAllViews();
                    // If the switch throws, the exception is swallowed and the player container is
                    // not made visible again.
                    onSwitchVideoAnimationEnded(itemPosition);
                    video_view_container.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {

                }
            }
        });
        return animator;
    }

    private void onSwitchVideoAnimationEnded(int upNextIndex) {
        // Posted so the scroll reset runs after the new content has been laid out.
        entry_info_container.post(()->{
            entry_info_container.scrollTo(0, 0);
            entry_info_container.pageScroll(NestedScrollView.FOCUS_UP);
            entry_info_container.smoothScrollTo(0, 0);
        });

        // The field is only updated when up-next is enabled, but the argument is used for the
        // lookup below either way.
        if (pvpHelper.getUpNextEnabled()) {
            if (upNextIndex != this.upNextIndex) {
                this.upNextIndex = upNextIndex;
            }
        }

        String metaInfo = "";
        // Classes are matched exactly, so a subclass of these types matches no branch; then entry,
        // liveEntry and channel keep their previous values and the title is set to an empty
        // string.
        if (categoryItems.get(upNextIndex).getClass() == PvpEntry.class) {
            entry = (PvpEntry) categoryItems.get(upNextIndex);
            metaInfo = entry.name;
            uiUtils.setCurrentlyPlayingEntry(entry);
            entryId = entry.id;
            liveEntry = null;
            channel = null;

            // The ad view is set up only for VOD entries, when the feature is on, the ID is
            // positive and no ad has played yet.
            if (pvpHelper.isSAVideoEnable()&& (pvpHelper.getSAVideoID() > 0) && !uiUtils.adPlayed) {
                initView();
            }

        } else if (categoryItems.get(upNextIndex).getClass() == PvpLiveEntry.class) {
            liveEntry = (PvpLiveEntry) categoryItems.get(upNextIndex);
            metaInfo = liveEntry.name;
            uiUtils.setCurrentlyPlayingLiveEntry(liveEntry);
            entry = null;
            channel = null;

        } else if (categoryItems.get(upNextIndex).getClass() == PvpChannel.class) {
            channel = (PvpChannel) categoryItems.get(upNextIndex);
            metaInfo = channel.name;
            uiUtils.setCurrentlyPlayingChannel(channel);
            entry = null;
            liveEntry = null;
        }
        // Only a VOD entry with both embed values non-empty goes through the category check; its
        // result returns through categoryRequestSuccess or categoryRequestFail into
        // monitizationResult instead of loading the player here.
        if (entry != null && embedBaseUrl != null && !embedBaseUrl.equals("") && embedSrc != null && !embedSrc.equals("")) {
            categoryModel.getCategory(uiUtils.getCurrentlyPlayingEntry().categories, this, null);
        } else {
            loadingBambooPlayer();
        }

        if (mActivity instanceof BambooGalleryActivity) {
            BambooGalleryActivity bambooGalleryActivity = (BambooGalleryActivity) mActivity;
            bambooGalleryActivity.setActionbarTitle(metaInfo, false);
        }
    }

    public class WebViewClientActivity extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            PvpHelper.pvpLog("PLAY_PAGE_ACTIVITY", "Webview of Facbook comments starts to load; URL: " + url, PvpHelper.logType.info, true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            PvpHelper.pvpLog("PLAY_PAGE_ACTIVITY", "Webview of Facbook comments finished loading; URL: " + url , PvpHelper.logType.info, true);
        }

        /**
         * Returning true keeps the WebView from following any link.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 is forwarded to the purchase dialog, and code 3 carries the payment result; any
        // other request code is ignored.
        switch (requestCode) {
            case 2:
                if (purchaseFragment != null) {
                    purchaseFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 3:
                // The file state is reset before the result is read, whatever the outcome.
                if (isDownloadAction) {
                    updateFileState(false);
                }
                switch (resultCode) {
                    // payment completed
                    case 1002:
                        if (isDownloadAction) {
                            downloadEntry();
                        } else {
                            premiumContent = true;
                            dismissDialogAndStartVideo();
                        }
                        break;
                    // These results leave the page unless the flow was a download or the EPG is
                    // shown. Other result codes do nothing.
                    case 1003:
                    case 1004:
                    case 0:
                        if (!isDownloadAction && !isEpgView() )
                            backPressDelayed();
                        break;
                }
                break;
        }
    }

    @Override
    public void categoryRequestSuccess(PvpCategory category) {
        // Monetization applies only when the forced player type is "auto"; any other setting plays
        // as if the category had no monetization.
        if (category != null && category.info != null &&
                category.info.containsKey("monetizationType")
                && pvpHelper.getForcePlayerType().equals("auto")) {
                monitizationResult(category);
        } else {
            monitizationResult(null);
        }
    }

    @Override
    public void categoryRequestFail() {
        monitizationResult(null);
    }

    @Override
    public void categorySubscriptionSuccess(PvpCategory category, Object data) {
        loadingBambooPlayer();
    }

    @Override
    public void categorySubscriptionFail(PvpCategory category) {
        try {
        // A packages value that is not an ArrayList throws here and is handled below by leaving
        // the page. When packages are missing or empty, the purchase modal is still shown without
        // updating the current category.
        if ( category != null && category.info != null &&
                category.info.containsKey("packages") &&
                !((ArrayList)category.info.get("packages")).isEmpty()) {
            uiUtils.setCurrentCategory(category);
        }
            presentPurchaseModal();
        } catch (Exception ex) {
            ex.printStackTrace();
            backPressDelayed();
        }
    }

    //************** LIFECYCLE

    @Override
    public void onStart() {
        super.onStart();
        // This registers on every start, so it must be paired with an unregister before the next
        // start; EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
    }

    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }

    boolean premiumContent = false;
    String entryId = "";
    String entryName = "";

    public boolean isPlaying(){
      return (player != null && player.isPlaying());
    }

    public String getEntryName(){
        // Returns an empty string instead of null.
        return entryName == null ? "" : entryName;
    }

    public String getEntryId(){
        return entryId == null ? "" : entryId;
    }

    public boolean getMiniPlayerState() {
        return  player == null ? false : player.getminiPlayerState() ;
    }

    NestedScrollView entry_info_container;

    String embedSrc = null;
    String embedBaseUrl = null;

    @Override
    public void categoryRequestSuccess(ArrayList<PvpCategory> categories) { }
    @Override
    public void categoryPurchaseFail() { }
    @Override
    public void categoryPurchaseSuccess() { }
    @Override
    public void channelRequestFail(){ }
    @Override
    public void entryRequestSuccess(List<PvpEntry> list){}
    @Override
    public void entryRequestSuccess(PvpEntry PvpEntry){ }
    @Override
    public void entryRequestSuccessWithMeta(List<PvpEntry> items, PvpMeta meta){ }
    @Override
    public void entryRequestFail(){ }
    @Override
    public void entryPackageRequestSuccess(PvpPackage pkg, List<PvpPackage>... pkgs) { }
    @Override
    public void entryPackageRequestFail(){ }


}
