/*
 * Slides the menu canvas vertically as it opens: the offset is the canvas height times one minus
 * the shared menu interpolator's value, shrinking to 0 as that value reaches 1.
 */
package com.myapp.downloader.activity;

import android.graphics.Canvas;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.CanvasTransformer;

final class SlidingMenuTransformer implements CanvasTransformer
{
	final MainActivity activity;
	
	SlidingMenuTransformer(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void transformCanvas(Canvas canvas, float percentOpen)
	{
		canvas.translate(0, canvas.getHeight() * (1 - MainActivity.menuInterpolator.getInterpolation(percentOpen)));
	}
}
