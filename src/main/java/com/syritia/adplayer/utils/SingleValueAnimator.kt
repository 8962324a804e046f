/*
 * Holds a current and a target value, both starting at initialValue, with an integer evaluator, an
 * accelerate-decelerate interpolator and an int animator created without values.
 */
package com.syritia.adplayer.utils

import android.animation.IntEvaluator
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator

internal class SingleValueAnimator<T>(initialValue: T, valueObserver: (T) -> Unit) {
    private var currentValue: T = initialValue
    private var desiredValue: T = initialValue
    private val evaluator = IntEvaluator()
    private val interpolator = AccelerateDecelerateInterpolator()
    private val animator = ValueAnimator.ofInt()
}
