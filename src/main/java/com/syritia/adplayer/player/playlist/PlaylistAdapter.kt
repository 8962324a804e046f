package com.syritia.adplayer.player.playlist

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/**
 * The thumbnails of a playlist in a row, [VISIBLE_ITEMS] across the list's width; the playing one
 * ([highlightedItemPosition]) framed in [highlightColor]. A click gives the item's index.
 */
internal class PlaylistAdapter(
    private val itemsMargin: Int,
    private val highlightColor: Int,
    private val onItemClick: (Int) -> Unit,
) : RecyclerView.Adapter<PlaylistAdapter.ItemHolder>() {

    private val items = mutableListOf<Drawable?>()
    var highlightedItemPosition: Int? = null
    private var itemWidth = 0

    class ItemHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    fun setItem(index: Int, drawable: Drawable) {
        while (items.size <= index) items.add(null)
        items[index] = drawable
    }

    /**
     * The row's height for a list [parentWidth] wide: a 16:9 thumbnail with its frame.
     */
    fun getPlaylistHeight(parentWidth: Int): Int {
        itemWidth = (parentWidth / VISIBLE_ITEMS).toInt()
        return itemWidth * 9 / 16 + 2 * itemsMargin
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val image = ImageView(parent.context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setPadding(itemsMargin, itemsMargin, itemsMargin, itemsMargin)
        }
        return ItemHolder(image)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val width = if (itemWidth > 0) itemWidth else holder.image.context.resources.displayMetrics.widthPixels / 3
        holder.image.layoutParams = RecyclerView.LayoutParams(width, width * 9 / 16 + 2 * itemsMargin)
        holder.image.setImageDrawable(items[position])
        holder.image.setBackgroundColor(if (position == highlightedItemPosition) highlightColor else Color.TRANSPARENT)
        holder.image.setOnClickListener { holder.bindingAdapterPosition.takeIf { it >= 0 }?.let(onItemClick) }
    }

    /**
     * Space between the items and at both ends of the row.
     */
    inner class MarginItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (parent.getChildAdapterPosition(view) == 0) outRect.left = itemsMargin
            outRect.right = itemsMargin
        }
    }

    companion object {
        private const val VISIBLE_ITEMS = 3.5f
    }
}
