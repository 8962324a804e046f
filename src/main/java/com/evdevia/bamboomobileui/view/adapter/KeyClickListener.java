package com.evdevia.bamboomobileui.view.adapter;

/**
 * Events of the on-screen search keyboard (BambooCustomKeyboardAdapter).
 */
public interface KeyClickListener {

    /**
     * Focus should leave the key grid for the exit button (D-pad down on the last row).
     */
    void requestCancelButtonFocus();

    void onKeyItemCLicked(String key);
}
