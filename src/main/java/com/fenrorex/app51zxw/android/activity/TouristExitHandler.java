package com.fenrorex.app51zxw.android.activity;

import com.fenrorex.app51zxw.util.VideoUrlValidator;

/**
 * Result of the tourist player's URL check; holds the activity for the dialog listeners that the
 * failure path builds.
 */
abstract class TouristExitHandler implements VideoUrlValidator.PlaybackCallback {

    final TouristVideoActivity activity;

    TouristExitHandler(TouristVideoActivity activity) {
        this.activity = activity;
    }
}
