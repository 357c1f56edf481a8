/*
 * Draws the 27 labels of b in equal-height slots between the paddings, and turns a touch's height
 * into a slot index. The field choose is shared state: dispatchTouchEvent sets it and calls
 * invalidate, and onDraw paints that slot in the highlight colour.
 */
package com.Valvifen.Siren.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z (and "#") index strip beside the brand list. Touching or sliding over it reports the
 * letter under the finger to the listener, shows that letter in the text view given to
 * setTextView, and highlights it; lifting the finger hides the text view again.
 */
public class SideBar extends View {

	private static final String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	/**
	 * Index into b of the letter under the finger, or -1 when none is touched.
	 */
	private int choose = -1;

	private final Paint paint = new Paint();

	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int width = getWidth();
		if (height <= 0) {
			return;
		}
		float singleHeight = (float) height / b.length;
		float density = getResources().getDisplayMetrics().density;

		for (int i = 0; i < b.length; i++) {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			// Text is 80% of a slot but never above 12dp, so a tall strip keeps small letters.
			paint.setTextSize(Math.min(singleHeight * 0.8f, 12 * density));
			paint.setColor(i == choose ? Color.parseColor("#9164a6") : Color.parseColor("#646464"));
			float xPos = width / 2f - paint.measureText(b[i]) / 2f;
			// ascent is negative, so subtracting half of (ascent + descent) centres the glyphs
			// vertically in their slot.
			float yPos = getPaddingTop() + singleHeight * i + singleHeight / 2f
					- (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(b[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY() - getPaddingTop();
		final int oldChoose = choose;
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: 540 px of height and 27 labels, a touch at y = 45 gives (int) (45 / 540 * 27) =
		// 2, so "C".
		final int c = height > 0 ? (int) (y / height * b.length) : -1;

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundColor(Color.parseColor("#22000000"));
			// The listener and text view hear only of a change of letter; a finger below the last
			// slot gives c of 27 or more and changes nothing.
			if (oldChoose != c && c >= 0 && c < b.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(b[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Returning true keeps the whole gesture here, so move and up events keep arriving.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
