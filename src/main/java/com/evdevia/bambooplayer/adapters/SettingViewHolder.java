/*
 * Holds the main text, sub text and icon views of one settings row, looked up by id in the
 * inflated item, and passes each row click on to a handler with the row's adapter position.
 */
package com.evdevia.bambooplayer.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.R;
import com.google.android.exoplayer2.util.Util;

class SettingViewHolder extends RecyclerView.ViewHolder {
  

  final TextView mainTextView;
  final TextView subTextView;
  final ImageView iconView;

  public SettingViewHolder(View itemView) {
    super(itemView);
    if (Util.SDK_INT < 26) {
      // Below API level 26 the item is made focusable explicitly.
      itemView.setFocusable(true);
    }
    mainTextView = itemView.findViewById(R.id.exo_main_text);
    subTextView = itemView.findViewById(R.id.exo_sub_text);
    iconView = itemView.findViewById(R.id.exo_icon);
    itemView.setOnClickListener(v -> {
      // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is not bound to an
      // adapter item, so the handler can receive -1.
      int position = getAdapterPosition();
      onSettingViewClicked(position);
      
    });
  }

  private void onSettingViewClicked(int position) {
  }
}
