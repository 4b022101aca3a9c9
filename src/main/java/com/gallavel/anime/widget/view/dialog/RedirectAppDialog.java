/*
 * Shows a non-cancelable prompt, titled and worded from a RedirectModel, that asks the user to
 * install another app. Install calls the Listener's OnRedirect and then dismisses, while cancel
 * calls OnCancel and does not call dismiss() itself. The constructor with a model and a Listener
 * retains the instance across configuration changes.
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
import com.gallavel.anime.widget.config.redirect.RedirectModel;

public class RedirectAppDialog extends DialogFragment {

    private RedirectModel mRedirectModel;
    private Listener mListener;

    public RedirectAppDialog() {
    }

    public RedirectAppDialog(RedirectModel model, Listener listener) {
        // Retained across configuration changes, so a rotation keeps what is passed here.
        setRetainInstance(true);
        this.mRedirectModel = model;
        this.mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cancelability is set while the dialog is being built, before create(), so back presses
        // and outside taps cannot close it.
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.RoundDialogTheme);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate the layout for the dialog
        View view = inflater.inflate(R.layout.dialog_redirect_app, null);
        tvTitle = view.findViewById(R.id.text_title);
        tvMsg = view.findViewById(R.id.text_content);
        // Title and message come straight from the model, which this needs from the two-argument
        // constructor.
        tvTitle.setText(mRedirectModel.getTitle());
        tvMsg.setText(mRedirectModel.getMessage());

        builder.setView(view)
                // Add action buttons
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Unlike the install button, this branch reports the choice without
                        // calling dismiss().
                        mListener.OnCancel();
                    }
                })
                .setPositiveButton(getString(R.string.install), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.OnRedirect();
                        dismiss();
                    }
                });
        return builder.create();
    }

    TextView tvTitle, tvMsg;

    public interface Listener {
        void OnRedirect();

        void OnCancel();
    }
}
