/*
 * Lays out a floating ad player inside a RelativeLayout parent and, when the shown tag's floating
 * config enables it, adds a close button beside the player in that same parent. addPlayerView
 * builds the button through addCloseButton, which asks setCloseButtonPosition for RelativeLayout
 * rules anchored on this view's id; subclasses can override that hook to anchor elsewhere. The
 * button is found again by its fixed id, shown when a player is added and hidden in
 * onPlayerDetached. A tap passes the tag id and the floating scope to the injected
 * FloatingManager.
 */
package com.syritia.adplayer.placements

import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.res.ResourcesCompat
import com.syritia.adplayer.R
import com.syritia.adplayer.player.PlayerWrapper
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayer.web.config.PlayerConfigCloseStyle
import com.syritia.adplayer.web.config.Position
import com.syritia.adplayermp.PlacementId
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.inject
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.DeviceInformationResolver
import com.syritia.adplayermp.utils.DisplayData

/**
 * Placement view used for floating ads. Adds a close button to its parent [RelativeLayout]
 * when the tag's floating config asks for one.
 */
internal open class FloatingPlacementView(
    private val parentFloatingScope: ViewGroup,
    parentPlacementId: PlacementId,
    allowFloatingAboveParent: Boolean,
    floatingType: FloatingType = FloatingType.REGULAR
) : AdPlayerPlacementView(
    context = parentFloatingScope.context,
    type = PlacementType.Floating(floatingType),
    parentPlacementId = parentPlacementId
) {

    private val TAG = FloatingPlacementView::class.simpleName.toString()
    private val floatingManager by inject<FloatingManager>()
    private val sdkConfigProvider by inject<SdkConfigProvider>()
    private val deviceInformationResolver by inject<DeviceInformationResolver>()

    init {
        log(TAG, "null() called")
        setPriorityInternal(100)
        // RelativeLayout rules refer to siblings by id, so the close button can only be aligned to
        // this view once this id is set.
        id = R.id.ad_player_floating_placement_id
        logic.allowFloatingAbove = allowFloatingAboveParent
    }

    /**
     * Null when the parent is not a RelativeLayout; then no close button is added, shown or
     * hidden.
     */
    protected val parentContainer: RelativeLayout?
        get() = parent as? RelativeLayout

    private fun addCloseButton(
        wrapper: RelativeLayout,
        tag: PlayerTag,
        displayData: DisplayData
    ) {
        val config = sdkConfigProvider.config.value
        val context = wrapper.context
        val buttonSize = tag.getCloseButtonSize(config, displayData)
        val image = ImageView(context).apply {
            ResourcesCompat.getDrawable(
                context.resources, R.drawable.ic_close_white_on_black, context.theme
            )
                .also { setImageDrawable(it) }
        }

        // The hitbox is the FrameLayout that takes taps, so it is larger than the visible icon by
        // the scaled extra area.
        val hitboxSize = buttonSize + displayData.getScaled(config.floatingCloseButtonExtraArea)

        val closeButtonStyle = tag.playerConfig.objCloseStyle
        val playerMargin = displayData.getScaled(config.floatingCloseButtonMarginFromPlayer)

        log(
            TAG,
            "addCloseButton: button size is $buttonSize, " +
                    "hitBoxSize=$hitboxSize, position ${tag.playerConfig.objCloseStyle?.position}"
        )
        val clickableLayoutParams = RelativeLayout.LayoutParams(hitboxSize, hitboxSize)

        // Created hidden; addPlayerView makes it visible after adding it.
        val clickableLayout = FrameLayout(context).apply {
            id = R.id.ad_player_floating_close_button_id
            visibility = View.GONE
        }

        val imageLayoutParams = FrameLayout.LayoutParams(buttonSize, buttonSize).apply {
            gravity = Gravity.CENTER
        }
        clickableLayout.addView(image, imageLayoutParams)
        clickableLayout.setBackgroundColor(Color.TRANSPARENT)

        // With playerMargin 8, buttonSize 24 and hitboxSize 40 this gives -(8 + 12) - 20 = -40.
        // With ALIGN_TOP the hitbox top then sits 40 px above the player and its centre 20 px
        // above. The 24 px icon therefore ends 8 px, which is playerMargin, above the player's top
        // edge.
        val playerMarginFromButton: Int = -1 * (playerMargin + buttonSize / 2) - hitboxSize / 2
        // Below API 17 no rules are added, so RelativeLayout leaves the hitbox at its parent's
        // top-left.
        if (Build.VERSION.SDK_INT >= 17) {
            setCloseButtonPosition(
                tag.closeButtonPosition, clickableLayoutParams,
                closeButtonStyle, playerMarginFromButton, id
            )
        }

        clickableLayout.setOnClickListener {
            floatingManager.onCloseClicked(tag.tagId, parentFloatingScope)
        }

        // Leaves taps on the icon to the hitbox's click listener.
        image.isClickable = false
        image.isFocusable = false

        wrapper.addView(clickableLayout, clickableLayoutParams)
    }

    /**
     * Vertical rules always anchor on this view's id, while rightAlignId is used only for right
     * alignment; the base call passes this view's id for both. Side margins come from the close
     * style, or 0 when it is null.
     */
    protected open fun setCloseButtonPosition(
        closeButtonPosition: Position,
        lp: RelativeLayout.LayoutParams, closeButtonStyle: PlayerConfigCloseStyle?,
        playerMargin: Int, rightAlignId: Int
    ) {
        log(
            TAG,
            "setCloseButtonPosition() called with: closeButtonPosition = $closeButtonPosition, lp = $lp, closeButtonStyle = $closeButtonStyle, playerMargin = $playerMargin, rightAlignId = $rightAlignId"
        )
        when (closeButtonPosition) {
            Position.TOP_LEFT -> {
                lp.addRule(RelativeLayout.ALIGN_TOP, id)
                lp.setMargins(closeButtonStyle?.left ?: 0, playerMargin, 0, 0)
                lp.addRule(RelativeLayout.ALIGN_LEFT, id)
            }
            Position.BOTTOM_RIGHT -> {
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, id)
                lp.setMargins(0, 0, closeButtonStyle?.right ?: 0, playerMargin)
                lp.addRule(RelativeLayout.ALIGN_RIGHT, rightAlignId)
            }
            Position.TOP_RIGHT -> {
                lp.addRule(RelativeLayout.ALIGN_TOP, id)
                lp.setMargins(0, playerMargin, closeButtonStyle?.right ?: 0, 0)
                lp.addRule(RelativeLayout.ALIGN_RIGHT, rightAlignId)
            }
            Position.BOTTOM_LEFT -> {
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, id)
                lp.setMargins(closeButtonStyle?.left ?: 0, 0, 0, playerMargin)
                lp.addRule(RelativeLayout.ALIGN_LEFT, id)
            }
            // TOP and BOTTOM add no horizontal rule, and any position not listed leaves the params
            // without rules.
            Position.TOP -> {
                lp.addRule(RelativeLayout.ALIGN_TOP, id)
                lp.setMargins(0, 0, 0, playerMargin)
            }
            Position.BOTTOM -> {
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, id)
                lp.setMargins(0, playerMargin, 0, 0)
            }
            else -> {}
        }
    }

    override fun addPlayerView(player: PlayerWrapper) {
        super.addPlayerView(player)
        log(TAG, "addPlayerView() called with: player = $player")

        // Runs after super.addPlayerView. The button is added only when closeBtn is exactly true
        // and the parent is a RelativeLayout.
        logic.playerTag?.let { tag ->
            if (tag.playerConfig.objFloating?.closeBtn == true) {
                parentContainer?.let { addCloseButton(it, tag, deviceInformationResolver.getDisplayData()) }

            }
        }
        // findViewById returns the first view in the parent with the close button id.
        parentContainer?.findViewById<View?>(R.id.ad_player_floating_close_button_id)
            ?.visibility = View.VISIBLE
    }

    override fun onPlayerDetached(player: PlayerWrapper) {
        log(TAG, "onPlayerDetached() called")
        super.onPlayerDetached(player)
        parentContainer?.findViewById<View?>(R.id.ad_player_floating_close_button_id)
            ?.visibility = View.GONE
    }
}
