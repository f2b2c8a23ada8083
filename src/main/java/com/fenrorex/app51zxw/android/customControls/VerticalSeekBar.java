/*
 * Shows a SeekBar vertically, with 0 at the bottom and max at the top. It swaps width and height
 * when measuring and sizing, and rotates the canvas before the superclass draws. onTouchEvent
 * replaces the stock touch handling and turns a touch's Y into progress through
 * setProgressFromTouch. After setInScrollingContainer(true), a drag starts only once the finger
 * passes the touch slop, so the parent can still scroll. Each progress change is followed by
 * onSizeChanged to refresh the swapped layout.
 */
package com.fenrorex.app51zxw.android.customControls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	/**
	 * Added to the progress only for touches between the paddings, not to the 0 and max results at
	 * the edges.
	 */
	float progressOffset;
	/**
	 * Y of the ACTION_DOWN in a scrolling container; ACTION_MOVE measures distance from it.
	 */
	private float touchStartY;
	private int touchSlop;
	/**
	 * True between startDrag and stopDrag; while set, each ACTION_MOVE updates progress.
	 */
	private boolean dragging;
	private boolean inScrollingContainer = false;

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle){
	    super(context, attrs, defStyle);
	    // Distance in pixels a finger must move inside a scrolling container before ACTION_MOVE
	    // starts a drag.
	    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public VerticalSeekBar(Context context) {
		  super(context);
	}
	
   /**
    * Called once a drag starts so a scrolling parent doesn't take over the rest of the gesture.
    */
   private void requestParentNoIntercept() {
       ViewParent parent = getParent();
       if (parent != null) {
           parent.requestDisallowInterceptTouchEvent(true);
       }
   }
	public boolean isInScrollingContainer() {
	   return inScrollingContainer;
	}
	
	void startDrag() {
		dragging = true;
	}

	void stopDrag() {
		dragging = false;
	}
	
	   @Override
	   protected synchronized void onDraw(Canvas c) {

	           // Drawing coordinate x ends up at height minus x, so the bar the superclass draws
	           // horizontally runs from bottom (start) to top (end).
	           c.rotate(-90);
	           c.translate(-getHeight(), 0);

	           super.onDraw(c);
	   }

	   @Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	   // The specs are passed swapped and the result is swapped back; e.g. a 300x40 result from
	   // the superclass becomes a view 40 wide and 300 high.
	   super.onMeasure(heightMeasureSpec, widthMeasureSpec);
	   setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	   }

	   @Override
	   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	   // Swapped sizes let the superclass lay out track and thumb along the height, matching the
	   // rotated canvas.
	   super.onSizeChanged(h, w, oldh, oldw);
	   }

	   @Override 
	   public boolean onTouchEvent(MotionEvent event) {
	   if (!isEnabled()) {
	           return false;
	       }

	   switch (event.getAction()) {

	           case MotionEvent.ACTION_DOWN:
	        	   // In a scrolling container the down only records Y; otherwise the drag starts
	        	   // at once at the touched position.
	        	   if(isInScrollingContainer()) {
	                  touchStartY = event.getY();
	               } else {
	                   setPressed(true);
	                   invalidate();
	                   startDrag();
	                   setProgressFromTouch(event);
	                   requestParentNoIntercept();
	                   // Re-running the swapped size handling after a progress change refreshes
	                   // the superclass layout for the new value.
	                   onSizeChanged(getWidth(), getHeight(), 0, 0);
	               }
	             break;
	           case MotionEvent.ACTION_MOVE:
	               
			   if (dragging) {
			       setProgressFromTouch(event);
			   } else if (Math.abs(event.getY() - touchStartY) > touchSlop){
				   setPressed(true);
				   invalidate();
				   startDrag();
				   setProgressFromTouch(event);
				   requestParentNoIntercept();
			   }
			   onSizeChanged(getWidth(), getHeight(), 0, 0);
	           break; 

	           case MotionEvent.ACTION_UP:
	           if (dragging) {
			       setProgressFromTouch(event);
			       stopDrag();
			       setPressed(false);
			   } else {
				   startDrag();
		           setProgressFromTouch(event);
		           stopDrag();
			   }

			   onSizeChanged(getWidth(), getHeight(), 0, 0);
			   invalidate();      
	           break;
	       }
	       return true; 
	   }


		public void setInScrollingContainer(boolean inScrollingContainer) {
		   this.inScrollingContainer = inScrollingContainer;
		}
		
	   @Override
	synchronized public void setProgress(int progress) {
	   super.setProgress(progress);
	           onSizeChanged(getWidth(), getHeight(), 0, 0);
	   }
	   
	   /** Maps the touch position to progress: bottom is 0, top is max **/
	   private void setProgressFromTouch(MotionEvent event) {
	   final int height = getHeight();
	   final int available = height - getPaddingTop() - getPaddingBottom();    
	   int Y = (int)event.getY();
	   float offset = 0;
	   float progress = 0;
	   // E.g. height 200 with paddings of 10 gives available 180; Y=100 gives (180-100+10)/180 =
	   // 0.5, so max 100 yields 50 plus progressOffset; Y=195 gives 0 and Y=5 gives 100.
	   if (Y > height - getPaddingBottom()) {
	           progress = 0f;
	       }
	       else if (Y < getPaddingTop()) {
	           progress = 1f;
	       }
	       else {
	           offset = progressOffset;
	           progress = (float)(available - Y + getPaddingTop()) / available;
	       }
	       setProgress((int)(offset + progress * getMax()));
	   }
	}
