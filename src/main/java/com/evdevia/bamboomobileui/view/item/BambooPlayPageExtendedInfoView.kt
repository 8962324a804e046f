/*
 * Shows a horizontal, snapping list of speakers inside a given parent view. Each call to
 * initAdapter rebuilds the adapter, layout manager and snap helper from the current user list. In
 * right-to-left locales the list is reversed and stacks from the end. A circle pager indicator is
 * added when there is more than one speaker. showContent stores a new list and rebuilds it,
 * displayContents hides an empty list or rebuilds a filled one, and hideContent only hides it.
 */
package com.evdevia.bamboomobileui.view.item

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.evdevia.bamboomobileui.R
import com.evdevia.bamboomobileui.view.adapter.recyclerView.BambooSpeakerListsAdapter
import com.evdevia.pvpclient.objects.PvpUser
import com.evdevia.pvpclient.utils.PvpLocalizationHelper
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_

class BambooPlayPageExtendedInfoView(context: Context, parentView: View) {
    private var mSpeakerList: RecyclerView
    /**
     * Starts empty, so the constructor's initAdapter call builds an adapter with no speakers.
     */
    private var user: List<PvpUser>? = ArrayList()
    private val mContext: Context = context
    private val mParentView: View = parentView
    private var speakerListsAdapter: BambooSpeakerListsAdapter? = null
    private var localizationHelper: PvpLocalizationHelper

    init {
        this.localizationHelper = PvpLocalizationHelper_.getInstance_(mContext)
        mSpeakerList = mParentView.findViewById<View>(R.id.rv_speakers_lists) as RecyclerView
        initAdapter()
    }

    private fun initAdapter() {
        speakerListsAdapter = BambooSpeakerListsAdapter(mContext, user ?: ArrayList())
        // The third argument is reverseLayout, so in a right-to-left locale the first speaker is
        // placed at the right.
        val speakerListsLayoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, localizationHelper.isRtl)
        mSpeakerList.layoutManager = speakerListsLayoutManager
        speakerListsLayoutManager.stackFromEnd = localizationHelper.isRtl

        // A snap helper can only be attached when no fling listener is set
        if (mSpeakerList.onFlingListener != null)
            mSpeakerList.onFlingListener = null
        // initAdapter runs on every show, so a new snap helper is attached each time; clearing the
        // old fling listener above is what allows this.
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(mSpeakerList)
        mSpeakerList.adapter = speakerListsAdapter

        // With two or more speakers, all existing decorations are removed before one indicator is
        // added, so repeated rebuilds do not stack indicators; a single speaker gets none.
        if ((user?.size ?: 0) > 1) {
            while (mSpeakerList.itemDecorationCount > 0) {
                mSpeakerList.removeItemDecorationAt(0)
            }
            mSpeakerList.addItemDecoration(CirclePagerIndicatorDecoration())
        }
    }

    /**
     * Makes the list visible even when the new list is empty, unlike displayContents.
     */
    fun showContent(user: List<PvpUser>) {
        this.user = user
        mSpeakerList.visibility = View.VISIBLE
        initAdapter()
    }

    fun displayLoader() {

    }

    fun hideContent() {
        mSpeakerList.visibility = View.GONE
    }

    fun displayContents() {
        // Any exception from the rebuild is caught and ignored, leaving whatever visibility was
        // already set.
        try {
            if ((user?.size ?: 0) == 0) {
                mSpeakerList.visibility = View.GONE
            } else {
                mSpeakerList.visibility = View.VISIBLE
                initAdapter()
            }
        } catch (ex: Exception) {
        }

    }
}
