/*
 * Builds one page of an image slider from text, two image URLs and a color, all stored by the
 * chained setters before the slider asks for a view. getView inflates a fresh layout, keeps it in
 * a list of live views, and then binds, fills and styles it. Each slide is either expanded or
 * collapsed. Expanded shows a full image with titles and descriptions; collapsed shows a cropped
 * image with one title strip. switchImage re-renders every live view in the new state. On TV
 * screens there is also an action button, a duration line and a dark gradient overlay that is
 * mirrored for right-to-left layouts.
 */
package com.evdevia.bamboomobileui.view.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiHelper;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import java.util.ArrayList;
import java.util.List;

public class CustomTextSliderView extends BaseSliderView {

    private BambooUiHelper uiHelper;
    private PvpLocalizationHelper pvpLocalizationHelper;
    PvpHelper pvpHelper;
    PvpColors pvpColors;
    BambooUiUtils uiUtils;
    private AppCompatTextView title;
    private AppCompatTextView collapsedTitle;
    private AppCompatTextView secondTitle;
    private AppCompatTextView description;
    private Button btn_slider_action;
    private AppCompatTextView secondDescription;
    private AppCompatImageView fullImage;
    private AppCompatImageView croppedImage;
    private ConstraintLayout containerWrapper;
    /**
     * Hex color string used to tint the title backgrounds; when empty, setColors uses the
     * configured radio color instead.
     */
    private String colorPallet;

    private String titleText;
    private String secondTitleText;
    private String descriptionText;
    private String secondDescriptionText;
    private String expandedUrl;
    private String collapsedUrl;
    private String durationText;
    private TextView tvTimeInfo;
    private ImageView ivTimeInfo;

    private View overlayContainer;
    /**
     * Set when the description has been faded in, so showDescriptionPreview fades it at most once
     * until a collapse clears it.
     */
    private boolean descriptionTextVisible = false;
    /**
     * Read on every showImages pass; showImages forces it to false when expandedUrl is empty.
     */
    private boolean isExpanded = false;

    /**
     * Views handed out by getView that may still be on a slider page; showImages walks all of
     * them.
     */
    private List<View> views = new ArrayList<>();
    private View baseView;

    private LinearLayout containerTimeInfo, containerInfo;

    /**
     * Only filled on TV screens by setItemClickListener.
     */
    BaseSliderView.OnSliderClickListener onSliderClickListener;


    /**
     * The helpers are looked up once per slide from the given context and shared by every view the
     * slide inflates.
     */
    public CustomTextSliderView(Context context) {
        super(context);
        uiHelper = new BambooUiHelper(context);
        pvpLocalizationHelper = PvpLocalizationHelper_.getInstance_(context);
        pvpHelper = PvpHelper_.getInstance_(context);
        pvpColors = PvpColors_.getInstance_(context);
        uiUtils = BambooUiUtils_.getInstance_(context);

    }

    @Override
    public View getView() {
        // Each call inflates a new view and keeps it in views, which drops the views the slider has
        // taken off its pages. bindViews must run first, because the later steps use the fields it
        // sets.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_custom_slider_item, null);
        // Walks backwards so that removing an entry does not shift the next one out of the loop.
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).getParent() == null) views.remove(i);
        }
        views.add(view);
        bindViews(view);
        Log.e("TAG", "getView: " + isExpanded);
        // showImages re-binds every kept view and ends with the new one, which was added last, so
        // the fields point at it again before the color, text and font steps.
        showImages();
        setColors();
        setTexts();
        setCustomFontsIfNeed();
        final View finalView = view;
        bindEventAndShow(finalView, null);
        baseView = view;
        return view;
    }

    /**
     * Points every widget field at the children of the given view, so calling it on an older view
     * redirects all later field use to that view. On TV it also styles the action button and the
     * overlay. Elsewhere it widens the collapsed title.
     */
    private void bindViews(View view) {
        view.findViewById(R.id.loading_bar).setVisibility(View.GONE);
        title = view.findViewById(R.id.styled_name);
        collapsedTitle = view.findViewById(R.id.collapsed_name);
        secondTitle = view.findViewById(R.id.styled_second_name);
        description = view.findViewById(R.id.styled_description);
        secondDescription = view.findViewById(R.id.styled_second_description);
        fullImage = view.findViewById(R.id.full_slider_image);
        croppedImage = view.findViewById(R.id.cropped_slider_image);
        collapsedTitle = view.findViewById(R.id.collapsed_name);
        containerWrapper = view.findViewById(R.id.container_slider);
        overlayContainer = view.findViewById(R.id.slider_overlay);
        pvpHelper.getScreenDimensions("height");
        // The time, info and button fields are only found here, so they stay unset on other
        // screens, and later TV-only steps depend on this same check.
        if (pvpHelper.isTvScreen()) {
            containerInfo =view.findViewById(R.id.container_info);
            btn_slider_action = view.findViewById(R.id.btn_slider_action);
            containerTimeInfo = view.findViewById(R.id.container_time_info);
            tvTimeInfo = view.findViewById(R.id.tv_slider_info_time);
            ivTimeInfo = view.findViewById(R.id.iv_slider_info_time);
            btn_slider_action.setBackground(uiHelper.createStrokeDrawable(pvpColors.getParsingColorFromConfig("primaryHighlightColor"),
                    pvpColors.getParsingColorFromConfig("backgroundColor"), true));
            btn_slider_action.setTextColor(pvpColors.getParsingColorFromConfig("secondaryTextColor"));
            btn_slider_action.setText(pvpLocalizationHelper.localizedString(mContext.getString(R.string.btn_play)));

            overlayContainer.setVisibility(View.VISIBLE);
            // Fourteen stops from bottom-left to top-right: two black, five fading translucent
            // blacks, then seven transparent, so only the lower-left half is darkened.
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.BL_TR,
                    new int[]{
                            ContextCompat.getColor(mContext, R.color.black),
                            ContextCompat.getColor(mContext, R.color.black),
                            ContextCompat.getColor(mContext, R.color.transparent_black_95),
                            ContextCompat.getColor(mContext, R.color.transparent_black_90),
                            ContextCompat.getColor(mContext, R.color.transparent_black_85),
                            ContextCompat.getColor(mContext, R.color.transparent_black_80),
                            ContextCompat.getColor(mContext, R.color.transparent_black_75),
                            ContextCompat.getColor(mContext, R.color.transparent),
                            ContextCompat.getColor(mContext, R.color.transparent),
                            ContextCompat.getColor(mContext, R.color.transparent),
                            ContextCompat.getColor(mContext, R.color.transparent),
                            ContextCompat.getColor(mContext, R.color.transparent),
                            ContextCompat.getColor(mContext, R.color.transparent),
                            ContextCompat.getColor(mContext, R.color.transparent),
                    });
            // For right-to-left text, the cropped image is anchored at its start and the gradient
            // runs top-left to bottom-right with the black stops last, darkening the opposite
            // side.
            if (pvpLocalizationHelper.isRtl()) {
                croppedImage.setScaleType(ImageView.ScaleType.FIT_START);
                gd = new GradientDrawable(
                        GradientDrawable.Orientation.TL_BR,
                        new int[]{
                                ContextCompat.getColor(mContext, R.color.transparent),
                                ContextCompat.getColor(mContext, R.color.transparent),
                                ContextCompat.getColor(mContext, R.color.transparent),
                                ContextCompat.getColor(mContext, R.color.transparent),
                                ContextCompat.getColor(mContext, R.color.transparent),
                                ContextCompat.getColor(mContext, R.color.transparent),
                                ContextCompat.getColor(mContext, R.color.transparent),
                                ContextCompat.getColor(mContext, R.color.transparent_black_75),
                                ContextCompat.getColor(mContext, R.color.transparent_black_80),
                                ContextCompat.getColor(mContext, R.color.transparent_black_85),
                                ContextCompat.getColor(mContext, R.color.transparent_black_90),
                                ContextCompat.getColor(mContext, R.color.transparent_black_95),
                                ContextCompat.getColor(mContext, R.color.black),
                                ContextCompat.getColor(mContext, R.color.black),
                        });
            }
            overlayContainer.setBackground(gd);

        } else {
            // Off TV, the collapsed title spans the full width with 60 by 30 pixel padding, and
            // there is no gradient overlay.
            ViewGroup.LayoutParams layoutParams = collapsedTitle.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            collapsedTitle.setLayoutParams(layoutParams);
            collapsedTitle.setPadding(60, 30, 60, 30);
            overlayContainer.setVisibility(View.GONE);


        }

    }



    /**
     * On TV the listener is only stored in onSliderClickListener; elsewhere the slide's click
     * calls it.
     */
    public void setItemClickListener(BaseSliderView.OnSliderClickListener listener) {
        if (pvpHelper.isTvScreen())
            onSliderClickListener = listener;
        else
        setOnSliderClickListener(listener);

    }

    /**
     * Works only on TV. The flag is set even when the description text is empty, so a later call
     * does nothing until a collapse resets it.
     */
    public void showDescriptionPreview() {
        if (pvpHelper.isTvScreen()) {
            if (!descriptionTextVisible) {
                descriptionTextVisible = true;
                if (!TextUtils.isEmpty(descriptionText)) {
                    uiUtils.fadeIn(description);
                }
            }
        }

    }

    /**
     * A slide with no expanded URL always renders collapsed, whatever switchImage or setExpanded
     * asked for.
     */
    private void showImages() {
        if (TextUtils.isEmpty(expandedUrl))
            isExpanded = false;
        try {
            // Re-binds and re-renders every view getView returned that is still on a page.
            // Afterwards the fields point at the last one. An exception stops the loop, so later
            // views keep their old state.
            for (View v : views) {
                bindViews(v);
                // Expanded: loads expandedUrl fit-centered into the full image. It fades in the
                // title and only those extra texts that are non-empty, and fades out the cropped
                // image and the strip.
                if (isExpanded) {

                    Glide
                            .with(getContext())
                            .load(expandedUrl)
                            .apply(new RequestOptions().fitCenter())
                            .into(fullImage);
                    uiUtils.fadeIn(fullImage);
                    uiUtils.fadeIn(title);
                    if (!TextUtils.isEmpty(secondTitleText))
                        uiUtils.fadeIn(secondTitle);
                    if (!TextUtils.isEmpty(descriptionText)) {

                        uiUtils.fadeIn(description);
                        descriptionTextVisible = true;

                    }
                    if (!TextUtils.isEmpty(secondDescriptionText))
                        uiUtils.fadeIn(secondDescription);
                    uiUtils.fadeOut(croppedImage);
                    uiUtils.fadeOut(collapsedTitle);
                } else {
                    // Collapsed: loads collapsedUrl center-inside into the cropped image, hides
                    // every expanded widget, and clears descriptionTextVisible so a later preview
                    // can fade the description again.
                    Glide
                            .with(getContext())
                            .load(collapsedUrl)
                            .apply(new RequestOptions().centerInside())
                            .into(croppedImage);

                    uiUtils.fadeIn(croppedImage);
                    uiUtils.fadeIn(collapsedTitle);
                    uiUtils.fadeOut(fullImage);
                    uiUtils.fadeOut(title);
                    uiUtils.fadeOut(secondTitle);
                    uiUtils.fadeOut(secondDescription);
                    uiUtils.fadeOut(description);
                    descriptionTextVisible = false;


                }
            }
        } catch (
                Exception e) {
            // The failure is only printed, so getView still goes on to colors and texts for
            // whatever was bound last.
            e.printStackTrace();
        }

    }

    /**
     * Returns the container of the view bound most recently, which after getView or showImages is
     * the last live view.
     */
    public View getContainerWrapper() {
        return containerWrapper;
    }

    /**
     * Applies the state to every view still on a page at once.
     */
    public void switchImage(boolean expand) {
        // For example, switchImage(true) on a slide whose expandedUrl is empty still renders
        // collapsed, because showImages resets the flag.
        isExpanded = expand;
        Log.e("TAG", "switchImage: " + expand);
        showImages();
    }


    /**
     * Applies configured custom fonts by the weight strings given, heavier for the two titles,
     * only to the view bound last.
     */
    private void setCustomFontsIfNeed() {
        if (pvpHelper.isCustomFontsEnabled()) {
            title.setTypeface(pvpHelper.getCustomFont("700"));
            collapsedTitle.setTypeface(pvpHelper.getCustomFont("400"));
            secondTitle.setTypeface(pvpHelper.getCustomFont("700"));
            description.setTypeface(pvpHelper.getCustomFont("600"));
            secondDescription.setTypeface(pvpHelper.getCustomFont("400"));
        }
    }

    private void setColors() {
        title.setTextColor(pvpColors.getParsingColorFromConfig("listItemTextColor"));
        collapsedTitle.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        // A primary text color of "#000000", in any letter case, is swapped for the secondary
        // color on the strip, which off TV gets a black background with alpha 160 of 255 just
        // below.
        if (pvpColors.getColorHexStringFromConfig("primaryTextColor").equalsIgnoreCase("#000000"))
            collapsedTitle.setTextColor(pvpColors.getParsingColorFromConfig("secondaryTextColor"));
        secondTitle.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        description.setTextColor(pvpColors.getParsingColorFromConfig("secondaryTextColor"));
        secondDescription.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        // tvTimeInfo is only bound on TV, so this else branch has to keep the same screen check as
        // bindViews.
        if (!pvpHelper.isTvScreen())
            collapsedTitle.setBackgroundColor(ColorUtils.setAlphaComponent(Color.BLACK, 160));
        else
            tvTimeInfo.setTextColor(pvpColors.getParsingColorFromConfig("secondaryTextColor"));


        // Both title backgrounds are tinted with SRC_ATOP, which keeps their shape.
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        Drawable drawable = title.getBackground();
        Drawable drawable2 = secondTitle.getBackground();
        if (!TextUtils.isEmpty(colorPallet)) {
            drawable.setColorFilter(Color.parseColor(colorPallet), PorterDuff.Mode.SRC_ATOP);
            drawable2.setColorFilter(Color.parseColor(colorPallet), PorterDuff.Mode.SRC_ATOP);
        } else {
            drawable.setColorFilter(pvpColors.getParsingColorFromConfig("radioPrimaryColor"), PorterDuff.Mode.SRC_ATOP);
            drawable2.setColorFilter(pvpColors.getParsingColorFromConfig("radioPrimaryColor"), PorterDuff.Mode.SRC_ATOP);
        }


    }

    /**
     * Empty texts leave whatever the layout already shows. On TV a non-empty description is made
     * visible and faded in at once.
     */
    private void setTexts() {
        if (!TextUtils.isEmpty(titleText)) {
            title.setText(titleText);
            collapsedTitle.setText(titleText);
        }
        if (!TextUtils.isEmpty(secondTitleText)) {
            secondTitle.setText(secondTitleText);
        }
        if (!TextUtils.isEmpty(descriptionText)) {
            description.setText(descriptionText);
            if (pvpHelper.isTvScreen()) {
                description.setVisibility(View.VISIBLE);
                uiUtils.fadeIn(description);
            }
        }
        if (!TextUtils.isEmpty(secondDescriptionText)) {
            secondDescription.setText(secondDescriptionText);
        }
        if (pvpHelper.isTvScreen()) {
            // The info container is shown only for a non-empty duration and hidden otherwise, so a
            // slide without one leaves no empty row.
            if (durationText!=null&& durationText.length()>0) {
                containerInfo.setVisibility(View.VISIBLE);

                tvTimeInfo.setText(durationText);
                tvTimeInfo.setVisibility(View.VISIBLE);
            } else
                containerInfo.setVisibility(View.GONE);

        }


    }

    /**
     * The setters only store values and return this for chaining. They take effect on the next
     * getView or showImages, not on views already shown.
     */
    public CustomTextSliderView setColorPallet(String colorPallet) {
        this.colorPallet = colorPallet;
        return this;
    }

    public CustomTextSliderView setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public CustomTextSliderView setDurationText(String durationText) {
        this.durationText = durationText;
        return this;
    }

    public CustomTextSliderView setSecondTitleText(String secondTitleText) {
        this.secondTitleText = secondTitleText;
        return this;
    }

    public CustomTextSliderView setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
        return this;
    }

    public CustomTextSliderView setSecondDescriptionText(String secondDescriptionText) {
        this.secondDescriptionText = secondDescriptionText;
        return this;
    }

    public CustomTextSliderView setExpandedUrl(String expandedUrl) {
        this.expandedUrl = expandedUrl;
        return this;
    }

    public CustomTextSliderView setCollapsedUrl(String collapsedUrl) {
        this.collapsedUrl = collapsedUrl;
        return this;
    }

    /**
     * Changes only the stored state. Call switchImage to re-render views already on a page.
     */
    public CustomTextSliderView setExpanded(boolean expanded) {
        isExpanded = expanded;
        return this;
    }
}
