package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the multi-column ("Pinterest-like") lists: a ViewGroup whose children come from an
 * Adapter, with an item click listener of its own type.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ViewGroup {

	/**
	 * Called when an item (not a header or footer) is tapped. position is the adapter position,
	 * so it indexes the adapter's data directly.
	 */
	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mOnItemClickListener;

	public PLA_AdapterView(Context context) {
		super(context);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Reports a tap on the item view at the given adapter position. Returns false when no
	 * listener is set.
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			mOnItemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		return false;
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);
}
