/*
 * Reacts to any item picked in the note popup menu by asking the listener's activity to delete
 * that listener's single note id.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.MenuItem;
import android.widget.PopupMenu;

class NoteItemMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final NoteItemLongClickListener listener;

    NoteItemMenuClickListener(NoteItemLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        listener.activity.deleteNotes(listener.noteId);

        return false;
    }
}
