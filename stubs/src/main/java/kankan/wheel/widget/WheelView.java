// Stand-in for the kankan android-wheel WheelView (not the real library): a vertical picker that
// draws its adapter's items with the current one in the middle band. Dragging moves the items and,
// on release, the item nearest the middle becomes current; a tap on an item above or below the
// middle makes that item current. Each change made by touch tells the OnWheelScrollListeners that
// scrolling started and then finished. setCurrentItem, called by code, tells no listener.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;

	private ArrayWheelAdapter<?> mAdapter;
	private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
	private int mCurrentItem = 0;
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final int mItemHeight;
	private final int mTouchSlop;
	private final Paint mItemPaint;
	private final Paint mCurrentPaint;
	private final Paint mBandPaint;

	private float mDownY;
	private float mLastY;
	/** How far, in pixels, the items are dragged down from their place at rest. */
	private float mScrollOffset;
	private boolean mScrolling;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
				getResources().getDisplayMetrics());
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		mItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mItemPaint.setTextAlign(Paint.Align.CENTER);
		mItemPaint.setTextSize(textSize);
		mItemPaint.setColor(0xFF999999);
		mCurrentPaint = new Paint(mItemPaint);
		mCurrentPaint.setColor(0xFF333333);
		mBandPaint = new Paint();
		mBandPaint.setColor(0x22000000);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		mAdapter = adapter;
		mScrollOffset = 0;
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount()) {
			return;
		}
		mCurrentItem = index;
		mScrollOffset = 0;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mBandPaint);
		if (mAdapter == null) {
			return;
		}
		int nearest = nearestItem();
		float textOffset = (mItemPaint.descent() + mItemPaint.ascent()) / 2f;
		for (int i = 0; i < mAdapter.getItemsCount(); i++) {
			float y = centerY + (i - mCurrentItem) * mItemHeight + mScrollOffset;
			if (y < -mItemHeight || y > getHeight() + mItemHeight) {
				continue;
			}
			canvas.drawText(mAdapter.getItemText(i).toString(), getWidth() / 2f, y - textOffset,
					i == nearest ? mCurrentPaint : mItemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mAdapter == null || mAdapter.getItemsCount() == 0) {
			return false;
		}
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			mLastY = y;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mScrolling && Math.abs(y - mDownY) > mTouchSlop) {
				mScrolling = true;
				notifyScrollingStarted();
			}
			if (mScrolling) {
				int count = mAdapter.getItemsCount();
				mScrollOffset += y - mLastY;
				mScrollOffset = Math.max((mCurrentItem - (count - 1)) * mItemHeight,
						Math.min(mCurrentItem * mItemHeight, mScrollOffset));
				invalidate();
			}
			mLastY = y;
			return true;
		case MotionEvent.ACTION_UP:
			if (mScrolling) {
				finishScrolling(nearestItem());
			} else {
				int tapped = mCurrentItem + Math.round((y - getHeight() / 2f) / mItemHeight);
				if (tapped != mCurrentItem && tapped >= 0 && tapped < mAdapter.getItemsCount()) {
					notifyScrollingStarted();
					finishScrolling(tapped);
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mScrolling) {
				finishScrolling(nearestItem());
			}
			return true;
		default:
			return true;
		}
	}

	/** The item that is (or, while dragging, would become) current: the one nearest the middle. */
	private int nearestItem() {
		int item = Math.round(mCurrentItem - mScrollOffset / mItemHeight);
		return Math.max(0, Math.min(mAdapter.getItemsCount() - 1, item));
	}

	private void finishScrolling(int item) {
		mCurrentItem = item;
		mScrollOffset = 0;
		mScrolling = false;
		invalidate();
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
			listener.onScrollingFinished(this);
		}
	}

	private void notifyScrollingStarted() {
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
			listener.onScrollingStarted(this);
		}
	}
}
