/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which no registry serves. Holds
 * only what this app calls: a ListView whose rows slide left on a horizontal swipe to reveal the
 * row's menu buttons (made by the SwipeMenuCreator), and which reports the tapped button to the
 * OnMenuItemClickListener.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/**
		 * @param position the row's adapter position
		 * @param menu the row's menu
		 * @param index the tapped item's index in the menu
		 * @return false to close the menu after the tap, true to keep it open
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private final int touchSlop;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;

	private float downX;
	private float downY;
	private float startOffset;
	private boolean swiping;
	private SwipeRow touchedRow;
	private SwipeRow openRow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	/**
	 * The adapter is wrapped so that each row carries its menu; getAdapter() returns the wrapper,
	 * whose items are the wrapped adapter's.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		openRow = null;
		super.setAdapter(adapter == null ? null : new SwipeAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (startSwipe(ev)) {
					return true;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (swiping || startSwipe(ev)) {
					touchedRow.setOffset(startOffset + ev.getX() - downX);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					swiping = false;
					// Past half of the menu's width the row stays open, otherwise it closes.
					if (touchedRow.isMostlyOpen()) {
						touchedRow.open();
						openRow = touchedRow;
					} else {
						touchedRow.close();
					}
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void startTouch(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		swiping = false;

		int position = pointToPosition((int) downX, (int) downY);
		View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
		touchedRow = row instanceof SwipeRow ? (SwipeRow) row : null;

		// A touch on another row closes the open one.
		if (openRow != null && openRow != touchedRow) {
			openRow.close();
			openRow = null;
		}
	}

	/**
	 * Starts a swipe once the finger has moved sideways past the touch slop, more than up or down.
	 * The list's own handling of the gesture is cancelled.
	 */
	private boolean startSwipe(MotionEvent ev) {
		if (swiping) {
			return true;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (touchedRow == null || !touchedRow.hasMenu() || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		swiping = true;
		startOffset = touchedRow.getOffset();

		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	private void onItemClick(SwipeRow row, int index) {
		if (!onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index)) {
			row.close();
			if (openRow == row) {
				openRow = null;
			}
		}
	}

	/**
	 * One row: the menu buttons lie at the right, under the adapter's view, which slides left to
	 * show them. The menu is invisible while the row is closed.
	 */
	private class SwipeRow extends FrameLayout {

		private final SwipeMenu menu;
		private final LinearLayout menuView;
		private View content;
		private int position;

		SwipeRow(Context context, View content, SwipeMenu menu) {
			super(context);
			this.menu = menu;

			menuView = new LinearLayout(context);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				final int index = i;
				SwipeMenuItem item = menu.getMenuItems().get(i);
				ImageView itemView = new ImageView(context);
				itemView.setBackground(item.getBackground());
				itemView.setImageDrawable(item.getIcon());
				itemView.setScaleType(ImageView.ScaleType.CENTER);
				itemView.setOnClickListener(v -> onItemClick(this, index));
				menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			menuView.setVisibility(INVISIBLE);
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
					Gravity.RIGHT));

			setContent(content);
		}

		void setContent(View newContent) {
			if (content != null) {
				removeView(content);
			}
			content = newContent;
			// The row keeps the height the adapter's view asked for.
			ViewGroup.LayoutParams params = content.getLayoutParams();
			int height = params != null ? params.height : LayoutParams.WRAP_CONTENT;
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, height));
		}

		boolean hasMenu() {
			return !menu.getMenuItems().isEmpty();
		}

		int menuWidth() {
			int width = 0;
			for (SwipeMenuItem item : menu.getMenuItems()) {
				width += item.getWidth();
			}
			return width;
		}

		float getOffset() {
			return content.getTranslationX();
		}

		/**
		 * Slides the content to x (between minus the menu's width and 0).
		 */
		void setOffset(float x) {
			float offset = Math.max(-menuWidth(), Math.min(0, x));
			content.setTranslationX(offset);
			menuView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
		}

		boolean isMostlyOpen() {
			return -getOffset() > menuWidth() / 2f;
		}

		void open() {
			setOffset(-menuWidth());
		}

		void close() {
			setOffset(0);
		}
	}

	/**
	 * Hands out the wrapped adapter's views inside SwipeRows; everything else is the wrapped
	 * adapter's.
	 */
	private class SwipeAdapter implements ListAdapter {

		private final ListAdapter adapter;

		SwipeAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeRow row;
			if (convertView instanceof SwipeRow) {
				row = (SwipeRow) convertView;
				row.close();
				View content = adapter.getView(position, row.content, parent);
				if (content != row.content) {
					row.setContent(content);
				}
			} else {
				SwipeMenu menu = new SwipeMenu();
				menuCreator.create(menu);
				row = new SwipeRow(getContext(), adapter.getView(position, null, parent), menu);
			}
			row.position = position;
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
