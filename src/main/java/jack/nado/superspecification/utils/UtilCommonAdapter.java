package jack.nado.superspecification.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器，子类只需实现convert绑定数据
 */
public abstract class UtilCommonAdapter<T> extends BaseAdapter {
    private Context context;
    private List<T> mDatas;
    private int layoutId;

    public UtilCommonAdapter(Context context, List<T> mDatas, int layoutId) {
        this.context = context;
        this.mDatas = mDatas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UtilViewHolder holder = UtilViewHolder.get(context, convertView, parent, layoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(UtilViewHolder holder, T item);

    /**
     * 更新数据并刷新列表
     */
    public void onDataChange(List<T> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }
}
