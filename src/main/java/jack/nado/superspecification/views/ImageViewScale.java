package jack.nado.superspecification.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 按宽度和高宽比显示的网络图片
 */
public class ImageViewScale extends NetworkImageView {
	private int width;
	private double scale;

	public ImageViewScale(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * @param scale 高度与宽度之比
	 */
	public void setScale(double scale) {
		this.scale = scale;
	}

	/**
	 * 按宽度和比例设置大小
	 */
	public void init() {
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = width;
		params.height = (int) (width * scale);
		setLayoutParams(params);
	}
}
