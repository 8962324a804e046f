/*
 * Turns an activity's on-screen search keyboard into a text source for a given EditText. The init
 * block looks up the keyboard views in the activity's layout and localizes the close label. It
 * then calls setupTheme, which wires focus colouring and the space, backspace and exit keys.
 * setupViews must be called afterwards to fill the six-column key grid and send key presses into
 * the EditText. Until then, reading the lateinit customKeyboardAdapter throws. Every edit replaces
 * the whole text through setText rather than inserting at the cursor.
 */
package com.evdevia.bamboomobileui.view.item

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evdevia.bamboomobileui.R
import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity
import com.evdevia.bamboomobileui.view.adapter.BambooCustomKeyboardAdapter
import com.evdevia.bamboomobileui.view.adapter.KeyClickListener
import com.evdevia.pvpclient.models.PvpColors
import com.evdevia.pvpclient.models.PvpColors_
import com.evdevia.pvpclient.utils.PvpLocalizationHelper
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_

class BambooCustomInputView(activity: BambooGalleryActivity, editText: EditText) {

    var activity: BambooGalleryActivity
    var searchEditText: EditText
    var containerMain: LinearLayout
    var keyboardContainer: RecyclerView

    var containerSpace: LinearLayout
    var containerBackSpace: LinearLayout
    var containerExit: LinearLayout
    var tvClose: TextView
    var pvpColor: PvpColors
    var pvpLocalizationHelper: PvpLocalizationHelper
    /**
     * Assigned only in setupViews, so anything touching it must run after that call.
     */
    lateinit var customKeyboardAdapter: BambooCustomKeyboardAdapter


    private fun setupTheme() {

        containerBackSpace.isEnabled = true
        containerExit.isEnabled = true
        containerSpace.isEnabled = true


        containerBackSpace.isFocusable = true
        containerSpace.isFocusable = true
        containerBackSpace.isFocusable = true

        // Focused keys get the configured highlight color, others a dimmed background
        containerSpace.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // The dimmed default is read from resources on every focus change and is replaced
                // by the config colour under primaryHighlightColor only while the key holds focus.
                var color = activity.getResources().getColor(R.color.exo_black_opacity_60)
                if (hasFocus)
                    color = pvpColor.getParsingColorFromConfig("primaryHighlightColor")
                v?.setBackgroundColor(color)

            }
        }
        containerExit.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                var color = activity.getResources().getColor(R.color.exo_black_opacity_60)
                if (hasFocus)
                    color = pvpColor.getParsingColorFromConfig("primaryHighlightColor")
                v?.setBackgroundColor(color)

            }
        }

        containerBackSpace.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                var color = activity.getResources().getColor(R.color.exo_black_opacity_60)
                if (hasFocus)
                    color = pvpColor.getParsingColorFromConfig("primaryHighlightColor")
                v?.setBackgroundColor(color)

            }
        }

        // Backspace drops the last character of the query
        containerBackSpace.setOnClickListener {
            var tempCam: String
            // The emptiness check keeps subSequence from being called with an end of -1, which
            // would throw; "cat" becomes "ca", while "" stays "".
            if (searchEditText.text.isNotEmpty())
                tempCam = searchEditText.text.subSequence(0, searchEditText.text.length - 1).toString()
            else
                tempCam = ""
            searchEditText.setText(tempCam)
        }

        // Rebuilds the string with a trailing space, so "ab" becomes "ab ".
        containerSpace.setOnClickListener { searchEditText.setText(searchEditText.text.toString() + " ") }

        // Closing is left to the activity through hideAndCloseSearch.
        containerExit.setOnClickListener { activity.hideAndCloseSearch() }


    }

    fun setupViews() {
        customKeyboardAdapter = BambooCustomKeyboardAdapter(activity)
        // Six columns laid out vertically, so the seventh key starts a second row.
        keyboardContainer.layoutManager = GridLayoutManager(activity, 6, RecyclerView.VERTICAL, false)
        keyboardContainer.adapter = customKeyboardAdapter


        customKeyboardAdapter.setKeyClickListener(object : KeyClickListener {
            override fun requestCancelButtonFocus() {
                // The focus request is posted to the main thread and runs 40 ms later, after this
                // callback has returned, instead of moving focus immediately.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({ containerExit.requestFocus() }, 40)
            }


            override fun onKeyItemCLicked(key: String) {
                // append adds the key to the EditText's own Editable, and setText then sets that
                // result again, so "ab" plus "c" gives "abc".
                searchEditText.setText(searchEditText.getEditableText().append(key))

            }
        })


    }


    init {
        this.activity = activity
        searchEditText = editText

        // Each cast throws if the ID is missing from the activity's layout or names a view of
        // another type.
        containerMain = activity.findViewById<View>(R.id.wrapper_search_keyboard) as LinearLayout
        keyboardContainer = activity.findViewById<View>(R.id.rv_keyboardview) as RecyclerView
        containerSpace = activity.findViewById<View>(R.id.container_keyboardview_space) as LinearLayout
        containerBackSpace = activity.findViewById<View>(R.id.container_keyboardview_backspace) as LinearLayout
        containerExit = activity.findViewById<View>(R.id.container_exit_search) as LinearLayout
        tvClose = activity.findViewById<View>(R.id.tv_exit_search) as TextView
        pvpColor = PvpColors_.getInstance_(activity)
        pvpLocalizationHelper = PvpLocalizationHelper_.getInstance_(activity)
        // The close string resource is passed through the localization helper before it is shown.
        tvClose.text = pvpLocalizationHelper.localizedString(activity.getString(R.string.close))
        // Runs last because the listeners it installs use the containers, pvpColor and activity
        // assigned above.
        setupTheme()
    }

}
