/*
 * Gives thumbnails a press highlight by changing the alpha of the ImageView's current drawable.
 */
package com.myapp.downloader.adapter;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class EventTouchListener implements View.OnTouchListener {
	 final EventAdapter adapter ;

	 EventTouchListener(EventAdapter adapter) {
	   this.adapter = adapter;
	 }

	 // Dims the thumbnail while it is pressed
	 @Override
	 public final boolean onTouch(View view, MotionEvent event) {
	   Drawable drawable = ((ImageView)view).getDrawable();
	   if (drawable != null) {
	     switch (event.getAction()) {
	     case MotionEvent.ACTION_DOWN:
	       // Alpha 100 of 255 is about 40% opacity; moves keep it dimmed until up or cancel
	       // restores full opacity.
	       drawable.setAlpha(100);
	       break;
	     case MotionEvent.ACTION_UP:
	     case MotionEvent.ACTION_CANCEL:
	       drawable.setAlpha(255);
	       break;
	     default:
	       break;
	     }
	   }
	   // Returning false leaves the event unconsumed so the click listener still fires.
	   return false;
	 }
}
