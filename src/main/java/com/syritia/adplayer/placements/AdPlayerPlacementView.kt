package com.syritia.adplayer.placements

import android.content.Context
import android.graphics.Rect
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.syritia.adplayer.R
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.player.PlayerWrapper
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayer.tags.TagsProvider
import com.syritia.adplayer.tags.parentGroups
import com.syritia.adplayermp.CommonPlacementsManager
import com.syritia.adplayermp.PlacementId
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.getTagId
import java.util.UUID

/**
 * The host's place for a tag's player, declared in its layout:
 *
 *     <com.syritia.adplayer.placements.AdPlayerPlacementView
 *         android:layout_width="match_parent" android:layout_height="wrap_content"
 *         app:player_tag="{tag id}" app:label="{a name for it}"
 *         app:floating_scope="{the android:tag of an ancestor}" app:allow_floating_above="true" />
 *
 * It shows the player of player_tag once the tag is ready; with wrap_content its height follows
 * the player. When it leaves the screen the player may float over floating_scope (the ancestor
 * with that android:tag, else the window's content); allow_floating_above lets the floating player
 * come while this placement is still partly in view. The SDK's own placements (floating,
 * fullscreen) are subclasses, and the placement of the highest priority that wants a tag gets its
 * player.
 */
open class AdPlayerPlacementView internal constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    override val type: PlacementType,
    internal val parentPlacementId: PlacementId? = null,
) : FrameLayout(context, attrs, defStyleAttr), PlayerPlacement {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        this(context, attrs, defStyleAttr, PlacementType.InRead)

    private val placementsProvider: PlacementsProvider by di.inject(PlacementsProvider::class)
    private val placementsManager: PlacementsManager by di.inject(PlacementsManager::class)
    private val tagsProvider: TagsProvider by di.inject(TagsProvider::class)
    private val analytics: Analytics by di.inject(Analytics::class)

    /**
     * What the placement wants shown, as its attributes (or the SDK) set it.
     */
    internal inner class Logic {
        var tagId: TagId? = null
            set(value) {
                field = value
                placementsManager.onLayoutChanged()
            }
        var label: String? = null
        var floatingScope: String? = null
        var allowFloatingAbove: Boolean = di.get(SdkConfigProvider::class).config.value.allowFloatingAboveDefault
        val playerTag: PlayerTag?
            get() = tagId?.let { tagsProvider.localTags.value[it] }
    }

    internal val logic = Logic()

    /**
     * The tag whose player this placement shows: the player_tag attribute, for placements made in
     * code.
     */
    var tagId: String?
        get() = logic.tagId?.value
        set(value) {
            logic.tagId = value?.getTagId()
        }

    override val placementId: String = UUID.randomUUID().toString()

    internal var priority = 0
        private set

    private val visibleRect = Rect()
    private var lastExposure = 0
    private var displayedSince = 0L
    private var displayedTotal = 0L

    /**
     * How much of the placement is on screen, in percent.
     */
    internal val exposurePercent: Int
        get() = if (!isAttachedToWindow || !isShown || width == 0 || height == 0 || !getGlobalVisibleRect(visibleRect)) 0
        else (visibleRect.width().toLong() * visibleRect.height() * 100 / (width.toLong() * height)).toInt()

    override val displayDuration: Long
        get() = displayedTotal + if (displayedSince > 0) SystemClock.elapsedRealtime() - displayedSince else 0

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { onExposureChanged() }
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener { onExposureChanged() }

    init {
        attrs?.let { readAttributes(it, defStyleAttr) }
        analytics.onAnalyticsEvent(AnalyticsEvent.PlacementCreated(placementId, logic.tagId?.value, type))
    }

    /**
     * com.syritia.adplayer.R's attr ids are not the ones aapt gives (aapt keeps attr the first
     * type), so the styleable's attrs are found by name; R.styleable's indexes still apply.
     */
    private fun readAttributes(attrs: AttributeSet, defStyleAttr: Int) {
        val ids = listOf("allow_floating_above", "floating_scope", "label", "player_tag")
            .map { resources.getIdentifier(it, "attr", context.packageName) }.toIntArray()
        val values = context.obtainStyledAttributes(attrs, ids, defStyleAttr, 0)
        try {
            if (values.hasValue(R.styleable.AdPlayerPlacementView_allow_floating_above)) {
                logic.allowFloatingAbove = values.getBoolean(R.styleable.AdPlayerPlacementView_allow_floating_above, false)
            }
            logic.floatingScope = values.getString(R.styleable.AdPlayerPlacementView_floating_scope)
            logic.label = values.getString(R.styleable.AdPlayerPlacementView_label)
            logic.tagId = values.getString(R.styleable.AdPlayerPlacementView_player_tag)?.getTagId()
        } finally {
            values.recycle()
        }
    }

    internal fun setPriorityInternal(priority: Int) {
        this.priority = priority
    }

    /**
     * The view the player floats over when this placement leaves the screen.
     */
    internal fun floatingScopeView(): ViewGroup? =
        parentGroups.firstOrNull { logic.floatingScope != null && it.tag == logic.floatingScope }
            ?: rootView.findViewById(android.R.id.content)

    internal open fun addPlayerView(player: PlayerWrapper) {
        addView(player as View, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    internal open fun onPlayerDetached(player: PlayerWrapper) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val tag = logic.playerTag
        val width = MeasureSpec.getSize(widthMeasureSpec)
        if (tag != null && layoutParams?.height == LayoutParams.WRAP_CONTENT && width > 0) {
            val height = tag.getPlacementHeightForWidth(width, type)
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        logic.playerTag?.takeIf { it.attachedToPlacement.value == this }?.onPlayerSizeChanged()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        viewTreeObserver.addOnScrollChangedListener(scrollListener)
        CommonPlacementsManager.onPlacementCreated(placementId)
        placementsProvider.add(this)
        analytics.onAnalyticsEvent(AnalyticsEvent.PlacementAttached(placementId, logic.tagId?.value, type))
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        onExposure(0)
        CommonPlacementsManager.onPlacementDestroyed(placementId)
        placementsProvider.remove(this)
        analytics.onAnalyticsEvent(AnalyticsEvent.PlacementDetached(placementId, logic.tagId?.value, type, displayDuration))
        super.onDetachedFromWindow()
    }

    private fun onExposureChanged() {
        if (onExposure(exposurePercent)) placementsManager.onLayoutChanged()
    }

    private fun onExposure(exposure: Int): Boolean {
        if (exposure == lastExposure) return false
        val now = SystemClock.elapsedRealtime()
        if (lastExposure == 0) {
            displayedSince = now
            analytics.onAnalyticsEvent(
                AnalyticsEvent.PlacementDisplayed(placementId, logic.tagId?.value, type, 1, logic.playerTag != null)
            )
        } else if (exposure == 0) {
            displayedTotal += now - displayedSince
            displayedSince = 0
            analytics.onAnalyticsEvent(AnalyticsEvent.PlacementHidden(placementId, logic.tagId?.value, type, displayedTotal))
        }
        lastExposure = exposure
        CommonPlacementsManager.onExposureUpdated(placementId, exposure)
        return true
    }
}
