/*
 * Horizontal scroller that shows or hides two arrow views, given through setArrow, according to
 * how far its content can still scroll each way; clicking an arrow scrolls toward that side. The
 * visibility is rechecked on invalidate, on layout and on every scroll change.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class MyHScrollView extends HorizontalScrollView{
	
	private View lArrow,rArrow;
	
	public MyHScrollView(Context context) {
		this(context, null);
	}

	public MyHScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void invalidate() {
		super.invalidate();
		arrowControl(-getScrollX(), -getScrollY());
	}

	/**
	 * Newer Android no longer calls invalidate() after a layout or a scroll, so these recheck too.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		arrowControl(-getScrollX(), -getScrollY());
	}

	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		arrowControl(-getScrollX(), -getScrollY());
	}
	
	public void setArrow(View left,View right) {
		lArrow = left;
		rArrow = right;
		// Uses the same arrowScroll that HorizontalScrollView runs for the arrow keys.
		left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				arrowScroll(View.FOCUS_LEFT);	
			}
		});
		
		
		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				arrowScroll(View.FOCUS_RIGHT);
			}
		});
	}

	private void arrowControl(final int scrollX, final int scrollY) {
		// Nothing happens until setArrow has supplied both views.
		if(lArrow==null||rArrow==null)
			return;
		
		if(getWidth() >= computeHorizontalScrollRange()){//无侧滑
			lArrow.setVisibility(View.INVISIBLE);
			rArrow.setVisibility(View.INVISIBLE);
		} else if(computeHorizontalScrollOffset()<=((ViewGroup)getChildAt(0)).getChildAt(0).getWidth()/2){//已经滑到了最左侧
			lArrow.setVisibility(View.INVISIBLE);
			rArrow.setVisibility(View.VISIBLE);
		} else if(computeHorizontalScrollOffset() + getWidth() >= computeHorizontalScrollRange()-((ViewGroup)getChildAt(0)).getChildAt(0).getWidth()/2){//已经滑到了最右侧
			lArrow.setVisibility(View.VISIBLE);
			rArrow.setVisibility(View.INVISIBLE);
		} else {//中间的某个位置
			lArrow.setVisibility(View.VISIBLE);
			rArrow.setVisibility(View.VISIBLE);
		}
		
		
	}
	
}
