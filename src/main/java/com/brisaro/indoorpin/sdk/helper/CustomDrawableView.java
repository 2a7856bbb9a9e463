/*
 * Draws a small light-blue oval, built as an 8x8 GradientDrawable, at the given x and y within
 * this view. The constructor fixes the drawable's bounds, and onDraw only paints that drawable.
 */
package com.brisaro.indoorpin.sdk.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class CustomDrawableView extends View {
     private Drawable drawable;
     private Paint paint;
     private GradientDrawable d = new GradientDrawable();
     private int x1,y1;
     private String myText;
    
     private Context context;
     public CustomDrawableView (Context context,Drawable mydrawable,int x,int y,String text) {
          super (context);
          d.setShape(GradientDrawable.OVAL);
          d.setStroke(0,Color.BLUE);
          d.setColor(Color.parseColor("#a9c8dd"));
          d.setSize(8,8);
          myText = text;
          x1 = x;
          y1 = y;
          paint = new Paint();
          this.context = context;
          drawable = d;
          // Bounds run from (x, y) to x and y plus the drawable's minimum size, which setSize
          // makes 8, so x 20 and y 30 give bounds (20, 30, 28, 38).
          drawable.setBounds (x,y,drawable.getMinimumWidth()+x,drawable.getMinimumHeight()+y);
     }
     
   
	@Override
    protected void onDraw (Canvas canvas) {
          
          // Only the oval is drawn, and it stays at the bounds set in the constructor.
          drawable.draw (canvas);
         
     }
}
