/*
 * Renders the TV guide's dates as selectable items, formatting each as month/day or day/month
 * according to the helper's format setting, bolding today and outlining the selected date. No
 * items appear until setupData supplies the array, because getItemCount reports zero before then.
 * The chosen index lives in selectedPosition, which onDateItemClicked updates before notifying the
 * listener and redrawing every item. On TV screens items react to focus and remote keys rather
 * than clicks. Gaining focus installs a delayed key listener that holds focus at the list ends,
 * reports DPAD down to the listener and treats center or enter as a click.
 */
package com.evdevia.bamboomobileui.view.adapter.tvguide

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager

import com.kaltura.client.utils.LogUtils
import com.evdevia.bamboomobileui.R
import com.evdevia.bamboomobileui.util.BambooDateUtils
import com.evdevia.bamboomobileui.util.BambooUiHelper
import com.evdevia.pvpclient.models.PvpColors
import com.evdevia.pvpclient.models.PvpColors_
import com.evdevia.pvpclient.models.PvpHelper
import com.evdevia.pvpclient.models.PvpHelper_

import java.util.Calendar
import java.util.Date

/**
 * TvGuideDate Adapter handle TvGuide date content i.e  TvGuideDate
 */
class TvGuideDateAdapter(dateChangeListener : tvGuideDateInterface) :
    RecyclerView.Adapter<TvGuideDateAdapter.ViewHolder>() {
    /**
     * Nullable, so both listener callbacks are made with safe calls.
     */
    private var dateChangeListener: tvGuideDateInterface? = dateChangeListener
    private var dateLists: Array<Date>? = null
    /**
     * Index into dateLists of the chosen date, starting at the first date. Assigning it from
     * outside does not redraw anything by itself.
     */
    var selectedPosition=0
    /**
     * Assigned in onCreateViewHolder, which RecyclerView always runs before binding that holder,
     * so onBindViewHolder can read these fields.
     */
    private lateinit var pvpHelper: PvpHelper
    private lateinit var pvpColor:PvpColors
    var now = Calendar.getInstance().time
    /**
     * Replaces the whole array and redraws every item. selectedPosition is not reset, so it keeps
     * its old index against the new dates.
     */
    fun setupData(newLists: Array<Date>) {
        dateLists= newLists
        notifyDataSetChanged()
    }
    /**
     * Rebuilt with the parent's context each time a holder is created.
     */
    var uiUtils: BambooUiHelper? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TvGuideDateAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tvguide_date, parent, false)
        pvpHelper = PvpHelper_.getInstance_(parent.context)
        pvpColor = PvpColors_.getInstance_(parent.context)
        uiUtils = BambooUiHelper(parent.context)
        return TvGuideDateAdapter.ViewHolder(view)
    }

    override fun onBindViewHolder(holder: TvGuideDateAdapter.ViewHolder, position: Int) {
        // Reads the holder's current adapter position rather than the position argument. With no
        // array set, the current date is shown instead.
        var date : Date? = dateLists?.get(holder.bindingAdapterPosition)
        if(date == null)
            date = Date()
        // Taken fresh on each bind, so the bold style marks whichever date matches the moment of
        // binding.
        val now = Calendar.getInstance().time

        // For example, 7 March is shown as 03/07 in American format and 07/03 otherwise.
        val pattern=if(pvpHelper.isAmericanFormat()){
            "MM/dd"
        }else{
            "dd/MM"
        }
        val formattedDate=BambooDateUtils.formatDate(pattern, date).also {
            LogUtils.logDebug("FORMATTED_DATE00-->",it)
        }
        holder.tvDate.text = formattedDate
        holder.tvDate.setTextColor(pvpColor.getParsingColorFromConfig("epgTextColor"))
        if(pvpHelper.isTvScreen()){
            holder.container.isEnabled=true
            holder.container.isFocusable=true
            // Recomputes the background from both focus and selection each time focus changes.
            holder.container.onFocusChangeListener=object :View.OnFocusChangeListener{
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    val drawableToUse: Drawable?
                    if(hasFocus){

                        // Focused but unselected items get the highlight stroke over the plain
                        // background colour.
                        drawableToUse=uiUtils?.createStrokeDrawable(pvpColor.getParsingColorFromConfig("epgHighlightColor"),pvpColor.getParsingColorFromConfig("epgBackgroundColor"),true)
                                // The key listener is attached only 400 ms after focus arrives, so
                                // key presses in that window are not handled here.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    holder.container.setOnKeyListener(object :View.OnKeyListener{
                                        override fun onKey(
                                            v: View?,
                                            keyCode: Int,
                                            event: KeyEvent?
                                        ): Boolean {
                                            LogUtils.logDebug("KEY_PRESS_top",keyCode.toString())
                                            if (event?.action == KeyEvent.ACTION_DOWN) {
                                                //Handle key up and down events
                                                when (keyCode) {
                                                    KeyEvent.KEYCODE_DPAD_DOWN ->{
                                                        LogUtils.logDebug("KEY_PRESS","$keyCode--action--DPAD DOWN")
                                                        // Returning false after notifying lets the system
                                                        // still move focus downward.
                                                        dateChangeListener?.onFocusChangeRequested()
                                                        return false
                                                    }
                                                    KeyEvent.KEYCODE_DPAD_UP-> {
                                                        // Consuming the event keeps focus on this item.
                                                        v?.requestFocus()
                                                        return true

                                                    }
                                                    KeyEvent.KEYCODE_DPAD_LEFT -> if(holder.bindingAdapterPosition==0){
                                                        // we're at the leftmost edge, keep the focus here
                                                        v?.requestFocus()
                                                        return true

                                                    }else{
                                                        return false
                                                    }
                                                    // itemCount-1 is the last index, so right presses
                                                    // stop at the final date.
                                                    KeyEvent.KEYCODE_DPAD_RIGHT -> if(holder.bindingAdapterPosition==itemCount-1){
                                                        v?.requestFocus()
                                                        // we're at the rightmost edge, keep the focus here
                                                        return true

                                                    }else{
                                                        return false
                                                    }
                                                    // The click is handled, then control reaches the
                                                    // final return false, so the event is not consumed.
                                                    KeyEvent.KEYCODE_DPAD_CENTER,KeyEvent.KEYCODE_ENTER -> {
                                                        onDateItemClicked(v!!,holder)
                                                    }
                                                    else -> {
                                                        return false
                                                    }
                                                }
                                            }
                                            return false
                                        }
                                    })
                                },400)

                    }else{
                        // Removing the key listener on blur ensures only the focused item acts on
                        // key presses.
                        holder.container.setOnKeyListener(null)
                        drawableToUse=null
                    }
                    if(selectedPosition==holder.bindingAdapterPosition){
                        // The selected item keeps the highlight stroke, with its fill lightened by
                        // 0.2 while focused and left unchanged otherwise.
                        val drawable=uiUtils?.createStrokeDrawable(pvpColor.getParsingColorFromConfig("epgHighlightColor"),pvpColor.lightenColor(pvpColor.getParsingColorFromConfig("epgHighlightColor"),if(hasFocus) 0.2f else 0.0f),true)
                        holder.container.background = drawable
                    }else{
                        holder.container.background = drawableToUse
                    }
                    // Animates the background change inside the item.
                    TransitionManager.beginDelayedTransition(holder.container)
                }
            }
        }else {
            // Touch devices select a date by tapping it.
            holder.container.setOnClickListener{
                onDateItemClicked(it,holder)
            }
        }
        if(selectedPosition==holder.bindingAdapterPosition) {
            // Focus is requested 10 ms later, giving the item time to be laid out first.
            Handler(Looper.getMainLooper()).postDelayed({
                        holder.container.requestFocus()

            },10)
            // On TV screens the focus listener sets this background instead.
            if(!pvpHelper.isTvScreen()){
                holder.container.background= uiUtils?.createStrokeDrawable(pvpColor.getParsingColorFromConfig("epgHighlightColor"),pvpColor.getParsingColorFromConfig("epgBackgroundColor"),true)
            }
        }else{
            // Clears any highlight left on a recycled holder.
            holder.container.background = null
        }
        if (BambooDateUtils.isSameDate(now, date)) {
            holder.tvDate.setTypeface(null, Typeface.BOLD);
        }  else {
            holder.tvDate.setTypeface(null, Typeface.NORMAL);

        }
    }

    /**
     * Records the new selection and tells the listener its index. On TV, the view comes from the
     * key listener.
     */
    private fun onDateItemClicked(it: View, holder: TvGuideDateAdapter.ViewHolder) {
        selectedPosition = holder.bindingAdapterPosition
        dateChangeListener?.onDateSelectionChanged(holder.bindingAdapterPosition)
        it.requestFocus()
        // A full redraw is needed so the previously selected item loses its highlight.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dateLists?.size ?: 0
    }

    /**
     * Caches the item's container and date text views so binding avoids repeated lookups.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        var container :LinearLayout = v.findViewById(R.id.container_tv_guide_date)
        var tvDate: TextView = v.findViewById<TextView>(R.id.tv_guide_date)

    }
}
