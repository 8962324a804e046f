/*
 * Builds the shaped backgrounds used for focusable items, borders and dividers, taking corner
 * radii from the shared theme settings and colors from the configuration. It also offers small
 * view utilities for fading in, skeleton styling and color scaling. The no-argument and
 * one-argument drawable calls fill in the primary config color and a fully transparent background,
 * then pass to the two-color versions. Those versions build per-state shapes through
 * createNormalDrawable and createStrokeDrawable. Both pvpHelper and pvpColors are set in the
 * constructor, so every method may read them.
 */
package com.evdevia.bamboomobileui.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.faltenreich.skeletonlayout.Skeleton
import com.google.android.material.textfield.TextInputLayout
import com.evdevia.bamboomobileui.R
import com.evdevia.pvpclient.models.PvpColors
import com.evdevia.pvpclient.models.PvpColors_
import com.evdevia.pvpclient.models.PvpHelper
import com.evdevia.pvpclient.models.PvpHelper_

class BambooUiHelper(var context: Context) {

    /**
     * Supplies themeType and isTvScreen, which decide the corner radius of the shapes built here.
     */
    lateinit var pvpHelper: PvpHelper
    /**
     * Resolves config color keys into hex strings or color ints for the drawables and the input
     * styling.
     */
    lateinit var pvpColors: PvpColors

    init {
        pvpHelper = PvpHelper_.getInstance_(context)
        pvpColors = PvpColors_.getInstance_(context)
    }

    /**
     * Uses the primary config color as the focus border over a transparent background; the
     * two-string overload does the building.
     */
    fun getSelectableItemDrawable(): StateListDrawable {
        val borderColor = pvpColors.getColorHexStringFromConfig("primaryColor")
        return getSelectableItemDrawable(borderColor)
    }

    fun getBorderDrawable(): GradientDrawable {
        val borderColor = pvpColors.getColorHexStringFromConfig("primaryColor")
        return getBorderDrawable(borderColor)
    }

    fun getSelectableItemDrawable(borderColorHexString: String): StateListDrawable {
        // #00FFFFFF has zero alpha, so the background behind the border is fully transparent.
        return getSelectableItemDrawable("#00FFFFFF", borderColorHexString)
    }

    fun getBorderDrawable(borderColorHexString: String): GradientDrawable {
        return getBorderDrawable("#00FFFFFF", borderColorHexString)
    }

    /**
     * Sets the resting hint color from the login-page text color key and the focused hint color
     * from the highlight key.
     */
    @SuppressLint("UseKtx")
    fun setTextInputStyle(context: Context?, inputLayout: TextInputLayout) {
        inputLayout.defaultHintTextColor = ColorStateList.valueOf(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"))
        inputLayout.hintTextColor = ColorStateList.valueOf(pvpColors.getParsingColorFromConfig("primaryHighlightColor"))
    }

    /**
     * Copies the white_border shape and recolors it with a 2 px stroke. mutate() keeps the new
     * stroke and fill off other drawables loaded from the same resource. The !! and the cast throw
     * if the resource is missing or is not a shape, and parseColor throws IllegalArgumentException
     * on a malformed hex string.
     */
    fun getBorderDrawable(bgColorHexString: String, borderColorHexString: String): GradientDrawable {
        val drawable = ContextCompat.getDrawable(context, R.drawable.white_border)!!
        val gd = drawable.mutate() as GradientDrawable
        gd.setStroke(2, Color.parseColor(borderColorHexString))
        gd.setColor(Color.parseColor(bgColorHexString))
        return gd
    }

    /**
     * Uses the same copy-and-recolor approach on epg_event_background, changing only its fill.
     */
    fun getDrawable(bgColorHexString: String): GradientDrawable {
        val drawable = ContextCompat.getDrawable(context, R.drawable.epg_event_background)!!
        val gd = drawable.mutate() as GradientDrawable
        gd.setColor(Color.parseColor(bgColorHexString))
        return gd
    }

    /**
     * Theme type 2 gets rounded corners, 48 px on a TV screen and 30 px elsewhere, and any other
     * theme gets a nearly square 1 px radius; no color is set on the shape.
     */
    fun getThemeDrawable(): GradientDrawable {
        val gradientDrawable = GradientDrawable()
        if (pvpHelper.themeType == 2) {
            if (pvpHelper.isTvScreen) gradientDrawable.cornerRadius = 48f else gradientDrawable.cornerRadius = 30f
        } else {
            gradientDrawable.cornerRadius = 1f
        }
        return gradientDrawable
    }

    /**
     * The focused state draws a 4 px border in the border color over the background, and every
     * other state gets the plain background. The focused entry must be added first, because a
     * StateListDrawable uses the first matching entry and the wildcard matches every state.
     */
    fun getSelectableItemDrawable(bgColorHexString: String, borderColorHexString: String, vararg defaultBorder: String): StateListDrawable {
        val states = StateListDrawable()
        states.addState(intArrayOf(android.R.attr.state_focused), createStrokeDrawable(Color.parseColor(borderColorHexString), Color.parseColor(bgColorHexString)))
        // Pure white in any letter case is swapped for #F4F4F4 in the unfocused state only, so a
        // background of #FFFFFF shows #F4F4F4 normally and #FFFFFF when focused.
        val bgColorString = if (bgColorHexString.equals("#ffffff", ignoreCase = true)) "#F4F4F4" else bgColorHexString
        if (defaultBorder.isNotEmpty()) {
            states.addState(StateSet.WILD_CARD, createNormalDrawable(Color.parseColor(bgColorString)))
        } else {
            states.addState(StateSet.WILD_CARD, createNormalDrawable(Color.parseColor(bgColorString)))
        }
        return states
    }

    /**
     * This is the color-int form of the method above; here the background is used as given, with
     * no white substitution.
     */
    fun getSelectableItemDrawable(@ColorInt bgColorHexString: Int, @ColorInt borderColorHexString: Int, vararg defaultBorder: Int): StateListDrawable {
        val states = StateListDrawable()
        states.addState(intArrayOf(android.R.attr.state_focused), createStrokeDrawable(borderColorHexString, bgColorHexString))
        if (defaultBorder.isNotEmpty()) {
            states.addState(StateSet.WILD_CARD, createNormalDrawable(bgColorHexString))
        } else {
            states.addState(StateSet.WILD_CARD, createNormalDrawable(bgColorHexString))
        }
        return states
    }

    /**
     * Builds a filled shape with the theme radius: theme 2 gives 26 px on TV and 18 px elsewhere,
     * and other themes get 1 px. createStrokeDrawable and createDividerGradientDrawable apply the
     * same rule.
     */
    fun createNormalDrawable(@ColorInt color: Int): GradientDrawable {
        val defaultDrawable = GradientDrawable()
        defaultDrawable.setColor(color)

        if (pvpHelper.themeType == 2) {
            if (pvpHelper.isTvScreen)
                defaultDrawable.cornerRadius = 26f
            else
                defaultDrawable.cornerRadius = 18f
        } else {
            defaultDrawable.cornerRadius = 1f
        }
        return defaultDrawable
    }

    fun createStrokeDrawable(@ColorInt color: Int, @ColorInt bgColor: Int, forceRounded: Boolean = false): GradientDrawable {
        val defaultDrawable = GradientDrawable()
        defaultDrawable.setStroke(4, color)
        defaultDrawable.setColor(bgColor)

        if (pvpHelper.themeType == 2) {
            if (pvpHelper.isTvScreen)
                defaultDrawable.cornerRadius = 26f
            else
                defaultDrawable.cornerRadius = 18f
        } else {
            defaultDrawable.cornerRadius = 1f
        }

        // This runs after the theme rule, so it overrides it: a theme-2 TV shape goes from 26 to
        // 18 px, and a non-theme-2 shape goes from 1 to 18 px.
        if (forceRounded) {
            defaultDrawable.cornerRadius = 18f
        }
        return defaultDrawable
    }

    /**
     * Builds a linear gradient through the given colors in the given direction, with the same
     * theme-based corner radius.
     */
    fun createDividerGradientDrawable(colors: IntArray?, orientation: GradientDrawable.Orientation): GradientDrawable {
        val dividerDrawable = GradientDrawable()
        dividerDrawable.orientation = orientation
        dividerDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
        dividerDrawable.colors = colors

        if (pvpHelper.themeType == 2) {
            if (pvpHelper.isTvScreen)
                dividerDrawable.cornerRadius = 26f
            else
                dividerDrawable.cornerRadius = 18f
        } else {
            dividerDrawable.cornerRadius = 1f
        }
        return dividerDrawable
    }

    /**
     * Reads the system Resources rather than this helper's context, giving the display size in
     * pixels.
     */
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    /**
     * Multiplies each RGB channel by factor and keeps alpha, so factors below 1 darken and factors
     * above 1 brighten. Channels are capped at 255: with factor 1.5, red 200 becomes 300 and is
     * clamped to 255, while green 100 becomes 150.
     */
    fun manipulateColor(color: Int, factor: Float): Int {
        val a = Color.alpha(color)
        val r = Math.round(Color.red(color) * factor)
        val g = Math.round(Color.green(color) * factor)
        val b = Math.round(Color.blue(color) * factor)
        return Color.argb(a,
                Math.min(r, 255),
                Math.min(g, 255),
                Math.min(b, 255))
    }

    /**
     * Only the first duration value is used, and without one the fade lasts 150 ms. A view that is
     * not visible is made visible at alpha 0 first; a visible view fades from its current alpha.
     * Exceptions are swallowed.
     */
    fun fadeIn(view: View, vararg duration: Int) {
        try {
            var timeDuration = 150
            if (duration.isNotEmpty()) {
                timeDuration = duration[0]
            }
            if (view.visibility != View.VISIBLE) {
                view.alpha = 0f
                view.visibility = View.VISIBLE
            }
            view.animate().alpha(1.0f).setDuration(timeDuration.toLong())
        } catch (e: Exception) {
        }
    }

    /**
     * The mask color is the config background color with a transparency of 50 applied through
     * pvpColors. An exception stops the remaining settings, leaving the skeleton partly styled.
     */
    fun setupSkeletonTheme(skeleton: Skeleton) {
        try {
            skeleton.maskCornerRadius = 14f
            skeleton.shimmerColor = Color.GRAY
            skeleton.maskColor = pvpColors.getParsingColorTransparencyFromConfig("backgroundColor", 50)
        } catch (_: Exception) {
        }
    }

    /**
     * Focused items get a solid fill with the theme radius, and all other states are transparent,
     * so the fill shows only while focused.
     */
    fun getSelectableSolidDrawable(focusedBgColor: String): StateListDrawable {
        val states = StateListDrawable()
        states.addState(intArrayOf(android.R.attr.state_focused), createNormalDrawable(Color.parseColor(focusedBgColor)))
        states.addState(StateSet.WILD_CARD, createNormalDrawable(Color.TRANSPARENT))
        return states
    }

}
