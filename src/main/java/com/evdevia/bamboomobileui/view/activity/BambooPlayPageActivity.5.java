package com.evdevia.bamboomobileui.view.activity;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.services.PictureInPictureBroadCastHelper;
import com.evdevia.bamboomobileui.services.PlaybackService;
import com.evdevia.bamboomobileui.usecases.DeleteVideoFileUseCase;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.radio.PlayingRadioFactory;
import com.evdevia.bamboomobileui.view.adapter.recyclerView.BambooEntryListRecyclerViewAdapter;
import com.evdevia.bamboomobileui.view.epg.view.EPGView;
import com.evdevia.bamboomobileui.view.epg.view.TvGuideView;
import com.evdevia.bamboomobileui.view.fragment.BambooPlayerOverlayFragment;
import com.evdevia.bamboomobileui.view.fragment.BambooVodFragment;
import com.evdevia.bambooplayer.BambooPlayer;
import com.evdevia.bambooplayer.helpers.BambooVfrAdsHelper;
import com.evdevia.pvpclient.models.PvpCategoryModelCallback;
import com.evdevia.pvpclient.models.PvpCategoryPurchaseCallback;
import com.evdevia.pvpclient.models.PvpChannelModelCallback;
import com.evdevia.pvpclient.models.PvpEntryModelCallback;
import com.evdevia.pvpclient.models.PvpEntryPackageCallback;
import com.evdevia.pvpclient.models.PvpEntryPurchaseCallback;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpPlayerAnalyticsHelper;
import com.evdevia.pvpclient.models.PvpUserPurchaseModel;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.utils.PvpBeaconHelper;
import com.evdevia.pvpclient.utils.PvpVolumeChangeListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * This Fragment hosts the player, the entry info panel, the EPG and the picture-in-picture
 * controls. It listens to player, content-model and cast events and forwards host-level actions
 * only when the host activity is a BambooGalleryActivity.
 */
public class BambooPlayPageActivity extends Fragment
        implements BambooVodFragment.OnFragmentInteractionListener,
        BambooEntryListRecyclerViewAdapter.OnItemClickedListener,
        BambooPlayer.BambooPlayerInterface,
        PvpChannelModelCallback,
        PvpEntryModelCallback,
        PvpEntryPackageCallback,
        PvpEntryPurchaseCallback, BambooPlayerOverlayFragment.BambooPlayerOverlayListener, PvpCategoryModelCallback, PvpCategoryPurchaseCallback, PvpUserPurchaseModel.PvpVerifyPackagePurchasedCallback, View.OnClickListener, EPGView.ChangeChannelListener, EPGView.EpgLoadListener, DeleteVideoFileUseCase.Listener, PvpVolumeChangeListener  {
    RelativeLayout video_view_container;
    BambooPlayer player;
    NestedScrollView entry_info_container;
    EPGView epgView;
    BambooUiUtils uiUtils;
    PvpHelper pvpHelper;
    PvpBeaconHelper beaconHelper;
    PvpPlayerAnalyticsHelper pvpPlayerAnalyticsHelper;
    public List categoryItems;
    private PvpEntry entry;
    private PvpChannel channel;
    private PvpLiveEntry liveEntry;
    private PictureInPictureParams.Builder mPiPParamsBuilder;
    private PictureInPictureBroadCastHelper pipHelper;
    private TvGuideView tvGuideView;
    private CastSession mCastSession;
    private CastContext mCastContext;
    private Activity mActivity;
    private PlayerConstants.PlayerState ytPlayerState;




    public void updateCurrentPlayingItem(){
        try {
            LogUtils.logDebug("PLAYPAGEACTIVITY-->124","UPDATECURRENTPLAYINGITEM");
            boolean isLive = false;
            PvpChannel channel = null;
            if (epgView != null){
                isLive = epgView.isLive;
                channel = epgView.currentChannel;
            }
            if (channel != null && isLive){
                PvpChannelScheduleItem currentEvent = channel.getCurrentItem(pvpHelper.getServerTimeOffset());
                PvpChannelScheduleItem selectedEvent = epgView.getSelectedEventItem();
                // The current live event ends later than the selected one, so live time has moved
                // past the selected program. Only then is the selection updated.
                if (selectedEvent!=null && currentEvent.getEndTimeFromSchedule()>selectedEvent.getEndTimeFromSchedule()){
                    int position = channel.getScheduleItems().indexOf(currentEvent);
                    if (!channel.hasEpgLabel()){
                        LogUtils.logDebug("PLAYPAGEACTIVITY-->124","UPDATECURRENTPLAYINGITEM---updateselectedevent"+position);
                        epgView.selectEvent(position);
                        if (tvGuideView!=null)
                            tvGuideView.onProgramChanged();
                    }
                    if (channel.isYoutubeChannel()){
                        // A YouTube channel is restarted only when it is neither playing nor
                        // paused, so active or user-paused playback is not interrupted.
                        if (ytPlayerState!= PlayerConstants.PlayerState.PLAYING && ytPlayerState != PlayerConstants.PlayerState.PAUSED){
                            player.playChannel(channel,position);
                        }
                    }
                }
                if (epgView.getSelectedEventItem() != null) {
                    pvpPlayerAnalyticsHelper.setCurrentPlayingItem(epgView.getSelectedEventItem().entry.id);
                }
            }
        }catch (Exception e){

        }

    }



    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        uiUtils.isPip = isInPictureInPictureMode;
        player.setPip(isInPictureInPictureMode);
        // Entering PiP creates a receiver for the "media_control" broadcasts sent by the PiP
        // actions. Leaving PiP must unregister that same instance; unregistering a receiver that
        // was never registered throws.
        if (isInPictureInPictureMode) {
            pipHelper = new PictureInPictureBroadCastHelper(getContext(),player);
            // toggleMiniPlayer reapplies the layout for the current mini-player state and notifies
            // the gallery host.
            if (BambooPlayer.miniPlayer){
                toggleMiniPlayer();
            }

            player.setGravity(Gravity.CENTER);
            entry_info_container.setVisibility(View.GONE);
            mActivity.registerReceiver(pipHelper,new IntentFilter("media_control"));
        }
        else{
            mActivity.unregisterReceiver(pipHelper);
            pipHelper = null;
            entry_info_container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayerError(String ...errorMessage) {
        // A player error stops the playback service only under the gallery host.
        if (mActivity instanceof BambooGalleryActivity){
            mActivity.stopService(new Intent(mActivity, PlaybackService.class));
        }
    }

    //region Player Listeners


    @Override
    public void toggleMiniPlayer() {
        // TV screens have no mini-player layout, so nothing changes there.
        if (pvpHelper.isTvScreen()){
            return;
        }
        if (BambooPlayer.miniPlayer){
            player.setClickable(false);
            showPlayerControls(false);
            // In mini mode the player itself is not clickable. A tap on the container leaves mini
            // mode.
            video_view_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    player.setMiniPlayerState(false);
                }
            });
        }else {
            // Controls stay hidden in PiP even when the player is expanded.
            if (!uiUtils.isPip){
                showPlayerControls(true);
            }else{
                showPlayerControls(false);
            }
            player.setClickable(true);
            video_view_container.requestFocus();
        }
        player.requestLayout();
        if (mActivity instanceof BambooGalleryActivity){
            ((BambooGalleryActivity)mActivity).minimizePlayer(BambooPlayer.miniPlayer);
        }
    }

    @Override
    public void closePlayer() {
        if (mActivity instanceof BambooGalleryActivity){
            ((BambooGalleryActivity)mActivity).forceClosePlayer(true,true);

        }
    }

    private void showPlayerControls(boolean isShow){
        if (player!=null){
            if (player.playerController!=null)
                player.playerController.showControls(isShow);
        }
    }

    @Override
    public void onPlayerStart() {
        updatePlayerAspectRatio();
        beaconHelper.start();
        // The still-watching timer applies only to channel playback, and only when the setting is
        // enabled.
        if (channel!=null){

            if (pvpHelper.showStillWatchingDialog()){
                startStillWatchingTimer();
            }

        }
        updatePictureInPictureUi(R.drawable.ic_pause, "Pause", 2, 2);
    }


    /**
     * Builds the PiP actions in the order rewind, main, forward. Rewind and forward appear only
     * while a VOD entry is playing. controlType is the "control_type" extra read by the
     * "media_control" receiver: the callers pass 1 for play and 2 for pause.
     */
    private void updatePictureInPictureUi(int iconResId, String name, int controlType, int requestCode){

        try {
            // On Android version >= 8, create and set PiP params.

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return;
            }

            if (pvpHelper.isTvScreen()){
                return;
            }

            final ArrayList<RemoteAction> actions = new ArrayList<>();

            if (uiUtils.getCurrentlyPlayingEntry() != null){
                // Each action uses its own request code (4, 5 and the caller's), because
                // PendingIntents that differ only in extras would otherwise resolve to the same
                // intent.
                final PendingIntent rewindPii = PendingIntent.getBroadcast(mActivity, 4,
                        new Intent("media_control")
                                .putExtra("control_type", 4), PendingIntent.FLAG_IMMUTABLE);
                final Icon icon2 = Icon.createWithResource(mActivity, R.drawable.ic_skip_rewind);
                actions.add( new RemoteAction(icon2, "Rewind", "Rewind", rewindPii));
            }

            final PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    mActivity, requestCode,
                    new Intent("media_control")
                            .putExtra("control_type", controlType), PendingIntent.FLAG_IMMUTABLE
            );

            // Create a remote action with the given icon and pending intent.
            final Icon icon = Icon.createWithResource(mActivity, iconResId);
            actions.add(new RemoteAction(icon, name, name, pendingIntent));

            if (uiUtils.getCurrentlyPlayingEntry() != null) {
                final PendingIntent forwardPii = PendingIntent.getBroadcast(mActivity, 5,
                        new Intent("media_control")
                                .putExtra("control_type", 5), PendingIntent.FLAG_IMMUTABLE);
                final Icon icon3 = Icon.createWithResource(mActivity, R.drawable.ic_skip_fast);
                actions.add(new RemoteAction(icon3, "Forward", "Forward", forwardPii));
            }

            // If the builder is not set, the exception is caught below and only logged.
            mPiPParamsBuilder.setActions(actions);

            mActivity.setPictureInPictureParams(mPiPParamsBuilder.build());

        }catch (Exception e){
            LogUtils.logDebug("PIPCONTROLS", e.getMessage());
        }
    }

    @Override
    public void onPlayerSeeked() {
        sendUserHistory();
    }

    @Override
    public void onPlayerPlayPause(boolean onPlay) {
        // Starting local playback stops the radio and ends any cast session, stopping its remote
        // media first. Pausing lets the radio resume if it is allowed and not already playing.
        if (onPlay){
            updatePictureInPictureUi(R.drawable.ic_pause_circle_filled_black_24dp, "Pause", 2, 2);
            stopRadio();
            if (mCastSession != null && mCastContext != null){
                RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
                if (remoteMediaClient != null){
                    remoteMediaClient.stop();
                }
                mCastContext.getSessionManager().endCurrentSession(true);
            }
            sendUserHistory();
        }else{
            updatePictureInPictureUi(R.drawable.ic_noun_play, "Play", 1, 1);
            resumeRadioIfNeeded();
        }

        // The icon is set again from isPlaying(), which overrides the onPlay-based icon whenever
        // the two disagree.
        verifyPlaybackState();


        if (getActivity() instanceof BambooGalleryActivity) {
            ((BambooGalleryActivity)getActivity()).updatePlaybackService(getEntryName(),onPlay,false);
        }

    }



    //endregion

    private void verifyPlaybackState(){
        if (!isPlaying()){
           updatePictureInPictureUi(R.drawable.ic_noun_play, "Play", 1, 1);
        }else{
            updatePictureInPictureUi(R.drawable.ic_pause_circle_filled_black_24dp, "Pause", 2, 2);
        }
    }


    private void resumeRadioIfNeeded(){
        if (getActivity() instanceof BambooGalleryActivity){
            if (PlayingRadioFactory.getInstance().isAllowResumeRadio()){
                if (!PlayingRadioFactory.getInstance().isRadioPlaying()){
                    ((BambooGalleryActivity)getActivity()).startPlayRadio();
            }
            }
        }
    }

    private void stopRadio(){
        if (getActivity() instanceof BambooGalleryActivity){
            ((BambooGalleryActivity)getActivity()).stopPlayRadio(true);
        }
    }


    @Override
    public void onPlayerVideoSizeChanged(int width, int height) {
        updatePlayerAspectRatio();
    }



    @Override
    public void onYoutubePlayerStateChanged( PlayerConstants.PlayerState state) {
        // YouTube state is handled only when a channel is set and mobile EPG is enabled.
        if (player != null && channel!=null &&  pvpHelper.isEnableChannelMobileEpg()){
               if (state == PlayerConstants.PlayerState.PAUSED){
                   updatePictureInPictureUi(R.drawable.ic_noun_play, "Play", 1, 1);
                   resumeRadioIfNeeded();
               }
               else if (state == PlayerConstants.PlayerState.PLAYING){
                   stopRadio();
                   updatePictureInPictureUi(R.drawable.ic_pause_circle_filled_black_24dp, "Pause", 2, 2);
               }
                // When a program ends, live mode restarts the channel at the current item.
                // Otherwise the program after the selected one plays; a selected position of 3
                // plays position 4.
                if (state == PlayerConstants.PlayerState.ENDED ){
                int position = channel.getCurrentItemPlayingPosition(pvpHelper.getServerTimeOffset());
                if (epgView.isLive){
                    player.playChannel(channel);
                }else {
                    position = epgView.selectedProgramPosition + 1;
                    player.playChannel(channel,position);
                }
                epgView.selectEvent(position);
            }else if (state==PlayerConstants.PlayerState.PLAYING && epgView.isLive && ytPlayerState==PlayerConstants.PlayerState.PAUSED){
                PvpChannelScheduleItem program = channel.getCurrentItem(pvpHelper.getServerTimeOffset());
                int position = channel.getCurrentItemPlayingPosition(pvpHelper.getServerTimeOffset());
                if (position == epgView.selectedProgramPosition) {
                    // A negative offset clamps to 0, so the seek never goes before the program
                    // start.
                    float seekValue = Math.max(0L, program.getSeekOffset(pvpHelper.getServerTimeOffset()));
                    player.seekYoutubeToSeconds(seekValue);
                } else {
                    player.playChannel(channel);
                    epgView.selectEvent(position);
                }
            }else if (state==PlayerConstants.PlayerState.PAUSED && pvpHelper.getCatchUpEnabled()){
                epgView.isLive=false;
            }
            // The new state is stored last, so the branches above compare it with the previous
            // state.
            this.ytPlayerState = state;
        }
    }

    public void exitPictureInPicture(){
        try {
            if (mActivity instanceof BambooGalleryActivity){
                ((BambooGalleryActivity)mActivity).exitPip();
            }
        }catch (Exception e){

        }
    }
    /**
     * Index into categoryItems of the next item to auto-play. After each completion it advances
     * and wraps to 0; with 3 items the play order is 0, 1, 2, 0.
     */
    private int upNextIndex = 0;
    @Override
    public void onPlayerComplete() {
        sendUserHistory();
        // An empty category list skips up-next. The analytics call reads upNextIndex, so it must
        // run before the index advances.
        if (pvpHelper.getUpNextEnabled()){
            if (categoryItems.size()>0){
                itemClicked(upNextIndex, null);
                handleNexteventAnalytics();
                if (upNextIndex<categoryItems.size()-1){
                    upNextIndex +=1;
                }else{
                    upNextIndex = 0;
                }
            }
        }
    }


    @Override
    public void presentUpcomingItem() {
        try {
            // The up-next preview shows only for VOD outside PiP and only when up-next is enabled.
            // The exact class match skips items that are not plain PvpEntry instances, including
            // subclasses.
            if (uiUtils.getCurrentlyPlayingLiveEntry() == null && uiUtils.getCurrentlyPlayingChannel() == null &&  !uiUtils.isPip && pvpHelper.getUpNextEnabled())
            {
                if (categoryItems.size()>0){
                    if (categoryItems.get(upNextIndex).getClass() == PvpEntry.class){
                        PvpEntry entry = (PvpEntry) categoryItems.get(upNextIndex);
                        if (this.player!=null && entry != null){
                            if (!getMiniPlayerState())
                                this.player.showUpcomingMediaInfoView(entry);
                        }
                    }
                }
            }
        }catch (Exception e){

        }

    }

    @Override
    public void presentTvGuide() {
        if (tvGuideView!=null){
            if (!pvpHelper.isTvScreen()){
                tvGuideView.showHideView();
            }else{
                displayTvGuideOverLay();
            }
        }
    }

    /**
     * Returns null when the host is not a gallery activity or the lookup throws.
     */
    public BambooVfrAdsHelper getVfrAdsHelper(){
        try {
            if (mActivity instanceof BambooGalleryActivity){
                return ((BambooGalleryActivity)mActivity).getVfrAdsHelper();
            }
        }catch (Exception e){

        }
        return null;
    }

    @Override
    public void onAdsStarted() {
        if (getVfrAdsHelper() != null) {
            getVfrAdsHelper().hideView();
        }
    }

    @Override
    public void onAdsCompleted() {
        // The VFR overlay returns after ads only on TV with the VFR play page enabled.
        // onAdsStarted hides it unconditionally.
        if (pvpHelper.isTvScreen() && pvpHelper.isVfrPlaypageEnabled()){
            if (getVfrAdsHelper()!=null){
                getVfrAdsHelper().showView();
            }
        }
    }

    private void handleNexteventAnalytics(){
        try {
            String title = "";
            // Besides logging, this replaces the fragment's entry, liveEntry or channel field with
            // the up-next item. Later checks on channel therefore see the new item.
            if (categoryItems.get(upNextIndex).getClass() == PvpEntry.class){
                entry = (PvpEntry) categoryItems.get(upNextIndex);
                title = entry.name;
                String entryId = entry.id;
                pvpPlayerAnalyticsHelper.setItemId(entryId);
                pvpPlayerAnalyticsHelper.setVideoName(title);
            }else if(categoryItems.get(upNextIndex).getClass() == PvpLiveEntry.class){
                liveEntry = (PvpLiveEntry) categoryItems.get(upNextIndex);
                title = liveEntry.name;
                String channelId = liveEntry.id;
                pvpPlayerAnalyticsHelper.setChannelId(channelId);
                pvpPlayerAnalyticsHelper.setVideoName(title);
            }else if(categoryItems.get(upNextIndex).getClass() == PvpChannel.class){
                channel = (PvpChannel) categoryItems.get(upNextIndex);
                title = channel.name;
                String channelId = channel.getId();
                pvpPlayerAnalyticsHelper.setChannelId(channelId);
                pvpPlayerAnalyticsHelper.setVideoName(title);
            }
            pvpPlayerAnalyticsHelper.logEvent("Next");
        }catch (Exception e){

        }
    }
    void hideStatusBar(){
        // Only adds the fullscreen flag; nothing here clears it.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
