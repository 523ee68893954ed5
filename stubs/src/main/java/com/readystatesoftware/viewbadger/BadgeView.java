/*
 * Stand-in for the BadgeView library (com.readystatesoftware.viewbadger), which no registry
 * serves. Holds only the members this app calls: a small count label drawn over a target view.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A TextView shown over a corner of its target. The target is moved into a FrameLayout that takes
 * its place (same index and layout params) in its parent, with the badge laid over it. The badge
 * starts hidden.
 */
public class BadgeView extends TextView {

	// Positions as setBadgePosition takes them (the app only asks for bottom right).
	private static final int POSITION_TOP_RIGHT = 2;
	private static final int POSITION_BOTTOM_RIGHT = 4;

	private int badgePosition = POSITION_TOP_RIGHT;
	private int horizontalBadgeMargin;
	private int verticalBadgeMargin;

	public BadgeView(Context context, View target) {
		super(context);

		horizontalBadgeMargin = dipToPixels(5);
		verticalBadgeMargin = horizontalBadgeMargin;

		int r = dipToPixels(8);
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(
				new float[]{r, r, r, r, r, r, r, r}, null, null));
		background.getPaint().setColor(Color.parseColor("#CCFF0000"));
		setBackground(background);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setPadding(dipToPixels(5), 0, dipToPixels(5), 0);
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);

		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		parent.removeView(target);

		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, targetParams);
		container.addView(target, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		container.addView(this);
		applyLayoutParams();
	}

	public void setBadgePosition(int layoutPosition) {
		this.badgePosition = layoutPosition;
		applyLayoutParams();
	}

	public int getHorizontalBadgeMargin() {
		return horizontalBadgeMargin;
	}

	public int getVerticalBadgeMargin() {
		return verticalBadgeMargin;
	}

	/**
	 * Margins in pixels from the target's sides at the badge's corner.
	 */
	public void setBadgeMargin(int horizontal, int vertical) {
		this.horizontalBadgeMargin = horizontal;
		this.verticalBadgeMargin = vertical;
		applyLayoutParams();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void toggle() {
		if (getVisibility() == View.VISIBLE) {
			hide();
		} else {
			show();
		}
	}

	private void applyLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		switch (badgePosition) {
			case POSITION_BOTTOM_RIGHT:
				lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				lp.setMargins(0, 0, horizontalBadgeMargin, verticalBadgeMargin);
				break;
			default:
				lp.gravity = Gravity.RIGHT | Gravity.TOP;
				lp.setMargins(0, verticalBadgeMargin, horizontalBadgeMargin, 0);
				break;
		}
		setLayoutParams(lp);
	}

	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
