/*
 * Shows a rounded dialog with the progress layout that back presses and outside taps cannot close.
 */
package com.gallavel.anime.widget.view.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.gallavel.anime.widget.R;

/**
 * A waiting dialog that only the activity can close, with dismiss.
 */
public class CustomProgressDialog extends DialogFragment {

    /**
     * The empty constructor lets the fragment manager recreate the dialog after a configuration
     * change.
     */
    public CustomProgressDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before onCreateDialog runs, so only dismiss closes the dialog.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.RoundDialogTheme);
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_progress, null));
        return builder.create();
    }
}
