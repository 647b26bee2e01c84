/*
 * Maps rank icon sources found in event HTML to bundled drawables, so Html.fromHtml can show them
 * without fetching anything; any other source yields null, which leaves no image.
 */
package com.myapp.downloader.adapter;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.myapp.downloader.R;

final class EventImageGetter implements Html.ImageGetter {
	final EventAdapter adapter;

	EventImageGetter(EventAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final Drawable getDrawable(String source) {
		int resid;
		// Matching is by substring, so a full path ending in B_small.png picks assessment_b_small.
		if (source.contains("A_small.png"))
			resid = R.drawable.assessment_a_small;
		else if (source.contains("B_small.png"))
			resid = R.drawable.assessment_b_small;
		else if (source.contains("C_small.png"))
			resid = R.drawable.assessment_c_small;
		else if (source.contains("D_small.png"))
			resid = R.drawable.assessment_d_small;
		else if (source.contains("S_small.png"))
			resid = R.drawable.assessment_s_small;
		else if (source.contains("SH_small.png"))
			resid = R.drawable.assessment_sh_small;
		else if (source.contains("X_small.png"))
			resid = R.drawable.assessment_x_small;
		else if (source.contains("XH_small.png"))
			resid =(R.drawable.assessment_xh_small);
		else
			return null;

		Drawable drawable = adapter.context.getResources().getDrawable(resid);
		// Html draws an image at its bounds, so without them the icon would have zero size.
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
		}
		return drawable;
	}

}
