/*
 * Specializes the track list for text tracks. Row 0 is a "none" entry that disables every listed
 * renderer, and the other rows are bound by the base class, each checked when its track is flagged
 * selected. init stores the selector, renderer indices, tracks and mapping, and sets the
 * closed-caption button to its on or off icon depending on whether any track is selected.
 * setSubtitleButton must therefore be called before init for the icon to follow. Both kinds of
 * choice report to TrackChangedListener: the "none" row passes null, and a track row passes its
 * track name.
 */
package com.evdevia.bambooplayer.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.evdevia.bambooplayer.R;
import com.evdevia.bambooplayer.model.TrackInfo;
import com.evdevia.pvpclient.models.PvpHelper;

import java.util.List;

public class TextTrackSelectionAdapter extends TrackSelectionAdapter {
    Context context;
    /**
     * Same window as the base class's settingsWindow, which is the one the click handlers dismiss.
     */
    PopupWindow settingView;
    /**
     * Hides the base class's trackSelector field of the same name; init assigns both, this one
     * directly and the base one through setTrackSelector.
     */
    DefaultTrackSelector trackSelector;
    ImageButton subtitleButton;
    PvpHelper pvpHelper;
    TrackChangedListener listener;

    public TextTrackSelectionAdapter(Context context, PopupWindow settingsWindow, TrackChangedListener listener) {
        super(context, settingsWindow);
        this.context = context;
        settingView = settingsWindow;
        this.listener = listener;
    }

    public void setSubtitleButton(ImageButton subtitleButton) {
        this.subtitleButton = subtitleButton;
    }

    @Override
    public void init(
        DefaultTrackSelector trackSelector,
        List<Integer> rendererIndices,
        List<TrackInfo> tracks,
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        // A single selected track is enough to show the captions-on icon; an empty list leaves it
        // off.
        boolean hasSelectedTrack = false;
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).selected) {
                hasSelectedTrack = true;
                break;
            }
        }
        this.trackSelector = trackSelector;
        if (subtitleButton != null) {
            subtitleButton.setImageDrawable(hasSelectedTrack ? context.getDrawable(R.drawable.ic_closed_caption_on)
                    : context.getDrawable(R.drawable.ic_closed_caption_off));
        }
        this.rendererIndices = rendererIndices;
        this.tracks = tracks;
        this.mappedTrackInfo = mappedTrackInfo;
        // Sets the base class field, which its onBindViewHolder requires to be non-null before it
        // binds any row.
        setTrackSelector(trackSelector);
    }

    @Override
    public void onBindViewHolderAtZeroPosition(SubSettingViewHolder holder) {
        holder.textView.setText(com.google.android.exoplayer2.ui.R.string.exo_track_selection_none);
        // The "none" row is checked only when no track is selected, e.g. tracks [en unselected, fr
        // selected] leaves the check invisible.
        boolean isSelected = true;
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).selected) {
                isSelected = false;
                break;
            }
        }
        holder.checkView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        // Same styling as setItemFocusedBackground in the base class: bold 16sp text on
        // exo_black_opacity_60 when focused, normal 14sp on exo_black_opacity_70 otherwise.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.exo_black_opacity_60));
                    holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    holder.textView.setTypeface(Typeface.DEFAULT_BOLD);

                } else {
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.exo_black_opacity_70));
                    holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    holder.textView.setTypeface(Typeface.DEFAULT);

                }
            }
        });

        holder.itemView.setOnClickListener(v -> {
            if (trackSelector != null) {
                DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector.getParameters().buildUpon();
                // Clears the overrides and disables every listed renderer, so no text track is
                // rendered; the listener then gets null instead of a track name.
                for (int i = 0; i < rendererIndices.size(); i++) {
                    int rendererIndex = rendererIndices.get(i);
                    parametersBuilder = parametersBuilder.clearSelectionOverrides(rendererIndex).setRendererDisabled(rendererIndex, true);
                }
                trackSelector.setParameters(parametersBuilder);
                settingsWindow.dismiss();
                listener.onTracksChanged(null);
            }


        });
    }

    @Override
    public void onBindViewHolder(SubSettingViewHolder holder, int position) {
        // The base call binds the name, check and click handling, and the check visibility is then
        // overwritten using only trackInfo.selected. This step still runs when the base returned
        // early because the selector or mapping is missing. INVISIBLE keeps the check's space in
        // the row.
        super.onBindViewHolder(holder, position);

        if (position > 0) {
            TrackInfo trackInfo = tracks.get(position - 1);
            holder.checkView.setVisibility(trackInfo.selected ? View.VISIBLE : View.INVISIBLE);

        }
    }



    @Override
    public void onTrackSelection(String language) {
            // The base click handler passes trackInfo.trackName here, so the parameter named
            // language receives the track's name.
            listener.onTracksChanged(language);
    }
}
