/*
 * Base RecyclerView adapter for a track picker shown in a popup window. Position 0 is bound by
 * subclasses through onBindViewHolderAtZeroPosition, and position n shows tracks[n-1]. Clicking a
 * track row rebuilds the DefaultTrackSelector parameters so the clicked track's renderer gets that
 * track as an override and every other listed renderer is disabled. It then calls onTrackSelection
 * and dismisses the popup. Rows bind only after init has supplied the selector and mapped track
 * info, and clear removes the data so the list reports no items.
 */
package com.evdevia.bambooplayer.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.util.Assertions;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bambooplayer.R;
import com.evdevia.bambooplayer.model.TrackInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class TrackSelectionAdapter extends RecyclerView.Adapter<SubSettingViewHolder> {
    Context context;
    /**
     * Renderers this list controls; a track click enables exactly one of them and disables the
     * rest.
     */
    protected List<Integer> rendererIndices;
    protected List<TrackInfo> tracks;
    protected MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
    DefaultTrackSelector trackSelector;
    PopupWindow settingsWindow;

    public TrackSelectionAdapter(Context context, PopupWindow settingsWindow) {
        this.context = context;
        this.settingsWindow = settingsWindow;
        // Empty lists at construction make getItemCount return 0 before init runs.
        rendererIndices = new ArrayList<>();
        tracks = new ArrayList<>();
        mappedTrackInfo = null;
    }

    public abstract void init(
        DefaultTrackSelector trackSelector,
        List<Integer> rendererIndices,
        List<TrackInfo> tracks,
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo);

    public void setTrackSelector(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }


    @Override
    public SubSettingViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View v = LayoutInflater.from(context).inflate(R.layout.subtitle_setting_list_item, parent, false);


        return new SubSettingViewHolder(v);
    }

    public abstract void onBindViewHolderAtZeroPosition(SubSettingViewHolder holder);

    @Override
    public void onBindViewHolder(SubSettingViewHolder holder, int position) {
        // Before init, or after clear, rows are left unbound and keep whatever text and listeners
        // a recycled holder already had.
        if (trackSelector == null || mappedTrackInfo == null) {
            return;
        }
        if (position == 0) {
            onBindViewHolderAtZeroPosition(holder);
        } else {
            // Offset by one because position 0 is the subclass row, e.g. position 3 shows
            // tracks.get(2).
            TrackInfo trackInfo = tracks.get(position - 1);
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(trackInfo.rendererIndex);
            // A row is checked only when the selector holds an override for its renderer's track
            // groups and the track is also flagged selected. The override test alone is per
            // renderer, so another track on the same renderer would also pass it.
            boolean isTrackSelected = Assertions.checkNotNull(trackSelector).getParameters().hasSelectionOverride
                    (trackInfo.rendererIndex, trackGroups) && trackInfo.selected;

            holder.textView.setText(trackInfo.trackName);
            if (isTrackSelected)
                LogUtils.logDebug("TRACKSELECTORADAPTER--", trackInfo.trackName);
            // GONE removes the check's space, unlike the INVISIBLE used by the text subclass.
            holder.checkView.setVisibility(isTrackSelected ? View.VISIBLE : View.GONE);

            // Listeners are set on every bind because holders are recycled, and each bind replaces
            // the previous row's listeners.
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    setItemFocusedBackground(view, holder.textView, hasFocus);
                }
            });

            holder.itemView.setOnClickListener(v -> {
                try {
                    if (mappedTrackInfo != null && trackSelector != null) {
                        DefaultTrackSelector.Parameters.Builder parametersBuilder
                                = trackSelector.getParameters().buildUpon();
                        // Example: with rendererIndices [2, 3] and a click on a track with
                        // renderer 3, group 1, track 0, renderer 2 is cleared and disabled, and
                        // renderer 3 gets override (1, 0) and is enabled.
                        for (int i = 0; i < rendererIndices.size(); i++) {
                            int rendererIndex = rendererIndices.get(i);
                            if (rendererIndex == trackInfo.rendererIndex) {
                                parametersBuilder = parametersBuilder
                                        .setSelectionOverride(
                                                rendererIndex,
                                                Assertions.checkNotNull(mappedTrackInfo)
                                                        .getTrackGroups(rendererIndex),
                                                new DefaultTrackSelector.SelectionOverride(trackInfo.groupIndex, trackInfo.trackIndex))
                                        .setRendererDisabled(rendererIndex, false);
                            } else {
                                parametersBuilder = parametersBuilder
                                        .clearSelectionOverrides(rendererIndex)
                                        .setRendererDisabled(rendererIndex, true);
                            }
                        }
                        // All renderer changes are built first and applied in a single
                        // setParameters call.
                        Assertions.checkNotNull(trackSelector).setParameters(parametersBuilder);
                        // Subclasses are told the track name before the popup closes.
                        onTrackSelection(trackInfo.trackName);
                        settingsWindow.dismiss();
                    }
                } catch (Exception e) {

                }

            });
        }
    }

    public abstract void onTrackSelection(String trackName);



    @Override
    public int getItemCount() {
        // The extra row is the position-0 entry, e.g. 3 tracks give 4 rows, while no tracks give 0
        // rows, hiding the position-0 row as well.
        return tracks.isEmpty() ? 0 : 1 + tracks.size();
    }


    public void clear() {
        // Only resets the data, leaving trackSelector as it was. The list shows the change after
        // the caller notifies the adapter, and a later init replaces this immutable empty list.
        tracks = Collections.emptyList();
        mappedTrackInfo = null;
    }

    /**
     * Shared focus styling for track rows: bold 16sp on exo_black_opacity_60 when focused, normal
     * 14sp on exo_black_opacity_70 otherwise.
     */
    public void setItemFocusedBackground(View view, TextView textView, boolean isFocused) {
        if (isFocused) {
            view.setBackgroundColor(context.getResources().getColor(R.color.exo_black_opacity_60));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTypeface(Typeface.DEFAULT_BOLD);

        } else {
            view.setBackgroundColor(context.getResources().getColor(R.color.exo_black_opacity_70));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTypeface(Typeface.DEFAULT);

        }
    }
}
