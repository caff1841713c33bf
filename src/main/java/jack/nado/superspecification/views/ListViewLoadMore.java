package jack.nado.superspecification.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import jack.nado.superspecification.R;
import jack.nado.superspecification.interfaces.LoadMore;

/**
 * 滑动到底部时加载更多的ListView
 */
public class ListViewLoadMore extends ListView implements AbsListView.OnScrollListener {
	private View llLoadMore;
	private LoadMore loadMore;
	private boolean isLoading = false;

	public ListViewLoadMore(Context context, AttributeSet attrs) {
		super(context, attrs);
		View footer = LayoutInflater.from(context).inflate(R.layout.view_load_more, null);
		llLoadMore = footer.findViewById(R.id.ll_view_load_more);
		llLoadMore.setVisibility(View.GONE);
		// 底部不可点击，点击不会传到条目点击事件
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setLoadMore(LoadMore loadMore) {
		this.loadMore = loadMore;
	}

	/**
	 * 加载完成，隐藏底部
	 */
	public void loadmoreComplete() {
		isLoading = false;
		llLoadMore.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滑动时已到最后一条，开始加载
		if (scrollState == SCROLL_STATE_IDLE && !isLoading && loadMore != null && getLastVisiblePosition() == getCount() - 1) {
			isLoading = true;
			llLoadMore.setVisibility(View.VISIBLE);
			loadMore.loadmore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
