package com.fenrorex.app51zxw.ui.adapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * Common base of the ListView adapters. Subclasses set one of the inflater fields in their
 * constructor and implement getCount, getItem, getItemId and getView.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    protected LayoutInflater inflater;
    protected LayoutInflater layoutInflater;
}
