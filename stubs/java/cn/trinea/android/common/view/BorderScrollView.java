package cn.trinea.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Stand-in for trinea's BorderScrollView (no registry serves it), written from its callers: a
 * ScrollView that tells its OnBorderListener when it is scrolled to the top or the bottom edge.
 */
public class BorderScrollView extends ScrollView {

	public interface OnBorderListener {
		void onTop();

		void onBottom();
	}

	private OnBorderListener onBorderListener;

	public BorderScrollView(Context context) {
		super(context);
	}

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BorderScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnBorderListener(OnBorderListener onBorderListener) {
		this.onBorderListener = onBorderListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onBorderListener == null || getChildCount() == 0) {
			return;
		}
		if (t == 0) {
			onBorderListener.onTop();
		} else if (t + getHeight() >= getChildAt(0).getMeasuredHeight() + getPaddingTop() + getPaddingBottom()) {
			onBorderListener.onBottom();
		}
	}
}
