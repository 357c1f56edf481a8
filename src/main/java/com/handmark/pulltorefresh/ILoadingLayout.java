/*
 * Declares the setters a loading layout exposes for its drawable, its pull, refreshing and
 * last-updated labels, and its text typeface.
 */
package com.handmark.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	
	public void setLoadingDrawable(Drawable d);

	public void setPullLabel(CharSequence s);
	public void setRefreshingLabel(CharSequence s);
	public void setLastUpdatedLabel(CharSequence s);

        void setTextTypeface(Typeface tf);
}
