/*
 * Shows the list of downloaded videos inside the gallery activity and opens a player when one is
 * tapped. afterViews applies the font, loads every saved entry, and shows either a recycler list
 * or an empty-state message, then adjusts the activity toolbar and the text colour. The fragment
 * acts as the adapter's listener, so taps come back to onOfflineVideoClicked, which swaps in the
 * offline player.
 */
package com.evdevia.bamboomobileui.view.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.db.entity.DownloadedEntry;
import com.evdevia.bamboomobileui.usecases.FetchAllDownloadedVideosUseCase;
import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity;
import com.evdevia.bamboomobileui.view.adapter.BambooOfflineRecyclerAdapter;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpHelper;

import java.util.List;

public class BambooOfflineListFragment extends Fragment implements BambooOfflineRecyclerAdapter.Listener {

    LinearLayout container_view;

    RecyclerView offline_list_recycler_view;

    TextView empty_text;

    PvpHelper pvpHelper;

    PvpColors pvpColors;

    void afterViews() {

        setCustomFontsIfNeed();
        // The list is read synchronously when afterViews runs.
        List<DownloadedEntry> downloadedEntryList = new FetchAllDownloadedVideosUseCase(getContext()).fetchAllVideos();

        // With no entries, no adapter is set; the recycler is hidden and the empty message shown
        // instead.
        if (downloadedEntryList.size() > 0) {

            BambooOfflineRecyclerAdapter bambooOfflineRecyclerAdapter = new BambooOfflineRecyclerAdapter(getContext(), downloadedEntryList, this);
            offline_list_recycler_view.setAdapter(bambooOfflineRecyclerAdapter);
            offline_list_recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));

        } else {
            empty_text.setVisibility(View.VISIBLE);
            offline_list_recycler_view.setVisibility(View.GONE);
        }

        showListActionBar();
        setupColors();
    }

    private void setCustomFontsIfNeed() {
        if(pvpHelper.isCustomFontsEnabled()){
            empty_text.setTypeface(pvpHelper.getCustomFont("400"));
        }
    }

    public void setupColors() {
        empty_text.setTextColor(pvpColors.getParsingColorFromConfig("playPagePrimaryTextColor"));
    }

    private void showListActionBar() {
        // Requires the host to be a BambooGalleryActivity; the null check covers a fragment that
        // is no longer attached.
        BambooGalleryActivity activity = (BambooGalleryActivity) getActivity();
        if (activity != null) {
            activity.main_toolbar_title.setVisibility(View.VISIBLE);
            if (activity.searchView != null) {
                activity.searchView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onOfflineVideoClicked(DownloadedEntry downloadedEntry) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        new BambooOfflinePlayerFragment_();
        // Replaces whatever is in the vod_fragment container with a player built for the chosen
        // entry.
        transaction.replace(R.id.vod_fragment,
                BambooOfflinePlayerFragment_.newInstance(downloadedEntry));
        // Adding to the back stack lets Back return to this list instead of leaving the screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
