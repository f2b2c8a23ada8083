/*
 * Builds and shows a confirmation dialog whose title is a view inflated from a layout and whose
 * message is the given tip. The positive button passes the type and two positions to
 * notifyConfirmed, which hands them to the hosting context as a ProgressCallback when the type is
 * 1.
 */
package com.fenrorex.app51zxw.data.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.callback.ProgressCallback;

public class DialogHelper {
	private Context context;
	private AlertDialog.Builder dialogBuilder;
	public DialogHelper(Context context){
		this.context = context;
	}

	/*
	 * 提示信息
	 */
	public void showConfirm(String title,String tip,String positive,String negative,final int type,final int groupPosition,final int childPosition){
		
		// Any exception while inflating, building or showing is swallowed, so the caller gets
		// neither a dialog nor an error.
		try{
			View v = LayoutInflater.from(context).inflate(R.layout.view_dialog_title_style, null);
			 dialogBuilder = new AlertDialog.Builder(context);
			 dialogBuilder.setCustomTitle(v);
			 dialogBuilder.setMessage(tip);
	    	 //点击事件中写确认提交方法  
			 dialogBuilder.setPositiveButton(positive, new DialogInterface.OnClickListener() {   
				 public void onClick(DialogInterface dialog, int whichButton) {
				     //调用消息回调
					 notifyConfirmed(type,groupPosition,childPosition);
				 }
			  }); 
			 // The negative button has an empty handler, so pressing it only closes the dialog and
			 // fires no callback.
			 dialogBuilder.setNegativeButton(negative, new DialogInterface.OnClickListener() {   
				 public void onClick(DialogInterface dialog, int whichButton) {
			     } 
			  });  
			 dialogBuilder.create();
			 dialogBuilder.show();
		}catch(Exception ex){
			
		}
		
	}
	//通知回调
	private void notifyConfirmed(int type,int prorgessIndex,int childProgressIndex){
		// Only type 1 reaches onRange, and only then must the context implement ProgressCallback;
		// any other type just closes the dialog.
		if(type == 1){
			((ProgressCallback)context).onRange(prorgessIndex,childProgressIndex);
		}
		
	}

}
