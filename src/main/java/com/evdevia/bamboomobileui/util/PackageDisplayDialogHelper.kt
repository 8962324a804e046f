/*
 * Shows a subscription plan's name and description in a custom long toast. The content view is
 * inflated once in the constructor from the application context, and its title and description
 * views are kept. showPopup reuses one Toast, creating it on first use and cancelling any earlier
 * showing before refilling the text and showing it again.
 */
package com.evdevia.bamboomobileui.util

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.evdevia.bamboomobileui.R
import kotlin.math.roundToInt

class PackageDisplayDialogHelper(context: Context, rootView: View) {

    lateinit var mContext: Context
    lateinit var parentView: View
    lateinit var toastLayout: View
    lateinit var layoutInfater: LayoutInflater
    lateinit var wrapper: LinearLayout
    lateinit var tvTitle: TextView
    lateinit var tvDescription: TextView
    var toast: Toast? = null

    init {
        mContext = context
        parentView = rootView
        initToastView()
    }

    private fun initToastView() {
        layoutInfater = LayoutInflater.from(mContext.applicationContext)
        toastLayout = layoutInfater.inflate(R.layout.layout_dialog_package_details, null)
        tvTitle = toastLayout.findViewById(R.id.tv_package_detail_title)
        tvDescription = toastLayout.findViewById(R.id.tv_package_detail_description)
        wrapper = toastLayout.findViewById(R.id.wrapper_dialog_package_detail)
    }

    /**
     * Centers the toast on screen, shifted by rootView's x and y position within its parent. A
     * null name or description shows as empty text.
     */
    fun showPopup(planItem: BambooSubscriptionPlan, rootView: View) {
        if (toast == null)
            toast = Toast(mContext.applicationContext)
        else
            toast?.cancel()
        toast?.let {
            it.setGravity(Gravity.CENTER, rootView.x.roundToInt(), rootView.y.roundToInt())
            it.view = toastLayout
        }
        toast?.duration = Toast.LENGTH_LONG
        tvTitle.text = planItem.name ?: ""
        tvDescription.text = planItem.description ?: ""
        toast?.show()
    }
}
