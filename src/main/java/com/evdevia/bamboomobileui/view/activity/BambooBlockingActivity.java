/*
 * Shows a full-screen image taken from configuration, locking phones (not TVs) to portrait, while
 * asking Firebase Dynamic Links for link data on the launch intent. When link data is found it
 * opens the gallery activity with that link and closes itself. With no link data, or a failed
 * lookup, the screen stays up.
 */
package com.evdevia.bamboomobileui.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.evdevia.pvpclient.models.PvpHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity
class BambooBlockingActivity extends AppCompatActivity {

    @ViewById
    ImageView blocking_image_view;

    @Bean
    PvpHelper helper;

    @AfterViews
    void afterViews() {
        // Both image loaders target blocking_image_view. Glide drops an earlier request on a view
        // when a new one starts, so if a blocking image is set it is the one left showing.
        setThemeOptions();
        initBlockingView();
        // TV screens keep the orientation the system gives them.
        if (!helper.isTvScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Listeners bound to the activity are removed when it stops, so a late result does not
        // start the gallery from a stopped screen.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(getIntent())
            .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                @Override
                public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                    Uri deepLink = null;
                    // Null data means the intent holds no pending link. Nothing is started and the
                    // user stays on this screen.
                    if (pendingDynamicLinkData != null) {
                        deepLink = pendingDynamicLinkData.getLink();
                        // getLink can return null; enterGallery then starts the gallery without a
                        // link.
                        enterGallery(deepLink);
                    }
                }
            })
            .addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A failure is only logged; the screen stays up.
                    Log.w("FIREBASE DYNAMIC LINKS", "getDynamicLink:onFailure", e);
                }
            });

    }

    @UiThread
    public void setThemeOptions() {
        String bgImageUrl = helper.getBackgroundImage("");
        if (bgImageUrl != null) {
            Glide.with(this).load(bgImageUrl).into(blocking_image_view);
            blocking_image_view.setVisibility(View.VISIBLE);
        }
    }

    @UiThread
    public void initBlockingView() {
        String imageUrl = helper.getBlockingImage();
        if (imageUrl != null) {
            Glide.with(this).load(imageUrl).into(blocking_image_view);
            blocking_image_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With a link, the gallery gets ACTION_VIEW and the link as data; without one it is started
     * plainly. finish keeps this screen out of the back stack.
     */
    private void enterGallery(Uri deepLink){
        Intent mainIntent = new Intent(this, BambooGalleryActivity_.class);
        if(deepLink != null){
            mainIntent.setAction(Intent.ACTION_VIEW);
            mainIntent.setData(deepLink);
        }
        startActivity(mainIntent);
        finish();
    }
}
