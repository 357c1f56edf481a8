/*
 * A red circular badge drawn over another view through BadgeView, showing a count. Both
 * constructors apply the same styling and differ only in the dp margins they pass. setCartCount
 * hides the badge for zero or negative values and shows "N" for values above 999.
 */
package com.Valvifen.Siren.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;

public class CartCountView extends BadgeView {

	/**
	 * Holds the raw number last passed in, even when the display shows "N" or the badge is hidden.
	 */
	private int cartCount = 0;

	public CartCountView(Context context, View view, int number) {
		super(context, view);

		setBadgePosition(2);
		setBadgeMargin(0, CommUtils.dp2px(context, 3));
		setTextSize(11);

		setMinWidth(CommUtils.dp2px(context, 16));
		setMinHeight(CommUtils.dp2px(context, 16));

		setBackgroundResource(R.drawable.red_circle);
		setGravity(Gravity.CENTER);

		setCartCount(number);
	}

	public CartCountView(Context context, View view, int number, int xMargin,
						 int yMargin) {
		super(context, view);

		setBadgePosition(2);
		setBadgeMargin(CommUtils.dp2px(context, xMargin),
				CommUtils.dp2px(context, yMargin));
		setTextSize(11);

		setMinWidth(CommUtils.dp2px(context, 16));
		setMinHeight(CommUtils.dp2px(context, 16));

		setBackgroundResource(R.drawable.red_circle);
		setGravity(Gravity.CENTER);

		setCartCount(number);
	}

	public void setCartCount(int number) {
		cartCount = number;

		if (cartCount <= 0) {
			hide();
		} else {
			// For example, 1000 is displayed as "N" while getCartCount still returns 1000; 999 is
			// displayed as "999".
			if (cartCount > 999) {
				setText("N");
				show();
			} else{
				setText(String.valueOf(cartCount));
				show();
			}
		}
	}

	public int getCartCount() {
		return cartCount;
	}
}
