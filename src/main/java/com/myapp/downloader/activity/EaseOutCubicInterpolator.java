/*
 * Eases animations out on a cubic curve, f(i) = 1 + (i - 1)^3, so f(0) = 0, f(0.5) = 0.875 and
 * f(1) = 1.
 */
package com.myapp.downloader.activity;

import android.view.animation.Interpolator;

final class EaseOutCubicInterpolator implements Interpolator
{
	@Override
	public final float getInterpolation(float i)
	{
		return 1.0f + (i - 1.0f) * (i - 1.0f) * (i - 1.0f);
	}
}
