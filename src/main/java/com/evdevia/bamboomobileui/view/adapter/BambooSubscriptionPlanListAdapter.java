/*
 * Lists subscription plans with their name, description, price, billing period and icon, all
 * colored from the config and localized. On TV screens, focus is tracked by product id in
 * focusedId. The first bind of position 0 seeds focus, and focusNextItem and focusPrevItem move it
 * one step, tell the PackageItemSelectedListener and rebind every row. bind then highlights the
 * row whose plan matches focusedId. The caller fills items and sets the listener; the adapter
 * neither loads plans nor changes the list.
 */
package com.evdevia.bamboomobileui.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.AuthViewType;
import com.evdevia.bamboomobileui.util.BambooSubscriptionPlan;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.ArrayList;
import java.util.List;

@EBean
public class BambooSubscriptionPlanListAdapter extends RecyclerView.Adapter<BambooSubscriptionPlanListAdapter.ViewHolder> {
    
    @Bean PvpHelper pvpHelper;
    @Bean PvpColors pvpColors;
    @Pref SharedPreferences_ prefs;
    @Bean
    BambooUiUtils uiUtils;

    @Bean
    PvpLocalizationHelper localizationHelper;

    @RootContext
    Context context;

    /**
     * Product id of the focused plan on TV, compared without regard to case; null until the first
     * bind of position 0.
     */
    String focusedId;

    /**
     * Public and read on each call; the caller owns its contents and must notify the adapter after
     * changing it.
     */
    public List<BambooSubscriptionPlan> items = new ArrayList<BambooSubscriptionPlan>();
    PackageItemSelectedListener listener;

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout containerWrapper;
        TextView subscription_item_title;
        TextView subscription_item_desc;
        TextView subscription_item_price;
        ImageView subscription_item_icon;
        TextView subscription_item_price_period;

        public ViewHolder(View itemView) {
            super(itemView);
            containerWrapper = itemView.findViewById(R.id.containerWrapper);
            subscription_item_title = itemView.findViewById(R.id.subscription_item_title);
            subscription_item_desc = itemView.findViewById(R.id.subscription_item_desc);
            subscription_item_price = itemView.findViewById(R.id.subscription_item_price);
            subscription_item_icon = itemView.findViewById(R.id.subscription_item_icon);
            subscription_item_price_period = itemView.findViewById(R.id.subscription_item_price_period);
        }

        public void bind(BambooSubscriptionPlan bambooSubscriptionPlan, int position) {

            // Colors are applied again on every bind because holders are recycled.
            setupTheme();

            subscription_item_title.setText(localizationHelper.localizedString(bambooSubscriptionPlan.getName()));
            subscription_item_desc.setText(localizationHelper.localizedString(bambooSubscriptionPlan.getDescription()));

            String productId = bambooSubscriptionPlan.getProductId();
            // The currency code and price are joined by a space, e.g. "USD 4.99".
            subscription_item_price.setText(bambooSubscriptionPlan.getCurrencyCode() + " " + bambooSubscriptionPlan.getPrice());
            // Color 0 is transparent, so a recycled row that lost focus drops its earlier
            // highlight.
            if(pvpHelper.isTvScreen()){
                int bgColor = 0;
                if(focusedId != null && focusedId.equalsIgnoreCase(productId)){
                    bgColor = pvpColors.getParsingColorFromConfig("buttonBorderColor");
                }
                itemView.setBackgroundColor(bgColor);
            }
            // Pay-per-view plans show no billing period.
            if(AuthViewType.PAY_PER_VIEW.equals(bambooSubscriptionPlan.getViewType())){
                subscription_item_price_period.setVisibility(View.GONE);
            } else {
                try {
                    // Any period shows the monthly label unless it is "p1y" in any case, which
                    // shows the yearly label; a missing period or any failure hides the field.
                    if(bambooSubscriptionPlan != null  && bambooSubscriptionPlan.getSubscriptionPeriod() != null){
                        String periodText = localizationHelper.localizedString(itemView.getResources().getString(R.string.subscription_period_month));
                        if(bambooSubscriptionPlan.getSubscriptionPeriod().equalsIgnoreCase("p1y")){
                            periodText = localizationHelper.localizedString(itemView.getResources().getString(R.string.subscription_period_yealy));
                        }
                        subscription_item_price_period.setText(periodText);
                        subscription_item_price_period.setVisibility(View.VISIBLE);
                    } else {
                        subscription_item_price_period.setVisibility(View.GONE);
                    }
                } catch (Exception e){
                    subscription_item_price_period.setVisibility(View.GONE);

                }

            }


            // TextUtils.isEmpty treats null as empty, so plans with no icon URL fall back to the
            // app logo.
            if(TextUtils.isEmpty(bambooSubscriptionPlan.getIconUrl())){
                Glide.with(itemView.getContext()).load(R.drawable.app_logo).into(subscription_item_icon);
            } else {
                Glide.with(itemView.getContext()).load(bambooSubscriptionPlan.getIconUrl()).into(subscription_item_icon);
            }



            setCustomFontsIfNeed();
        }

        private void setupTheme() {
            subscription_item_title.setTextColor(pvpColors.getParsingColorFromConfig("packageTextColor"));
            subscription_item_desc.setTextColor(pvpColors.getParsingColorFromConfig("packageTextColor"));
            subscription_item_price.setTextColor(pvpColors.getParsingColorFromConfig("packageTextColor"));
            subscription_item_price_period.setTextColor(pvpColors.getParsingColorFromConfig("packageTextColor"));
        }

        private void setCustomFontsIfNeed() {
            if (pvpHelper.isCustomFontsEnabled()) {
                subscription_item_title.setTypeface(pvpHelper.getCustomFont("400"));
                subscription_item_desc.setTypeface(pvpHelper.getCustomFont("400"));
                subscription_item_price.setTypeface(pvpHelper.getCustomFont("700"));
                subscription_item_price_period.setTypeface(pvpHelper.getCustomFont("400"));
            }
        }
    }

    public void setItemListener(PackageItemSelectedListener listener){
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // TV screens use the compact row layout; other screens use the full one.
        if(pvpHelper.isTvScreen()){
            v = LayoutInflater.from(context).inflate(R.layout.bamboo_subscription_plan_list_item_mini, parent, false);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.bamboo_subscription_plan_list_item, parent, false);
        }
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    /**
     * Moves focus to the next plan; at the last plan items.get throws, the exception is caught,
     * and focus, listener and rows stay as they were.
     */
    public void focusNextItem(){
        try {
            int focusedItemPosition = getFocusedItemPosition();
            int nextItemPosition = focusedItemPosition + 1;
            BambooSubscriptionPlan bambooSubscriptionPlan = items.get(nextItemPosition);
            this.focusedId = bambooSubscriptionPlan.getProductId();
            if(listener != null){
                listener.onItemSelected(nextItemPosition, bambooSubscriptionPlan);
            }
            // Every row is rebound so the old focused row loses its highlight and the new one
            // gains it.
            notifyDataSetChanged();
        } catch (Exception e){

        }
    }

    /**
     * Mirror of focusNextItem; at position 0, items.get(-1) throws and nothing changes.
     */
    public void focusPrevItem(){
        try {
            int focusedItemPosition = getFocusedItemPosition();
            int prevItemPosition = focusedItemPosition - 1;
            BambooSubscriptionPlan bambooSubscriptionPlan = items.get(prevItemPosition);
            this.focusedId = bambooSubscriptionPlan.getProductId();
            if(listener != null){
                listener.onItemSelected(prevItemPosition, bambooSubscriptionPlan);
            }
            notifyDataSetChanged();
        } catch (Exception e){

        }
    }

    /**
     * Returns 0 both for an empty list and when no plan matches focusedId, so moving next from an
     * unmatched focus lands on position 1.
     */
    private int getFocusedItemPosition() {
        if(items != null && items.size() > 0){
            for( int i=0; i< items.size(); i++){
                if(items.get(i).getProductId().equalsIgnoreCase(focusedId)){
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Logs each bind at error level.
        LogUtils.logError("ADAPTER-->", "ONBIND");
        if(pvpHelper.isTvScreen()){
            String itemId = items.get(position).getProductId();

            // The first bind of position 0 on TV seeds focus and tells the listener; focusedId
            // stays null when that plan has no product id.
            if(position == 0 && focusedId == null){
                focusedId = itemId;
                if(listener != null){
                    listener.onItemSelected(0, items.get(0));
                }
            }
        }
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The position doubles as the id, so ids follow list order rather than plan identity.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
