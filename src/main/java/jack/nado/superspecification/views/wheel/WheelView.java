/*
 * Draws a picker wheel whose rows come from a WheelViewAdapter, with the current row in a shaded
 * middle band and vertical drags changing the selection. Every row is drawn by rebinding,
 * measuring and laying out one reused view in getRow, so height measurement, drawing and touch
 * handling all go through it. A drag builds up a partial-row offset, and each time it passes half
 * a row setCurrentItem steps the index and notifies the listeners. Until setViewAdapter is called
 * the view measures zero rows high, draws nothing and ignores touches.
 */
package jack.nado.superspecification.views.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jack.nado.superspecification.views.wheel.adapters.WheelViewAdapter;

/**
 * 滚轮选择控件：上下拖动切换当前条目，当前条目显示在中间一行
 */
public class WheelView extends View {
	private WheelViewAdapter adapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private View rowView;// 复用的条目View
	private float lastY;
	private float offset = 0;// 拖动中未满一行的偏移
	private Paint paintCenter = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paintCenter.setColor(0x22000000);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		// Dropping the reused view makes the next getRow ask the new adapter for a fresh one
		// instead of handing it a view made by the old adapter.
		rowView = null;
		requestLayout();
		invalidate();
	}

	/**
	 * 设置可见条目数量
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Out-of-range indexes and the index already current are ignored, so listeners only hear
		// about real changes.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	/**
	 * 取得第index条的View，已按行宽高排好
	 */
	private View getRow(int index, int width, int height) {
		// A negative index asks for the empty row, which getRowHeight uses to size rows, and the
		// returned view replaces the reused one.
		rowView = index < 0 ? adapter.getEmptyItem(rowView, null) : adapter.getItem(index, rowView, null);
		rowView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				height < 0 ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		rowView.layout(0, 0, rowView.getMeasuredWidth(), rowView.getMeasuredHeight());
		return rowView;
	}

	private int getRowHeight() {
		// Every row is taken to be as tall as the empty row measured with unspecified height; the
		// width is at least 1 because getWidth is 0 before the first layout.
		return adapter == null ? 0 : getRow(-1, Math.max(getWidth(), 1), -1).getMeasuredHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// The wanted height is exactly visibleItems rows, e.g. 5 rows of 40 px ask for 200 px, and
		// resolveSize then limits this to the parent's spec.
		setMeasuredDimension(width, resolveSize(getRowHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		int rowHeight = getRowHeight();
		int top = (getHeight() - rowHeight) / 2;
		canvas.drawRect(0, top, getWidth(), top + rowHeight, paintCenter);
		// One extra row is drawn beyond each edge so rows sliding in during a drag are already
		// painted; with 5 visible items half is 3, covering current-3 to current+3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			canvas.save();
			// Rows below the current one get positive i and are moved down from the centered top,
			// shifted by the live drag offset.
			canvas.translate(0, top + i * rowHeight + offset);
			getRow(index, getWidth(), rowHeight).draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// The parent is told not to intercept so a scrolling container can't take the vertical
			// drag away from the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// 拖过半行就换到相邻条目
			int rowHeight = getRowHeight();
			// Example: with rowHeight 40 a drag of +50 gives offset 50 > 20, so the selection
			// moves one item up and offset drops to 10. At the first or last item the loops stop,
			// and the clamp below then holds the offset within ±20.
			while (offset > rowHeight / 2 && currentItem > 0) {
				offset -= rowHeight;
				setCurrentItem(currentItem - 1);
			}
			while (offset < -rowHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
				offset += rowHeight;
				setCurrentItem(currentItem + 1);
			}
			offset = Math.max(-rowHeight / 2, Math.min(rowHeight / 2, offset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the partial offset is dropped, so the wheel snaps back to the current
			// item with no animation.
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
