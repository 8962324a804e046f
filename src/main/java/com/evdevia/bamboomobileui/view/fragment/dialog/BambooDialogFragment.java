package com.evdevia.bamboomobileui.view.fragment.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.evdevia.pvpclient.models.PvpHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;

/**
 * Base of the app's dialogs: the window fills the screen on a clear background, so the dialog's
 * own layout draws it. A page that opens such a dialog learns how it ended through the listener.
 */
public class BambooDialogFragment extends DialogFragment {

    public interface BambooDialogFragmentListener {
        enum BambooDialogFragmentResult {
            SUCCESS, FAILURE, CANCEL, RESTORE_SUCESS, DEFAULT
        }

        void onDialogFragmentDismiss(BambooDialogFragmentResult result);
    }

    @Bean
    PvpHelper pvpHelper;

    @AfterViews
    public void afterViews() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
