package com.fenrorex.app51zxw.android.activity;

import android.content.DialogInterface;

/**
 * "Stay in tourist mode": closes the dialog and leaves the activity as it is.
 */
class DismissClickListener implements DialogInterface.OnClickListener {

    DismissClickListener(TouristExitHandler owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
