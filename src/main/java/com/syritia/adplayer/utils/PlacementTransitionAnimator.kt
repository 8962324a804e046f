package com.syritia.adplayer.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import com.syritia.adplayer.placements.PlayerPlacement
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.platform.log
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.abs

/**
 * Transition values animator (for supported transitions) for animation between source and destination PlayerPlacement.
 * Encapsulates logic to determine current and destination rect positions, as well as relations between animated values
 * and notifications sent to the player.
 * Its [doOnUpdate] function is used to register the action run on values updated (= animated).
 * @param sourceRect Initial animation rect.
 * @param destPlacement Destination PlayerPlacement view.
 * @param destUpdateDelta Maximum delta (in pixels) used to determine if destination PlayerPlacement
 *                              has been moved.
 */
internal class PlacementTransitionAnimator(
    sourceRect: Rect,
    internal var destPlacement: PlayerPlacement,
    private var rootView: ViewGroup,
    private val destUpdateDelta: Int,
    duration: Long,
) {
    /** Current animation destination rect, pre-defined to prevent unnecessary allocations. */
    private val destRect = Rect()

    /** Intermediate destination rect used to determine if destination PlayerPlacement has been moved. Also predefined. */
    private val intermediateDestRect = Rect()

    /** Reported values combine positions into a single Rect. */
    private val updateReportRect = Rect()

    /** Encapsulated position value animator per side. */
    private val leftAnimator = ObjectAnimator.ofInt(sourceRect.left, destRect.left)
    private val topAnimator = ObjectAnimator.ofInt(sourceRect.top, destRect.top)
    private val rightAnimator = ObjectAnimator.ofInt(sourceRect.right, destRect.right)
    private val bottomAnimator = ObjectAnimator.ofInt(sourceRect.bottom, destRect.bottom)
    /**
     * List order doesn't matter. reportUpdate reads each animator by name, and the list size sets
     * the counter.
     */
    private val animators = listOf(leftAnimator, topAnimator, bottomAnimator, rightAnimator)

    /** Animation controller object. */
    private val animatorSet = AnimatorSet()

    /**
     * Counts down on every animator update; once all animators have updated, a single update
     * is reported and the counter is reset.
     */
    private val updateCounter = AtomicInteger(animators.size)

    /** Action to be executed on an update (only one allowed). */
    private var updateAction: ((Rect) -> Unit)? = null

    /** Lock guarding update reporting, destination movement checks and destination changes. */
    private val lock = ReentrantLock()

    /**
     * destRect is still empty when the animators above are built. The real end values can only be
     * set here, after measuring the destination.
     */
    init {
        (destPlacement as View).getDrawingRectRelative(destRect, rootView)
        leftAnimator.setIntValues(sourceRect.left, destRect.left)
        topAnimator.setIntValues(sourceRect.top, destRect.top)
        rightAnimator.setIntValues(sourceRect.right, destRect.right)
        bottomAnimator.setIntValues(sourceRect.bottom, destRect.bottom)
        animatorSet.duration = duration
        animatorSet.interpolator = AccelerateDecelerateInterpolator()

        // Report an update (and check the destination) once every animator has updated.
        animators.forEach { animator ->
            animator.addUpdateListener {
                lock.withLock {
                    // Each animator fires its own listener every frame. The counter reaches zero
                    // only after all four have updated, so the action gets one rect per frame with
                    // every side current.
                    if (updateCounter.decrementAndGet() == 0) {
                        reportUpdate()
                        // This runs after the report, so a new target takes effect from the next
                        // frame.
                        checkIfDestMoved()
                    }
                }
            }
        }
    }

    /** Reports the current animated rect and resets the update counter. */
    private fun reportUpdate() {
        updateReportRect.set(
            leftAnimator.animatedValue as Int,
            topAnimator.animatedValue as Int,
            rightAnimator.animatedValue as Int,
            bottomAnimator.animatedValue as Int
        )
        updateAction?.invoke(updateReportRect)
        // The reset comes after the action, so updates arriving during it still count toward the
        // next report.
        updateCounter.set(animators.size)
    }

    /** Register update action. */
    fun doOnUpdate(action: (Rect) -> Unit) { this.updateAction = action }

    /** Register end action. */
    fun doOnEnd(action: () -> Unit) {
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            // Cancelling an Animator also calls onAnimationEnd, so this action runs after cancel()
            // too. Each call adds another listener.
            override fun onAnimationEnd(animator: Animator) { action() }
            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
    }

    /** Run (start) the transition animation. */
    fun start() {
        animatorSet.playTogether(animators)
        animatorSet.start()
    }

    /** Cancel the animation. */
    fun cancel() { animatorSet.cancel() }

    /** Updates the destination placement and root view. */
    fun updateDestinationPlacement(newPlacement: PlayerPlacement, newRoot: ViewGroup) = lock.withLock {
        // This is under the same lock as checkIfDestMoved, so a check never pairs the new
        // placement with the old root.
        destPlacement = newPlacement
        rootView = newRoot
    }

    /** Encapsulates logic to check if destination view location has moved significantly (to update animation). */
    private fun checkIfDestMoved() = runCatching {
        (destPlacement as View).getDrawingRectRelative(intermediateDestRect, rootView)
        // Retarget only when a side moves more than destUpdateDelta. With delta 2, a left edge
        // moving from 100 to 103 retargets, and 100 to 102 does not.
        if (
            abs(destRect.left - intermediateDestRect.left) > destUpdateDelta ||
            abs(destRect.top - intermediateDestRect.top) > destUpdateDelta ||
            abs(destRect.right - intermediateDestRect.right) > destUpdateDelta ||
            abs(destRect.bottom - intermediateDestRect.bottom) > destUpdateDelta
        ) {
            log("playerAnimation", "animation destination updated to $intermediateDestRect (from $destRect)")
            // Each side's new range starts from its current animated value rather than the
            // original source.
            leftAnimator.setIntValues(leftAnimator.animatedValue as Int, intermediateDestRect.left)
            topAnimator.setIntValues(topAnimator.animatedValue as Int, intermediateDestRect.top)
            rightAnimator.setIntValues(rightAnimator.animatedValue as Int, intermediateDestRect.right)
            bottomAnimator.setIntValues(bottomAnimator.animatedValue as Int, intermediateDestRect.bottom)
            // Without this, every later frame would compare against the old target and retarget
            // again.
            destRect.set(intermediateDestRect)
        }
    }.onFailure { loge("playerAnimation", "failed to check if destination moved: ${it.message}") }
}
