package com.gallavel.anime.widget.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.gallavel.anime.widget.R;

/**
 * Offers the two ways to unlock: coins or premium. Each choice goes to Listener and closes the
 * dialog.
 */
public class UnlockChargingScreenDialog extends DialogFragment {

    private Listener mListener;

    public UnlockChargingScreenDialog() {
    }

    public UnlockChargingScreenDialog(Listener listener) {
        // Retained across configuration changes, so a rotation keeps what is passed here.
        setRetainInstance(true);
        this.mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.RoundDialogTheme);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate the layout for the dialog
        View view = inflater.inflate(getLayout(), null);
        view.findViewById(R.id.btn_unlock_by_coin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.OnUnlockByCoin();
                dismiss();
            }
        });
        view.findViewById(R.id.btn_premium_plan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.OnPremium();
                dismiss();
            }
        });
        builder.setView(view);
        return builder.create();
    }

    /**
     * The layout with the texts for a wallpaper; UnlockWidgetDialog gives the one for a widget.
     */
    protected int getLayout() {
        return R.layout.dialog_unlock_charging_screen;
    }

    public interface Listener {
        void OnPremium();

        void OnUnlockByCoin();
    }
}
