/*
 * Binds a list of PvpUser speakers to cards that show the name, an optional description and a
 * profile picture. All rows share one adapter-wide expanded flag. Tapping "view more" on any row
 * copies that row's state into the flag and rebinds every row, so all descriptions expand or
 * collapse together. Each holder applies theme colours and fonts once, when its view is inflated.
 * Binding then fills in only the per-speaker data.
 */
package com.evdevia.bamboomobileui.view.adapter.recyclerView

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.faltenreich.skeletonlayout.SkeletonLayout
import com.kaltura.client.utils.LogUtils
import com.evdevia.bamboomobileui.R
import com.evdevia.bamboomobileui.view.item.ViewMoreTextClickedListener
import com.evdevia.bamboomobileui.view.item.ViewMoreTextView
import com.evdevia.pvpclient.models.PvpColors
import com.evdevia.pvpclient.models.PvpColors_
import com.evdevia.pvpclient.models.PvpHelper
import com.evdevia.pvpclient.models.PvpHelper_
import com.evdevia.pvpclient.objects.PvpUser

class BambooSpeakerListsAdapter(context: Context, speakers: List<PvpUser>) :
    RecyclerView.Adapter<BambooSpeakerListsAdapter.ViewHolder>() {


    private val mContext = context
    private var mSpeakers = speakers

    private var pvpColor: PvpColors = PvpColors_.getInstance_(mContext)
    private var pvpHelper: PvpHelper = PvpHelper_.getInstance_(mContext)

    // Shared expanded state applied to every speaker description
    private var textExpanded = false

    /**
     * Swaps in the new list and rebinds every row. No per-item diff is computed, so even a
     * one-entry change redraws every visible card.
     */
    fun updateSpeakers(speakers: List<PvpUser>) {
        mSpeakers = speakers
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_playpage_speaker_info, parent, false)
        return ViewHolder(view)
    }

    /**
     * Position indexes mSpeakers directly, so the list must only change through updateSpeakers,
     * keeping getItemCount and the indices in step.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val user = mSpeakers[position]

        holder.tvTitle.text = user.fullName
        LogUtils.logDebug("SPEAKERLIST-->","descriptionexpanded"+textExpanded)
        val description: String? = user.description
        // A null or empty description hides the view with GONE so the card shrinks. Holders are
        // recycled, so the other branch must set VISIBLE again or a reused card would stay hidden.
        if (description != null && description.isNotEmpty()) {
            holder.tvDescription.visibility = View.VISIBLE
            // The shared flag is applied on every bind, so a recycled holder takes the current
            // adapter-wide state rather than keeping its previous speaker's state.
            holder.tvDescription.expandText(textExpanded)
            holder.tvDescription.setContent(user.description)
        } else {
            holder.tvDescription.visibility = View.GONE
        }


        // A new listener is set on each bind and captures this holder, replacing the one from the
        // holder's previous position.
        holder.tvDescription.setOnTextClicked(object : ViewMoreTextClickedListener {
            override fun onTextClicked() {

            }

            override fun onViewMoreClicked() {

               // Reads the state the view reports after the click. For example, a true value sets
               // the flag to true, and the full rebind then expands every description, not just
               // this one.
               textExpanded= holder.tvDescription.isExpanded

                LogUtils.logDebug("SPEAKERLIST-->clicked","descriptionexpanded"+textExpanded)

                notifyDataSetChanged()
            }

            override fun onTextLongClicked() {

            }

        })

        // The placeholder shows until the picture loads, and also covers a recycled card that
        // still holds an old image.
        Glide.with(mContext)
            .load(user.info.profilePictureUrl)
            .apply(RequestOptions().placeholder(R.drawable.placeholder_user))
            .into(holder.ivThumbnail)
    }

    /**
     * Looks up its views once and styles them in init, so onBindViewHolder only sets data.
     */
    class ViewHolder(mParentView: View) : RecyclerView.ViewHolder(mParentView) {

        var skeletonLayout: SkeletonLayout = mParentView.findViewById(R.id.skeleton_playpage_info)
        var containerPlaypageInfo: RelativeLayout = mParentView.findViewById(R.id.container_playpage_info)
        var ivThumbnail: ImageView = mParentView.findViewById(R.id.iv_playpage_info_thumbnail)
        var tvTitle: TextView = mParentView.findViewById(R.id.tv_playpage_info_title)
        var tvDescription: ViewMoreTextView = mParentView.findViewById(R.id.tv_playpage_info_description)
        var cardContainer: CardView = mParentView.findViewById(R.id.card_container_playpage_info)
        private var pvpColor: PvpColors
        private var pvpHelper: PvpHelper
        var parentContext: Context? = null

        init {
            parentContext = mParentView.context

            pvpColor = PvpColors_.getInstance_(parentContext)
            pvpHelper = PvpHelper_.getInstance_(parentContext)

            setupTheme()
        }

        private fun setupTheme() {
            cardContainer.setCardBackgroundColor(Color.TRANSPARENT)

            tvTitle.setTextColor(
                pvpColor.getParsingColorFromConfig("playPagePrimaryTextColor", "primaryTextColor")
            )
            // If the background and secondary text colours have the same hex string, ignoring case
            // (for example "#FFFFFF" and "#ffffff"), the description switches to the primary text
            // colour so it does not vanish into the background.
            if (pvpColor.getColorHexStringFromConfig("backgroundColor").equals(
                    pvpColor.getColorHexStringFromConfig("playPageSecondaryTextColor"), ignoreCase = true)) {
                tvDescription.setTextColor(
                    pvpColor.getParsingColorFromConfig("playPagePrimaryTextColor"))

            } else {
                tvDescription.setTextColor(
                    pvpColor.getParsingColorFromConfig(
                        "playPageSecondaryTextColor",
                        "secondaryTextColor"
                    )
                )
            }
            if (pvpHelper.isCustomFontsEnabled) {
                tvTitle.typeface = pvpHelper.getCustomFont("700")
                tvDescription.typeface = pvpHelper.getCustomFont("400")
            }
            tvDescription.setTextMaxLength(250)

            tvDescription.setSeeMoreTextColor(R.color.seemore_color)
        }
    }

    /**
     * Reflects whichever list updateSpeakers last set.
     */
    override fun getItemCount(): Int {
        return mSpeakers.size
    }
}
