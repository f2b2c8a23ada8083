// Stand-in for the kareluo PopupMenuView library (me.kareluo.ui, not served by Maven Central): the
// callers only hold it as a PopupWindow and dismiss it.
package me.kareluo.ui;

import android.content.Context;
import android.widget.PopupWindow;

public class PopupMenuView extends PopupWindow {

    public PopupMenuView(Context context) {
        super(context);
    }
}
