/*
 * Static view-animation helpers. The fades animate alpha with ViewPropertyAnimator and swallow any
 * exception. The slides load and start animation resources.
 */
package com.evdevia.bambooplayer.helpers

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.evdevia.bambooplayer.R

class BambooPlayerUiUtils {
    companion object {
        fun fadeIn(view: View, vararg duration: Int) {
            try {
                // Only the first vararg value is used; with none given, the fade lasts 150 ms.
                val durationValue = if (duration.size > 0) duration[0] else 150
                // Resetting alpha only for non-visible views makes a hidden view fade up from
                // transparent. After fadeOut the view is still VISIBLE at alpha 0, so a later
                // fadeIn animates from that alpha.
                if (view.visibility != View.VISIBLE) {
                    view.alpha = 0f
                    view.visibility = View.VISIBLE
                }
                view.animate()
                        .alpha(1f)
                        .setDuration(durationValue.toLong())
            } catch (e: Exception) {
            }
        }

        /**
         * Visibility is never changed here, so a faded-out view stays laid out and VISIBLE.
         */
        fun fadeOut(view: View) {
            try {
                view.animate()
                        .alpha(0f)
                        .setDuration(150)
            } catch (e: Exception) {
            }
        }

        fun slideLeft(context: Context, view: View) {
            view.startAnimation(getAnimation(context, R.anim.anim_slideleft))
        }

        fun slideRight(context: Context, view: View) {
            view.startAnimation(getAnimation(context, R.anim.anim_slideright))
        }

        fun slideUp(context: Context, view: View) {
            view.startAnimation(getAnimation(context, R.anim.anim_slide_up))
        }

        fun slideDown(context: Context, view: View) {
            view.startAnimation(getAnimation(context, R.anim.anim_slide_down))
        }

        /**
         * Loads the animation resource afresh on every call.
         */
        fun getAnimation(context: Context, res: Int): Animation {
            return AnimationUtils.loadAnimation(context, res)
        }
    }
}
