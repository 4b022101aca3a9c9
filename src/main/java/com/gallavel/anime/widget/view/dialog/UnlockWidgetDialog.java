package com.gallavel.anime.widget.view.dialog;

import com.gallavel.anime.widget.R;

/**
 * The unlock dialog of UnlockChargingScreenDialog, with the texts for a widget.
 */
public class UnlockWidgetDialog extends UnlockChargingScreenDialog {

    public UnlockWidgetDialog() {
    }

    public UnlockWidgetDialog(Listener listener) {
        super(listener);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_unlock_widget;
    }
}
