/*
 * Draws a checkbox as a switch: a fixed-size area holding the on or off track drawable and a knob
 * drawable. The knob sits at the right edge when checked and at the left when not. onDraw replaces
 * the base drawing, and nothing is drawn while onMove is true.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.CheckBox;

import com.ralvitor.application.MyApplication;
import com.ralvitor.bpal.R;

public class CheckControler extends CheckBox {

	private Drawable on,off,control;
	private float knobOffset;
	private boolean onMove;//是否在拖动
	private String tag="CheckControler";
    
	@SuppressWarnings("deprecation")
	public CheckControler(Context context,AttributeSet attr) {
    	super(context,attr);
    	
    	Log.i(tag, "--"+attr.getAttributeBooleanValue(null, "checked", true)+"---");
    	// 4 dp in pixels, e.g. 8 px at density 2, by which the knob sits lower than the view top.
    	knobOffset = context.getResources().getDisplayMetrics().density*4;
    	
        on = getResources().getDrawable(R.drawable.checkon);
        // Bounds start at 0,0 with intrinsic size; the position on screen comes from the canvas
        // translations in onDraw.
        on.setBounds(0, 0, on.getIntrinsicWidth(), on.getIntrinsicHeight());
        
        off = getResources().getDrawable(R.drawable.checkoff); 
        off.setBounds(0, 0, off.getIntrinsicWidth(), off.getIntrinsicHeight());
        
        control = getResources().getDrawable(R.drawable.check_control);
        control.setBounds(0, 0, control.getIntrinsicWidth(), control.getIntrinsicHeight());
        
    }
    
    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs; at density 1.5 the view is 115×42 px.
		setMeasuredDimension((int)(77*MyApplication.density), (int)(28*MyApplication.density));
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	
    	if(!onMove){
    		if(isChecked()){//on
    			// Centers the track vertically. The second translate then undoes dy and moves the
    			// knob down by knobOffset.
    			int dy = (getMeasuredHeight()-on.getIntrinsicHeight())/2;
    			canvas.translate(0, dy);
    			on.draw(canvas);
    			canvas.translate(getMeasuredWidth()-control.getIntrinsicWidth(), -dy+knobOffset);
    			control.draw(canvas);
    		}else{//off
    			int dy = (getMeasuredHeight()-off.getIntrinsicHeight())/2;
    			int dx = getMeasuredWidth()-off.getIntrinsicWidth();
    			canvas.translate(dx, dy);
    			off.draw(canvas);
    			// Undoes dx so the knob lands at the left edge, while the track stays
    			// right-aligned.
    			canvas.translate(-dx, -dy+knobOffset);
    			control.draw(canvas);
    		}
    	}
    }
 
}
