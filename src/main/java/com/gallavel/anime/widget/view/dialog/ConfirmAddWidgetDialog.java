/*
 * Asks the user to confirm adding a widget before browsing, with a never-ask checkbox and cancel
 * and browse buttons. Browse may turn off future confirmations through SharedPreferenceUtil, then
 * calls the Listener and dismisses, while cancel only dismisses. The constructor taking a Listener
 * retains the instance, and onDestroyView clears the dismiss message so a configuration change
 * does not close the dialog.
 */
package com.gallavel.anime.widget.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;

public class ConfirmAddWidgetDialog extends DialogFragment {

    private Listener mListener;

    public ConfirmAddWidgetDialog() {

    }

    public ConfirmAddWidgetDialog(Listener listener) {
        // Retained across configuration changes, so a rotation keeps what is passed here.
        setRetainInstance(true);
        this.mListener = listener;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Without this, tearing down the view of a retained instance would reach the fragment as a
        // dismissal.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    CheckBox ckbNeverAsk;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.RoundDialogTheme);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate the layout for the dialog
        View view = inflater.inflate(R.layout.dialog_confirm_add_widget, null);
        ckbNeverAsk = view.findViewById(R.id.ckb_ask_show);
        builder.setView(view).setTitle(getString(R.string.action_add))
                // Add action buttons
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.browse), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The preference is written only when the box is ticked, so an unticked
                        // box leaves any earlier choice as it was; the write happens before
                        // OnAccept runs.
                        if (ckbNeverAsk.isChecked())
                            SharedPreferenceUtil.getInstance().setAskConfirmAdd(false);

                        mListener.OnAccept();
                        dismiss();
                    }
                });
        return builder.create();
    }

    public interface Listener {
        void OnAccept();
    }
}
