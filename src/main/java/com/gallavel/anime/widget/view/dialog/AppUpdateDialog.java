/*
 * Presents an app update prompt whose title and message come from an UpdateModel, with an
 * ask-again checkbox and cancel and update-now buttons. Both buttons save the checkbox state into
 * the PREF_UPDATE_APP_NOTI preference before closing, and only update-now also calls the Listener.
 * Both constructors retain the instance, and onDestroyView clears the dismiss message so a
 * configuration change does not close the dialog.
 */
package com.gallavel.anime.widget.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.config.update.UpdateModel;
import com.gallavel.anime.widget.util.Constants;
import com.gallavel.anime.widget.util.LogDebug;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;

public class AppUpdateDialog extends DialogFragment {

    private final String TAG = getClass().getSimpleName();

    private UpdateModel mUpdateModel;
    private Listener mListener;

    public AppUpdateDialog() {
        setRetainInstance(true);
    }

    public AppUpdateDialog(UpdateModel model, Listener listener) {
        // Retained across configuration changes, so a rotation keeps what is passed here.
        setRetainInstance(true);
        // Calls toString() on the model, so this constructor needs a non-null model.
        LogDebug.i(TAG, "updatemodel: " + model.toString());
        this.mUpdateModel = model;
        this.mListener = listener;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Clearing the dismiss message keeps the retained fragment from being told it was
        // dismissed when only its view is torn down.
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
        // Inflate the layout for the dialog
        View view = inflater.inflate(R.layout.dialog_update_app, null);
        final CheckBox ckb = view.findViewById(R.id.ckb_ask_again);
        tvTitle = view.findViewById(R.id.text_title);
        tvMsg = view.findViewById(R.id.text_content);
        // If reading the model's text throws, the catch returns a dialog built without the
        // inflated view or any buttons.
        try {
            tvTitle.setText(mUpdateModel.getTitle());
            tvMsg.setText(mUpdateModel.getMessage());
        } catch (Exception ex) {
            return builder.create();
        }

        builder.setView(view)
                // Add action buttons
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The preference stores the inverse of the checkbox: ticking it saves
                        // false, and leaving it unticked saves true.
                        SharedPreferenceUtil.getInstance().putBoolean(Constants.PREF_UPDATE_APP_NOTI, !ckb.isChecked());
                        dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.update_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferenceUtil.getInstance().putBoolean(Constants.PREF_UPDATE_APP_NOTI, !ckb.isChecked());
                        // The preference is written first, then the listener runs, then the
                        // fragment dismisses.
                        mListener.OnUpdateNow();
                        dismiss();
                    }
                });
        return builder.create();
    }

    TextView tvTitle, tvMsg;

    public interface Listener {
        void OnUpdateNow();
    }
}
