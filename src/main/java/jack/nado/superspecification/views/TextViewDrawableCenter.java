/*
 * Centers the left compound drawable and the text together as one block: gravity is pinned to the
 * left, and onDraw shifts the canvas right by half the unused width before the normal TextView
 * drawing.
 */
package jack.nado.superspecification.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 左边图标和文字一起居中的TextView
 */
public class TextViewDrawableCenter extends TextView {

	public TextViewDrawableCenter(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			float bodyWidth = getPaint().measureText(getText().toString()) + getCompoundDrawablePadding() + left.getBounds().width();
			// Example: a 300 px wide view with no padding and a 100 px drawable-plus-text body
			// shifts by 100 px, leaving 100 px on each side.
			canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth) / 2, 0);
		}
		super.onDraw(canvas);
	}
}
