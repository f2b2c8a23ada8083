/*
 * Manages one PopupWindow around a view the caller supplies, and showPopup toggles it. If a window
 * exists, the call dismisses it; otherwise it builds a new window and places it according to type.
 * The hosting context must be an Activity that implements ProgressCallback. Each dismissal,
 * whether from code or from a touch outside the window, calls that callback's onIdle.
 */
package com.fenrorex.app51zxw.data.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.callback.ProgressCallback;

import java.util.ArrayList;
import java.util.List;

public class ImagePopup extends PopupWindow {
	private Context context;
	private PopupWindow popup;
	public View contentView;
	private List<Integer> iconIds;
	private ProgressCallback listener;
	public ImagePopup(Context context){
		super(context);
		this.context = context;
		// The cast runs in the constructor, so a context without ProgressCallback fails here with
		// a ClassCastException rather than later, when the popup closes.
		listener = (ProgressCallback)context;
		iconIds = new ArrayList<Integer>();
		iconIds.add(R.drawable.icon1);
		iconIds.add(R.drawable.icon2);
		iconIds.add(R.drawable.icon3);
		iconIds.add(R.drawable.icon4);
		iconIds.add(R.drawable.icon5);
		iconIds.add(R.drawable.icon6);
		iconIds.add(R.drawable.icon7);
		iconIds.add(R.drawable.icon8);
		iconIds.add(R.drawable.icon9);
		iconIds.add(R.drawable.icon10);
		iconIds.add(R.drawable.icon11);
		iconIds.add(R.drawable.icon13);
	}
		//关闭窗口
		public void dismissPopup(){
			// Clearing the reference lets the next showPopup build a fresh window instead of
			// toggling an old one; hidePopup does the same.
			if(popup != null){
				popup.dismiss();
				popup = null;
			}
		}
		public void setDismissListener(){
			// Dereferences popup, so it must run only after createPopup has assigned the new
			// window.
			popup.setOnDismissListener(new PopupWindow.OnDismissListener(){
				@Override
				public void onDismiss() {
					listener.onIdle();
				}
			});
		}
		//显示PopupWindow；已显示时再次调用则关闭
		public void showPopup(View contentView,View parent,int type){
			try{
	    	  //判断是否存在
				if(popup != null) {
					popup.dismiss();
					popup = null;
				} else {
			  //初始化Popup窗口
	    	    createPopup(contentView,type);
				}
	    	    // Type 0 drops the window below parent; types 1 to 3 place it relative to parent's
	    	    // window. Any other type creates the window but leaves it unshown.
	    	    if(popup != null){
	    	         switch (type) {
						case 0:
							popup.showAsDropDown(parent,0,0);
							break;
						case 1:
							popup.showAtLocation(parent, 128, 0,-20);
							break;
						case 2:
							popup.showAtLocation(parent, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
							break;
						case 3:
							popup.showAtLocation(parent, Gravity.TOP|Gravity.RIGHT, 0, 0);
							break;
	    	         }
	    	    }
	        }catch(Exception ex){
				// After a failure the reference is dropped, so the next call creates a new window
				// rather than dismissing a broken one.
				popup = null;
			}
	    }
		private void createPopup(View contentView,int type){
	  	    // Type 3 wraps both dimensions; every other type makes the window as tall as its
	  	    // container allows.
	  	    if(type == 3)
	  	         popup = new PopupWindow(contentView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	  	    else
		  	    popup = new PopupWindow(contentView,LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	    	// The background, together with focusable and outside-touchable, lets a touch outside
	    	// the window or the back key dismiss it, which in turn fires onIdle.
	    	popup.setBackgroundDrawable(new BitmapDrawable());         
	    	popup.setFocusable(true); 
	    	popup.setOutsideTouchable(true);
	    	setDismissListener();                    
	    	int w = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
	    	int h = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
	    	int pW = popup.getWidth();
	    	int pH = popup.getHeight();
		}
		public void hidePopup(){
			if(popup != null){
				popup.dismiss();
				popup = null;
			}
		}
}
