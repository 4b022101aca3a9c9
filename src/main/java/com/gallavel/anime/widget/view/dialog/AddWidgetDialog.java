/*
 * Shows a non-cancelable rounded dialog that offers two widget sizes and reports the choice to a
 * Listener passed at construction. onCreateDialog inflates the layout and wires each of the two
 * text rows to the matching Listener method followed by dismiss(). It also adds a cancel button
 * that only dismisses. The instance is retained across configuration changes, and onDestroyView
 * clears the dismiss message so tearing down the view then does not count as the user closing it.
 */
package com.gallavel.anime.widget.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.gallavel.anime.widget.R;

public class AddWidgetDialog extends DialogFragment {

    private Listener mListener;

    public AddWidgetDialog() {
    }

    public AddWidgetDialog(Listener listener) {
        // Retained across configuration changes, so a rotation keeps what is passed here.
        setRetainInstance(true);
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off back-press and outside-touch cancelling, so the dialog closes only through its
        // rows or the cancel button.
        setCancelable(false);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // The fragment listens for the dialog's dismiss message; clearing it here keeps the view
        // teardown of a retained instance, such as on rotation, from being reported as a
        // dismissal.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    TextView tvAddSmall, tvAddNormal;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.RoundDialogTheme);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate the layout for the dialog
        View view = inflater.inflate(R.layout.dialog_add_widget, null);
        tvAddNormal = view.findViewById(R.id.tv_add_normal_widget);
        tvAddSmall = view.findViewById(R.id.tv_add_small_widget);
        tvAddSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.OnAddSmallWidget();
                dismiss();
            }
        });
        tvAddNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.OnAddNormalWidget();
                dismiss();
            }
        });
        builder.setView(view)
                // Add action buttons
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                });
        return builder.create();
    }

    public interface Listener {
        void OnAddSmallWidget();

        void OnAddNormalWidget();
    }
}
