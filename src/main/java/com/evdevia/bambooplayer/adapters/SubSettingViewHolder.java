package com.evdevia.bambooplayer.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.R;

/**
 * Holds one track row (subtitle_setting_list_item): the track name and its check mark. The
 * adapters bind clicks and focus themselves.
 */
class SubSettingViewHolder extends RecyclerView.ViewHolder {

  final TextView textView;
  final View checkView;

  public SubSettingViewHolder(View itemView) {
    super(itemView);
    textView = itemView.findViewById(R.id.exo_text);
    checkView = itemView.findViewById(R.id.exo_check);
  }
}
