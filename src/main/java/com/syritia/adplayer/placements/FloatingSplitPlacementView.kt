/*
 * Extends the floating placement with a side SplitView that shows the playlist of the displayed
 * tag. The SplitView goes in the same RelativeLayout parent, to the right of the player.
 * addPlayerView creates it before the base class builds the close button, so the overridden
 * setCloseButtonPosition can anchor the button on it; onPlayerDetached removes it again. Its width
 * is whatever the parent leaves beside this view and is recomputed when this view's size changes.
 */
package com.syritia.adplayer.placements

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.updateLayoutParams
import com.syritia.adplayer.player.PlayerWrapper
import com.syritia.adplayer.tags.TagsProvider
import com.syritia.adplayer.web.config.PlayerConfigCloseStyle
import com.syritia.adplayer.web.config.PlayerConfigFloating
import com.syritia.adplayer.web.config.Position
import com.syritia.adplayermp.PlacementId
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.inject
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.player.playlist.PlaylistDataManager
import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock

/**
 * Floating placement that also shows a [splitView] with the playlist of the shown tag.
 * The [splitView] is added to the parent container, aligned to the player's bottom and the
 * parent's right edge, and takes the width left over next to the player.
 */
internal class FloatingSplitPlacementView(
    parentFloatingScope: ViewGroup,
    parentPlacementId: PlacementId,
    allowFloatingAboveParent: Boolean,
    private val floatingConfig: PlayerConfigFloating,
    private val playlistId: String
) : FloatingPlacementView(
    parentFloatingScope = parentFloatingScope,
    parentPlacementId = parentPlacementId,
    allowFloatingAboveParent = allowFloatingAboveParent,
    floatingType = FloatingType.SPLIT
) {
    private var splitView: SplitView? = null
    private val TAG = FloatingSplitPlacementView::class.simpleName.toString()
    private val tagsProvider by inject<TagsProvider>()

    /**
     * With a 1080 px parent and a 700 px player this gives 380. It is 0 when there is no
     * RelativeLayout parent.
     */
    private val splitWidth: Int
        get() = (parentContainer?.measuredWidth ?: measuredWidth) - measuredWidth

    /**
     * Clearing the reference makes the next showSplitView build a new SplitView rather than just
     * making the old one visible.
     */
    private fun hideSplitView() {
        log(TAG, "hideSplitView() called")
        splitView?.let { splitView ->
            parentContainer?.removeView(splitView)
            this.splitView = null
        }
    }

    /**
     * Returns false when the position is not BOTTOM, or when the tag id, the tag or the
     * PlaylistDataManager is missing; addPlayerView ignores the result.
     */
    private fun showSplitView(): Boolean {
        log(TAG, "showSplitView() called")
        splitView?.let { splitView ->
            splitView.visibility = View.VISIBLE
            return true
        }
        var showResult = true

        // Reads the measured sizes at call time; onSizeChanged updates them once layout gives this
        // view its real size.
        val layoutParams = RelativeLayout.LayoutParams(splitWidth, measuredHeight)
        when (floatingConfig.position) {
            // Currently, only bottom-right is supported
            Position.BOTTOM -> layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, id)
            else -> return false
        }
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        logic.tagId?.let { tagId ->
            tagsProvider.localTags.value[tagId]?.let { tag ->
                // the playlistDataManager defines the playlist; a failed lookup counts as missing
                val playlistDataManager = (lock.lock as Lock).withLock {
                    try {
                        di.getOrNull(PlaylistDataManager::class, playlistId)
                    } catch (e: Throwable) {
                        null
                    }
                } as PlaylistDataManager?

                playlistDataManager?.let { manager ->
                    val isSplitSquare =
                        (tag.playerConfig.objFloating?.size
                            ?: 0F) <= RATIO_FOR_SQUARE_SPLIT

                    // The reference is kept even when there is no RelativeLayout parent to add the
                    // view to.
                    SplitView(context, tag, isSplitSquare, manager)
                        .also { splitView = it }
                        .let { parentContainer?.addView(it, layoutParams) }
                } ?: run {
                    loge(
                        TAG,
                        "Unable to show playlist because no PlaylistDataManager was found for playlist $playlistId"
                    )
                    showResult = false
                }
            } ?: run {
                loge(
                    TAG,
                    "Unable to show playlist because no tag was found for placementId $placementId"
                )
                showResult = false
            }
        } ?: run {
            loge(
                TAG,
                "Unable to show playlist because no tagId was found for placementId $placementId"
            )
            return false
        }
        return showResult
    }

    override fun setCloseButtonPosition(
        closeButtonPosition: Position,
        lp: RelativeLayout.LayoutParams,
        closeButtonStyle: PlayerConfigCloseStyle?,
        playerMargin: Int,
        rightAlignId: Int
    ) {
        log(
            TAG,
            "setCloseButtonPosition() called with: closeButtonPosition = $closeButtonPosition, lp = $lp, closeButtonStyle = $closeButtonStyle, playerMargin = $playerMargin, rightAlignId = $rightAlignId"
        )
        // View.id is a non-null Int, so while a split view exists the button always goes to the
        // top right of the split view, whatever closeButtonPosition is. Otherwise the base rules
        // apply.
        splitView?.id?.also { rightAlignId ->
            lp.addRule(RelativeLayout.ALIGN_TOP, id)
            lp.setMargins(0, playerMargin, closeButtonStyle?.right ?: 0, 0)
            lp.addRule(RelativeLayout.ALIGN_RIGHT, rightAlignId)

        } ?: super.setCloseButtonPosition(
            closeButtonPosition,
            lp,
            closeButtonStyle,
            playerMargin,
            rightAlignId
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        splitView?.also { resizeSplitView() }
    }

    private fun resizeSplitView() = splitView?.let { view: View ->
        view.updateLayoutParams {
            width = splitWidth
            height = measuredHeight
        }
    }

    override fun addPlayerView(player: PlayerWrapper) {
        // Must run before super.addPlayerView, whose close button placement reads splitView.
        showSplitView()
        super.addPlayerView(player)
    }

    override fun onPlayerDetached(player: PlayerWrapper) {
        // super hides the close button first; then the split view is removed.
        super.onPlayerDetached(player)
        hideSplitView()
    }

    companion object {
        private const val RATIO_FOR_SQUARE_SPLIT = 0.4f
    }
}
