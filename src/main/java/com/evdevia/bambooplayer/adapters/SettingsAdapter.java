/*
 * Feeds a RecyclerView with settings rows built from three parallel arrays indexed by position:
 * main texts, optional sub texts and optional icons. Sub texts start empty and are filled in later
 * through setSubTextAtPosition. A null sub text or icon hides that view in the bound row.
 */
package com.evdevia.bambooplayer.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.R;

public class SettingsAdapter extends RecyclerView.Adapter<SettingViewHolder> {

  private final String[] mainTexts;
  private final String[] subTexts;
  /**
   * Must be at least as long as mainTexts, since onBindViewHolder indexes it at every position
   * below getItemCount.
   */
  private final Drawable[] iconIds;
  private Context context;

  public SettingsAdapter(String[] mainTexts, Drawable[] iconIds, Context context) {
    this.mainTexts = mainTexts;
    // Sized to match mainTexts with every entry null, so no row shows a sub text until one is set.
    this.subTexts = new String[mainTexts.length];
    this.iconIds = iconIds;
      this.context = context;
  }


  @Override
  public SettingViewHolder onCreateViewHolder(ViewGroup parent, int type) {
    View v = LayoutInflater.from(context).inflate(R.layout.exo_styled_settings_list_item, parent, false);


    return new SettingViewHolder(v);
  }

  @Override
  public void onBindViewHolder(SettingViewHolder holder, int position) {
    holder.mainTextView.setText(mainTexts[position]);
    // Visibility is set in both branches because holders are recycled, and a row that once showed
    // a sub text would otherwise keep it visible.
    if (subTexts[position] == null) {
      holder.subTextView.setVisibility(View.GONE);
    } else {
      holder.subTextView.setVisibility(View.VISIBLE);
      holder.subTextView.setText(subTexts[position]);
    }
    // Same rule as the sub text: a null drawable hides the icon view instead of leaving a stale
    // image from a recycled row.
    if (iconIds[position] == null) {
      holder.iconView.setVisibility(View.GONE);
    } else {
      holder.iconView.setVisibility(View.VISIBLE);
      holder.iconView.setImageDrawable(iconIds[position]);
    }
  }

  @Override
  public int getItemCount() {
    return mainTexts.length;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Only stores the text, and the row shows it the next time it is bound; position must be in
   * 0..mainTexts.length-1.
   */
  public void setSubTextAtPosition(int position, String subText) {
    subTexts[position] = subText;
  }
}
