/*
 * Moves in-read players into floating placements over a scope view and back, each time update() is
 * called, by comparing every in-read placement's exposure with the SDK config. The floatings map
 * holds one floating view per tag and is what update() checks before floating or removing one.
 * closedTags keeps tags the user closed out of floating for the life of this singleton. Until the
 * instance's init() is called, turning floating off in the config removes nothing; update() only
 * stops new floatings.
 */
package com.syritia.adplayer.placements

import android.view.ViewGroup
import android.widget.RelativeLayout
import com.syritia.adplayer.tags.PlayerTagImpl
import com.syritia.adplayer.web.config.PlayerConfigFloating
import com.syritia.adplayer.web.config.Position
import com.syritia.adplayermp.PlacementId
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.get
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.adplayermp.utils.DeviceInformationResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Floats a tag's player when the host's placement showing it leaves the screen, after it was seen:
 * a floating placement (its size the floating config's share of the scope's width, at its position
 * and margins) goes over the placement's floating scope, in a FloatingPlacementWrapper, until the
 * placement comes back. With a playlist and a bottom position it is the split kind, the playlist's
 * split view beside the player. A floating player closed by the user does not float again.
 */
internal class FloatingManager {
    /**
     * Registers the singleton. The instance's own init(), which starts watching the config, is a
     * separate call.
     */
    companion object {
        private const val TAG = "FloatingManager"

        fun init() = lock.withLock {
            di.registerSingleton(FloatingManager::class, null) { FloatingManager() }
        }
    }

    private val placementsProvider: PlacementsProvider by di.inject(PlacementsProvider::class)
    private val sdkConfigProvider: SdkConfigProvider by di.inject(SdkConfigProvider::class)
    private val deviceInformationResolver: DeviceInformationResolver by di.inject(DeviceInformationResolver::class)
    /**
     * The scope runs on the main context with a SupervisorJob, so a failing child does not cancel
     * the scope's other work.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + get<CoroutineContextProvider>().main)

    /**
     * Keyed by tag, so a tag floats at most once at a time. An entry stays until removeFloating or
     * the prune at the start of update() drops it.
     */
    private val floatings = mutableMapOf<TagId, FloatingPlacementView>()
    /**
     * Nothing here clears this set. Once the user closes a tag's floating player, shouldFloat
     * stays false for that tag.
     */
    private val closedTags = mutableSetOf<TagId>()

    /**
     * Floating turned off in the SDK config takes the floating players away.
     */
    fun init() {
        // Collecting the StateFlow gives its current value first, so a config that is already
        // disabled removes the floatings at once. toList copies the keys because removeFloating
        // changes the map during the loop.
        coroutineScope.launch {
            sdkConfigProvider.config.collect { config ->
                if (!config.enableFloating) floatings.keys.toList().forEach { removeFloating(it) }
            }
        }
    }

    fun update() {
        // Drops entries whose view is in no window and has no parent, so a tag whose floating view
        // was removed elsewhere can float again.
        floatings.entries.removeAll { !it.value.isAttachedToWindow && it.value.parent == null }
        val config = sdkConfigProvider.config.value
        placementsProvider.placements.value.filter { it.type == PlacementType.InRead }.forEach { placement ->
            val tag = placement.logic.playerTag as? PlayerTagImpl ?: return@forEach
            val floatingConfig = tag.playerConfig.objFloating
            val exposure = placement.exposurePercent
            // With allowFloatingAbove, the placement counts as gone once it is below the
            // play/pause viewability. For example, 40% exposure against a threshold of 50 counts
            // as out of view. Otherwise the placement must be fully off screen (0%).
            val outOfView = if (placement.logic.allowFloatingAbove) exposure < config.playPauseViewabilityPercent else exposure == 0
            // displayDuration > 0 means the placement has been displayed, so a placement that
            // starts off screen does not float before it was seen.
            val shouldFloat = config.enableFloating && floatingConfig != null && !tag.isClosed &&
                tag.tagId !in closedTags && tag.hasPlayer && placement.displayDuration > 0 && outOfView
            val floating = floatings[tag.tagId]
            // A tag that already floats is left alone, even if another in-read placement for it
            // now qualifies.
            if (shouldFloat && floating == null) {
                float(tag, placement, floatingConfig)
            } else if (!shouldFloat && floating?.parentPlacementId?.value == placement.placementId) {
                removeFloating(tag.tagId)
            }
        }
    }

    /**
     * The tag is remembered before removal, so the next update() does not float it again.
     * parentFloatingScope is only logged.
     */
    fun onCloseClicked(tagId: TagId, parentFloatingScope: ViewGroup) {
        log(TAG, "onCloseClicked: $tagId in $parentFloatingScope")
        closedTags.add(tagId)
        removeFloating(tagId)
    }

    private fun float(tag: PlayerTagImpl, placement: AdPlayerPlacementView, floatingConfig: PlayerConfigFloating) {
        // Without a floating scope nothing floats, and the next update() tries again.
        val scope = placement.floatingScopeView() ?: return
        val config = sdkConfigProvider.config.value
        val cmsId = tag.playerConfig.objContent?.cmsId
        val parentPlacementId = PlacementId(placement.placementId)
        val allowAbove = placement.logic.allowFloatingAbove
        // The split view also needs split enabled in the SDK config and a cmsId for the playlist.
        // Without all four conditions the plain floating view is used.
        val floating = if (config.enableSplit && cmsId != null && tag.playlistEnabled.value && floatingConfig.position == Position.BOTTOM) {
            FloatingSplitPlacementView(scope, parentPlacementId, allowAbove, floatingConfig, cmsId)
        } else {
            FloatingPlacementView(scope, parentPlacementId, allowAbove)
        }
        log(TAG, "float: ${tag.who} over $scope as ${floating.type}")
        // PlacementsManager matches placements to tags through logic.tagId, so this is what lets
        // the player be chosen for this view.
        floating.logic.tagId = tag.tagId
        floating.logic.label = placement.logic.label

        val displayData = deviceInformationResolver.getDisplayData()
        // The width is the scope's width times the config size; for example, 1080 px × 0.5 gives
        // 540. The tag gives the height for that width and floating kind.
        val width = (scope.width * floatingConfig.size).toInt()
        val layoutParams = RelativeLayout.LayoutParams(width, tag.getPlayerHeightForWidth(width, floating.type)).apply {
            // Margins from the config are scaled through the display data before use.
            setMargins(
                displayData.getScaled(floatingConfig.marginLeft), displayData.getScaled(floatingConfig.marginTop),
                displayData.getScaled(floatingConfig.marginRight), displayData.getScaled(floatingConfig.marginBottom)
            )
            // Vertical edge: the three TOP positions pin to the top, and every other position pins
            // to the bottom.
            when (floatingConfig.position) {
                Position.TOP_LEFT, Position.TOP_RIGHT, Position.TOP -> addRule(RelativeLayout.ALIGN_PARENT_TOP)
                else -> addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
            // BOTTOM aligns left like BOTTOM_LEFT and TOP is centered. A position not listed adds
            // no horizontal rule.
            when (floatingConfig.position) {
                Position.TOP_LEFT, Position.BOTTOM_LEFT, Position.BOTTOM -> addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                Position.TOP_RIGHT, Position.BOTTOM_RIGHT -> addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                Position.TOP -> addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
        }
        // The floating view's RelativeLayout rules are applied against this wrapper, which fills
        // the scope.
        val wrapper = FloatingPlacementWrapper(scope.context).apply { placementLabel = placement.logic.label }
        wrapper.addView(floating, layoutParams)
        scope.addView(wrapper, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The entry is recorded only after the views are added, so an early return above leaves no
        // entry.
        floatings[tag.tagId] = floating
    }

    private fun removeFloating(tagId: TagId) {
        // The wrapper is the floating view's parent, so removing it from the scope takes the
        // floating with it. An unknown tag, or a floating without a parent, changes nothing beyond
        // the map.
        val wrapper = floatings.remove(tagId)?.parent as? ViewGroup ?: return
        (wrapper.parent as? ViewGroup)?.removeView(wrapper)
    }
}
