/*
 * Shows a non-cancelable explanation before asking for a permission, with grant and cancel buttons
 * that report to a Listener. Grant calls OnGrantPermission without calling dismiss(), while cancel
 * calls OnCancel and then dismisses. The Listener constructor retains the instance, and
 * onDestroyView clears the dismiss message so a configuration change does not close the dialog.
 */
package com.gallavel.anime.widget.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.gallavel.anime.widget.R;

public class RequestPermissionDialog extends DialogFragment {

    private Listener mListener;

    public RequestPermissionDialog() {
    }

    public RequestPermissionDialog(Listener listener) {
        // Retained across configuration changes, so a rotation keeps what is passed here.
        setRetainInstance(true);
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so only the two buttons can close it.
        setCancelable(false);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // The dismiss message is what tells the fragment its dialog closed; removing it stops a
        // retained instance from being treated as dismissed when its view is destroyed.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.RoundDialogTheme);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        builder.setView(inflater.inflate(R.layout.dialog_request_permission, null))
                // Add action buttons
                .setPositiveButton(R.string.grant, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.OnGrantPermission();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.OnCancel();
                        dismiss();
                    }
                });
        return builder.create();
    }

    public interface Listener {
        void OnGrantPermission();

        void OnCancel();
    }
}
