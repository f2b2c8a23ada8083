/*
 * Abstract TabActivity base whose onCreate only passes the call to the superclass and adds
 * nothing.
 */
package com.fenrorex.app51zxw.android.activity;

import android.app.TabActivity;
import android.os.Bundle;

public abstract class BaseTabActivity extends TabActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
