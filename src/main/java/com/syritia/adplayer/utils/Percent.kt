/*
 * Wraps an Int in 0..100. The factories clamp out-of-range input instead of failing, and the init
 * check rejects any other value that reaches the private constructor.
 */
package com.syritia.adplayer.utils

@JvmInline
value class Percent private constructor(val value: Int) {

    companion object {
        fun of(value: Int): Percent = Percent(value.coerceIn(0..100))

        /**
         * Float input is truncated toward zero before clamping: 99.9f gives 99, -0.5f gives 0.
         */
        fun of(value: Float): Percent = of(value.toInt())

        /**
         * The fraction is taken before truncating: (2.9f, 4f) gives 72. Out-of-range results are
         * clamped as in of.
         */
        fun ofFraction(numerator: Float, denominator: Float): Percent =
            Percent(
                ((numerator * 100) / denominator).toInt()
                    .coerceIn(0..100)
            )

        fun ofFraction(numerator: Int, denominator: Int): Percent = ofFraction(
            numerator.toFloat(),
            denominator.toFloat()
        )

        val ZERO: Percent = Percent(0)
        val ONE_HUNDRED: Percent = Percent(100)
    }

    init {
        require(value.compareTo(0) >= 0 && value.compareTo(101) < 0) { "Percent must be in range [0, 100]" }
    }
}
