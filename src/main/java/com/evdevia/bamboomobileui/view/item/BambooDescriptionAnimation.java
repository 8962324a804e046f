package com.evdevia.bamboomobileui.view.item;

import android.animation.ObjectAnimator;
import android.view.View;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;
import com.evdevia.bamboomobileui.R;

/**
 * Slide animation of the catalogue slider (CustomTextSliderView): the description of the slide
 * that comes in rises into place. Its visibility stays with the slide view.
 */
public class BambooDescriptionAnimation implements BaseAnimationInterface {

    @Override
    public void onPrepareCurrentItemLeaveScreen(View current) {
    }

    @Override
    public void onPrepareNextItemShowInScreen(View next) {
    }

    @Override
    public void onCurrentItemDisappear(View view) {
    }

    @Override
    public void onNextItemAppear(View view) {
        View description = view.findViewById(R.id.styled_description);
        if (description != null) {
            ObjectAnimator.ofFloat(description, "translationY", description.getHeight(), 0).setDuration(500).start();
        }
    }
}
