/*
 * Shows a playlist as a horizontal strip of thumbnails with a left and a right arrow button,
 * nested as HorizontalScrollView, then ScrollView, then a FrameLayout holding a RecyclerView and
 * the two arrows. At construction it resolves a PlaylistDataManager for the playlist id from the
 * DI container and asks it to load data. While attached to a window, two coroutines collect the
 * manager's flows: playlist data becomes per-index drawables in the adapter, and the playing index
 * scrolls the list and moves the highlight. Adapter contents are written under `lock` from the
 * coroutine, while every RecyclerView refresh is posted to the UI thread.
 */
package com.syritia.adplayer.player.playlist

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ScrollView
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syritia.adplayer.utils.px
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock as diLock
import com.syritia.adplayermp.platform.getDrawable
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.player.playlist.PlaylistDataManager
import com.syritia.adplayermp.player.playlist.PlaylistItemWithThumbnail
import com.syritia.adplayermp.utils.CoroutineContextProvider
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class PlaylistView(
    context: Context,
    playlistId: String,
    private val backgroundColor: Int,
    private val highlightColor: Int,
    private val onItemClick: (index: Int) -> Unit
) : HorizontalScrollView(context) {
    /**
     * Blocks only item clicks; the arrows and touch scrolling keep working while this is true.
     */
    private var isDisabled = false
    /**
     * The hashCode suffix keeps log lines from several instances of this view apart.
     */
    val TAG = "${javaClass.simpleName}(${hashCode()})"
    /**
     * Both jobs are kept so a second attach can cancel the earlier collectors before starting new
     * ones, and detach can stop them.
     */
    private var playlistDataObserving: Job? = null
    private var playingIndexObserving: Job? = null
    /**
     * The shared DI lock is held only while the delegate is fetched from the container during
     * construction.
     */
    private val coroutineContextProvider: CoroutineContextProvider by diLock.lock.withLock {
        di.inject(CoroutineContextProvider::class)
    }
    private val coroutineScope = CoroutineScope(coroutineContextProvider.default)

    // falls back to a null manager when the injection fails
    private val playlistDataManager: PlaylistDataManager? by diLock.lock.withLock {
        try {
            di.injectOrNull(PlaylistDataManager::class, playlistId)
        } catch (e: Throwable) {
            lazy { null }
        }
    }
    /**
     * Starts black but is replaced by backgroundColor in init; placeholders for items without a
     * thumbnail are painted in whatever value this holds when the data arrives.
     */
    private var playlistBackgroundColor = Color.BLACK
    /**
     * The same margin feeds the adapter, the list's vertical margins and the arrows' padding and
     * margins, so they line up.
     */
    private val itemsMargin = 3.px
    internal var listView = RecyclerView(context)
    /**
     * Clicks are dropped while disabled, otherwise logged and the item index is passed to the
     * constructor's callback.
     */
    internal var adapter = PlaylistAdapter(itemsMargin, highlightColor, onItemClick = {
        if (isDisabled) return@PlaylistAdapter
        loge(TAG, "onItemClick $it")
        onItemClick(it)
    })
    private var arrowLeft = ImageButton(context)
    private var arrowRight = ImageButton(context)
    private var scrollViewWrapper = ScrollView(context)
    private var container = FrameLayout(context)
    /**
     * Guards the adapter updates made by the playlist-data collector; being internal, other code
     * in the module can take the same lock.
     */
    internal val lock = ReentrantLock()

    init {
        if (playlistDataManager == null) {
            loge(TAG, "PlaylistDataManager is null for playlist $playlistId")
        }

        setBackgroundColor(playlistBackgroundColor)
        addView(
            scrollViewWrapper,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )

        container.isClickable = false
        container.isFocusable = false
        scrollViewWrapper.addView(
            container,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        )

// list
        listView = RecyclerView(context)
        // The adapter is attached to the RecyclerView created just above, not the one from the
        // field initializer.
        listView.adapter = adapter
        val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        listView.layoutManager = layoutManager
        listView.addItemDecoration(adapter.MarginItemDecoration())
        listView.setBackgroundColor(playlistBackgroundColor)

        container.addView(
            listView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ).apply {
                // The list sits at the bottom of the container, inset top and bottom by
                // itemsMargin.
                gravity = Gravity.BOTTOM
                setMargins(0, itemsMargin, 0, itemsMargin)
            })

// arrows
        arrowLeft.setBackgroundResource(com.syritia.adplayer.R.drawable.ic_playlist_next)
        // Both arrows use the same "next" drawable, so the left one is turned 180 degrees to point
        // the other way.
        arrowLeft.rotation = 180f
        // Steps back one from the first visible item, for example first visible 4 scrolls to 3. At
        // 0 it scrolls to 0 to reveal a partly hidden first item. An empty list reports -1 and
        // nothing happens.
        arrowLeft.setOnClickListener {
            val firstPosition = layoutManager.findFirstVisibleItemPosition()
            if (firstPosition > 0) {
                listView.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() - 1)
            } else if (firstPosition == 0) {
                listView.smoothScrollToPosition(0)
            }
        }
        arrowLeft.setPadding(0, itemsMargin, 0, itemsMargin)
        container.addView(
            arrowLeft, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.START
                setMargins(0, itemsMargin, 0, itemsMargin)
            })

        arrowRight = ImageButton(context)
        arrowRight.setBackgroundResource(com.syritia.adplayer.R.drawable.ic_playlist_next)
        arrowRight.setOnClickListener {
            // Moves to the item after the last fully visible one, for example items 2 to 5 fully
            // visible scrolls to 6.
            listView.smoothScrollToPosition(layoutManager.findLastCompletelyVisibleItemPosition() + 1)
        }
        arrowRight.setPadding(0, itemsMargin, 0, itemsMargin)
        container.addView(
            arrowRight, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.END
                setMargins(0, itemsMargin, 0, itemsMargin)
            })

// end arrows

        setPlaylistBackgroundColor(backgroundColor)
        // Loading starts here, but the results reach the adapter only through the collector
        // started in onAttachedToWindow.
        playlistDataManager?.loadPlaylistData(true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        log(TAG, "onAttachedToWindow() called")

        playlistDataObserving?.cancel()
        playlistDataObserving = coroutineScope.launch {
            // collectLatest cancels the handling of an older emission if a newer one arrives
            // before it finishes.
            playlistDataManager?.playlistData?.collectLatest { playlistData ->
                lock.withLock {
                    log(TAG, "playlistData changed to: $playlistData")

                    // Each item is stored at its index, either as its thumbnail or as a plain
                    // colour block when it has none.
                    playlistData?.playlistItems?.forEachIndexed { index, item ->
                        val drawable = when (item) {
                            is PlaylistItemWithThumbnail -> {
                                item.thumbnail.getDrawable(context)
                            }

                            else -> {
                                MyColorDrawable(playlistBackgroundColor)
                            }
                        }

                        adapter.setItem(index, drawable)
                    }
                }

                // The refresh is posted to the UI thread, where RecyclerView changes must be made,
                // after the lock is released.
                listView.post {
                    adapter.notifyDataSetChanged()
                }
            }
        }

        playingIndexObserving?.cancel()
        playingIndexObserving = coroutineScope.launch {
            playlistDataManager?.playingContentIndex?.collectLatest { index ->
                log(TAG, "playingContentIndex changed to: $index")

                // Both rows are rebound so the old one loses its highlight. For example, a
                // highlight at 2 and a new index 5 rebinds rows 5 and 2; the first change has no
                // previous row.
                listView.post {
                    listView.smoothScrollToPosition(index)
                    val prevHighlightedIndex = adapter.highlightedItemPosition
                    adapter.highlightedItemPosition = index
                    adapter.notifyItemChanged(index)
                    if (prevHighlightedIndex != null) {
                        adapter.notifyItemChanged(prevHighlightedIndex)
                    }
                }
            }
        }
    }

    /**
     * Only the collecting jobs stop; the scope stays usable, so a later attach relaunches them.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        log(TAG, "onDetachedFromWindow() called")
        playlistDataObserving?.cancel()
        playingIndexObserving?.cancel()
    }

    private fun setPlaylistBackgroundColor(color: Int) {
        playlistBackgroundColor = color
        this.setBackgroundColor(playlistBackgroundColor)
        listView.setBackgroundColor(playlistBackgroundColor)
    }

    /**
     * Dims the strip to half opacity and, through isDisabled, ignores item clicks until enable()
     * restores both.
     */
    fun disable() {
        container.alpha = 0.5f
        isDisabled = true
    }

    fun enable() {
        container.alpha = 1f
        isDisabled = false
    }

    /**
     * Posted so it can be called from any thread; the arrows and list are switched along with this
     * view.
     */
    fun show() {
        post {
            this.visibility = VISIBLE
            this.arrowLeft.visibility = VISIBLE
            this.arrowRight.visibility = VISIBLE
            this.listView.visibility = VISIBLE
        }
    }

    /**
     * GONE rather than INVISIBLE, so the strip takes no layout space while hidden.
     */
    fun hide() {
        post {
            this.visibility = GONE
            this.arrowLeft.visibility = GONE
            this.arrowRight.visibility = GONE
            this.listView.visibility = GONE
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // Touches that land on the outer scroll view are forwarded to the list.
        return listView.onTouchEvent(ev)
    }

    fun getPlaylistHeight(parentWidth: Int): Int {
        return adapter.getPlaylistHeight(parentWidth)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        log(TAG, "onSizeChanged() called with: w = $w, h = $h, oldw = $oldw, oldh = $oldh")

        // Pins the inner container to this view's new width so the END-aligned arrow stays at the
        // visible right edge, then rebinds every item for the new size.
        container.updateLayoutParams { width = w }

        adapter.notifyDataSetChanged()
    }

    fun resizePlaylist(width: Int) {
        try {
            // Everything runs on the UI thread. The adapter derives the height from the given
            // width, and that height is applied to the list and both arrows so they match.
            listView.post {
                adapter.notifyDataSetChanged()

                val height = getPlaylistHeight(width)
                log(TAG, "resizePlaylist: width = $width, height = $height")
                listView.updateLayoutParams {
                    this.height = height
                }

                arrowLeft.updateLayoutParams {
                    this.height = height
                }
                arrowRight.updateLayoutParams {
                    this.height = height
                }

                listView.requestLayout()
            }
        } catch (e: Throwable) {
            loge(TAG, "resizePlaylist: $e")
        }
    }
}
