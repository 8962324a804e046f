/*
 * Serves 36 single-character keys to a RecyclerView as TextViews made in code. Binding sets each
 * key's character and listeners, and a click, or a D-pad press on the bottom row, is reported to
 * the KeyClickListener. The listener is read when the event happens, so it may be set after the
 * list is shown, and nothing is reported while it is null.
 */
package com.evdevia.bamboomobileui.view.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper_;

/**
 * The keys of the TV search keyboard (BambooCustomInputView lays them out six to a row): the
 * letters a-z and the digits 0-9. A click hands the key to the KeyClickListener.
 */
public class BambooCustomKeyboardAdapter extends RecyclerView.Adapter<BambooCustomKeyboardAdapter.KeyViewHolder> {

    private static final String KEYS = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * Must equal the grid's column count: with 36 keys the bottom row is positions 36 - 6 = 30 to
     * 35.
     */
    private static final int KEYS_PER_ROW = 6;

    private final Context context;
    private final PvpColors pvpColors;
    private KeyClickListener keyClickListener;

    public BambooCustomKeyboardAdapter(Context context) {
        this.context = context;
        this.pvpColors = PvpColors_.getInstance_(context);
    }

    public void setKeyClickListener(KeyClickListener keyClickListener) {
        this.keyClickListener = keyClickListener;
    }

    @NonNull
    @Override
    public KeyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView key = new TextView(context);
        int height = PvpHelper_.getInstance_(context).convertDpToPixel(40);
        key.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        key.setGravity(Gravity.CENTER);
        key.setFocusable(true);
        key.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        // Set once per view, this swaps the background between the highlight colour and the dim
        // colour as focus comes and goes.
        key.setOnFocusChangeListener((v, hasFocus) -> v.setBackgroundColor(hasFocus
                ? pvpColors.getParsingColorFromConfig("primaryHighlightColor")
                : context.getResources().getColor(R.color.exo_black_opacity_60)));
        return new KeyViewHolder(key);
    }

    @Override
    public void onBindViewHolder(@NonNull KeyViewHolder holder, int position) {
        String key = String.valueOf(KEYS.charAt(position));
        holder.key.setText(key);
        // Resetting on bind keeps a reused view from showing the colour left from the key it held
        // before.
        holder.key.setBackgroundColor(context.getResources().getColor(R.color.exo_black_opacity_60));
        holder.key.setOnClickListener(v -> {
            if (keyClickListener != null) keyClickListener.onKeyItemCLicked(key);
        });
        // D-pad down on the last row moves to the exit button below the grid.
        holder.key.setOnKeyListener((v, keyCode, event) -> {
            // The position is read at press time, and a holder with no position gives -1, which is
            // below 30, so the press falls through. Returning true consumes the press so the
            // default focus search does not also move; other presses return false and keep normal
            // D-pad movement.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                    && holder.getBindingAdapterPosition() >= getItemCount() - KEYS_PER_ROW && keyClickListener != null) {
                keyClickListener.requestCancelButtonFocus();
                return true;
            }
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return KEYS.length();
    }

    static class KeyViewHolder extends RecyclerView.ViewHolder {
        final TextView key;

        KeyViewHolder(TextView key) {
            super(key);
            this.key = key;
        }
    }
}
