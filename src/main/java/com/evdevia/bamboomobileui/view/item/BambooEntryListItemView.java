/*
 * Shows one PvpEntry as a list row: bind sets the name, applies the helper's custom font to both
 * texts when enabled, and loads a thumbnail with Glide. bind reads pvpHelper and the three view
 * fields directly, so all of them must be set before it is called.
 */
package com.evdevia.bamboomobileui.view.item;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.objects.PvpEntry;

public class BambooEntryListItemView extends RelativeLayout{

    private Context context;

    ImageView main_activity_entry_list_item_image;

    TextView loading_text_title;

    TextView main_activity_entry_list_item_name;

    public PvpHelper pvpHelper;

    public BambooEntryListItemView(Context context) {
        super(context);
        this.context = context;

    }

    public void bind(PvpEntry entry){
        main_activity_entry_list_item_name.setText(entry.name);

        setCustomFontsIfNeed();

        // The requested size comes from the current layout: a view 300 wide and 200 high requests
        // thumbnailUrl + "/height/200/width/300/type/5". Before layout, both values are 0.
        Glide.with(context).load(entry.thumbnailUrl + "/height/" + getHeight() + "/width/" + getWidth() + "/type/5")
                .apply(new RequestOptions().fitCenter()).into(main_activity_entry_list_item_image);
    }

    private void setCustomFontsIfNeed(){
        if (pvpHelper.isCustomFontsEnabled()){
            loading_text_title.setTypeface(pvpHelper.getCustomFont("400"));
            main_activity_entry_list_item_name.setTypeface(pvpHelper.getCustomFont("400"));
        }
    }
}
