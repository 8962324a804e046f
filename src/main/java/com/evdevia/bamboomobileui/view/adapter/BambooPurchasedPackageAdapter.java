/*
 * Shows one line per purchase. On bind it looks up a package by the purchase's objectId and shows
 * that package's name, falling back to the raw objectId when the lookup returns null or the
 * package has no name. The list is held by reference and replaced whole through setLists, which
 * redraws every row.
 */
package com.evdevia.bamboomobileui.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.objects.PvpPackage;
import com.evdevia.pvpclient.objects.PvpPurchase;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's purchases on the settings page, one row each: the package's name when the purchase
 * is of a known package, else the bought object's id.
 */
public class BambooPurchasedPackageAdapter extends RecyclerView.Adapter<BambooPurchasedPackageAdapter.ViewHolder> {

    private final Context context;
    private final PvpHelper pvpHelper;
    private final PvpColors pvpColors;
    private List<PvpPurchase> purchases = new ArrayList<>();

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }

    public BambooPurchasedPackageAdapter(Context context, List<PvpPurchase> purchases) {
        this.context = context;
        this.pvpHelper = PvpHelper_.getInstance_(context);
        this.pvpColors = PvpColors_.getInstance_(context);
        setLists(purchases);
    }

    public void setLists(List<PvpPurchase> purchases) {
        // Keeps the given list itself, not a copy, so it must be non-null because getItemCount
        // reads its size. Later changes to it show only after another notify.
        this.purchases = purchases;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast holds because the platform's simple_list_item_1 layout has a TextView as its
        // root. The colour is set here once since every row shares it.
        TextView view = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        view.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PvpPurchase purchase = purchases.get(position);
        PvpPackage pack = pvpHelper.getPackageByMongoId(purchase.objectId);
        // For example, a purchase whose objectId matches no package shows that id as its text.
        holder.name.setText(pack != null && pack.name != null ? pack.name : purchase.objectId);
    }

    @Override
    public int getItemCount() {
        return purchases.size();
    }
}
