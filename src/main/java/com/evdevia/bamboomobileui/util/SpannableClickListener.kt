/*
 * Declares separate click callbacks for the privacy policy and the terms.
 */
package com.evdevia.bamboomobileui.util

interface SpannableClickListener {
    fun onPrivacyPolicyClicked()
    fun onTermsClicked()
}
