/*
 * Handles a long press on a note row by showing a popup menu built from the delete menu resource,
 * whose item clicks go to a handler given this listener's activity and note id.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.PopupMenu;

import com.fenrorex.app51zxw.R;

class NoteItemLongClickListener implements View.OnLongClickListener {
    final NoteListActivity activity;
    final String noteId;

    NoteItemLongClickListener(NoteListActivity activity, String noteId) {
        this.activity = activity;
        this.noteId = noteId;
    }

    @Override
    public boolean onLongClick(View view) {
        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_delete, popupMenu.getMenu());
        popupMenu.show();

        popupMenu.setOnMenuItemClickListener(new NoteItemMenuClickListener(this));

        // Returning false reports the long press as not consumed.
        return false;
    }
}
