/*
 * Holds either a success value stored as is or an error boxed in Failure, both in one untyped
 * field, so success or failure is read from the box type.
 */
package com.syritia.adplayer.utils

@Suppress("NotImplementedDeclaration")
@JvmInline
value class AdPlayerResult<out S : Any, out F : Any> @PublishedApi internal constructor(@PublishedApi internal val value: Any) {
    val isSuccess: Boolean get() = value !is Failure<*>
    val isFailure: Boolean get() = value is Failure<*>

    override fun toString(): String = when (value) {
        is Failure<*> -> "AdPlayerResult(failure($value))"
        else -> "AdPlayerResult(success)"
    }

    /**
     * The box that marks a stored value as an error; toString shows the error alone.
     */
    class Failure<out F : Any> constructor(
        val error: F
    ) {
        override fun toString(): String = error.toString()
    }

    companion object {
        @JvmStatic
        fun <S : Any, F : Any> success(value: S): AdPlayerResult<S, F> =
            AdPlayerResult(value)

        @JvmStatic
        fun <S : Any, F : Any> failure(error: F): AdPlayerResult<S, F> =
            AdPlayerResult(createFailure(error))

        private fun <F : Any> createFailure(error: F): Failure<F> = Failure(error)
    }
}
