/*
 * Completion callback that ends the app: the constructor builds a SqliteStore, and onComplete
 * requests garbage collection, then exits with status 1.
 */
package com.fenrorex.app51zxw.android.download;

import android.content.Context;

import com.fenrorex.app51zxw.callback.VoidCallback;
import com.fenrorex.app51zxw.database.SqliteStore;

public class ProcessExitHandler implements VoidCallback{
	private Context context;
	public ProcessExitHandler(Context c){
		this.context = c;
		new SqliteStore(context);
	}
	@Override
	public void onComplete() {
		System.gc();
		System.exit(1);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
