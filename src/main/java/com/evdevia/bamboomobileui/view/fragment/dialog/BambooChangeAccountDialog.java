/*
 * Shows the given account names as a one-tap list and, on a pick, reports the chosen name to the
 * callback and closes.
 */
package com.evdevia.bamboomobileui.view.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.androidannotations.annotations.EFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the accounts (platform instances) the user can switch to and hands the picked one to the
 * callback.
 */
@EFragment
public class BambooChangeAccountDialog extends DialogFragment {

    public interface AccountCallback {
        void onAccountSelected(String account);
    }

    /**
     * Read when the dialog is built and again on each tap, so set it before the dialog is shown.
     */
    private List<String> accountList = new ArrayList<>();
    private AccountCallback callback;

    public void setAccountList(List<String> accountList) {
        this.accountList = accountList;
    }

    public void setCallback(AccountCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setItems(accountList.toArray(new CharSequence[0]), (dialog, which) -> {
                    if (callback != null) {
                        callback.onAccountSelected(accountList.get(which));
                    }
                    // Dismisses even when no callback is set, so a pick always closes the dialog.
                    dismiss();
                })
                .create();
    }
}
