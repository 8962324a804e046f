/*
 * Looks up the localized wording of the two link words and finds their first occurrence in the
 * text view's current text. It then lays an underlined clickable span over each one it finds. The
 * view gets a link movement method so that taps reach the spans, and each tap runs the matching
 * listener method.
 */
package com.evdevia.bamboomobileui.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

/**
 * Turns the words "Terms" and "Privacy Policy" (as localized) of a row of text into links that call
 * the listener.
 */
public class BambooSpannableHelper {

    private final PvpLocalizationHelper localizationHelper;

    public BambooSpannableHelper(Context context) {
        localizationHelper = PvpLocalizationHelper_.getInstance_(context);
    }

    /**
     * The view's text must already be set, since the spans are laid over whatever it shows at the
     * time of the call.
     */
    public void setRegistrationRTermsRow(FragmentManager fragmentManager, TextView textView, SpannableClickListener listener) {
        SpannableString row = new SpannableString(textView.getText());
        link(row, localizationHelper.localizedString("Terms"), listener::onTermsClicked);
        link(row, localizationHelper.localizedString("Privacy Policy"), listener::onPrivacyPolicyClicked);
        textView.setText(row);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void link(SpannableString row, String word, Runnable onClick) {
        // Only the first match is linked, and the match is case-sensitive; a word missing from the
        // text, for example because the wording differs, is left plain.
        int start = row.toString().indexOf(word);
        if (start < 0) {
            return;
        }
        row.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClick.run();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overrides the default link styling without calling it, so only the underline is
                // applied.
                ds.setUnderlineText(true);
            }
        }, start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
