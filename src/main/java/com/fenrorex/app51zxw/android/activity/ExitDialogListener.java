/*
 * Dialog click handler that, for any button pressed, sets result code 800 with an empty Intent on
 * the owner's activity and finishes it.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.DialogInterface;
import android.content.Intent;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final TouristExitHandler owner;

    ExitDialogListener(TouristExitHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        owner.activity.setResult(800, intent);
        owner.activity.finish();
    }
}
