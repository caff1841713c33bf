/*
 * Supplies image cells to a grid from a list of image paths, with a square cell size the caller
 * can set. setData swaps the list and setItemSize changes the cell size; both notify the grid so
 * it redraws. getView reuses cells through a ViewHolder tag. It loads every entry except the last
 * as a scaled bitmap and sets the last one straight from its URI.
 */
package jack.nado.superspecification.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import jack.nado.superspecification.R;
import jack.nado.superspecification.utils.UtilBitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 名称：AdapterImageGridSingle 
 * 描述：单个GridView的Adapter
 * Adapter for one grid of images. Each entry of listImageUrl is one cell.
 */
public class AdapterImageGridSingle extends BaseAdapter
{

    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    private Context context;
    private RequestQueue queue;
    private List<String> listImageUrl = new ArrayList<>();
    private AbsListView.LayoutParams mItemLayoutParams;
    private int itemSize ;

    public AdapterImageGridSingle(Context context)
    {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * A non-empty list is kept by reference, not copied, so later changes by the caller show up
     * here. A null or empty list instead clears the list held now, which may be one a caller
     * passed in earlier.
     */
    public void setData(List<String> listImageUrl)
    {
        if(listImageUrl !=null && listImageUrl.size() > 0){
            this.listImageUrl = listImageUrl ;
        }else{
            this.listImageUrl.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 设置Item高度
     * 
     * @param columnWidth
     */
    public void setItemSize(int columnWidth)
    {
        // The layout params are rebuilt only when the width changes, so repeated calls with the
        // same value cause no redraw. Until this is first called, cells fill their parent in both
        // directions.
        if (itemSize != columnWidth)
        {
            itemSize = columnWidth;
            mItemLayoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        return listImageUrl.size();
    }

    @Override
    public String getItem(int i)
    {
           return listImageUrl.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        String imageUrl = listImageUrl.get(i);

        final ViewHolder holder;
        if (view == null)
        {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.view_item_image, null);
            holder.imageView = (ImageView)view.findViewById(R.id.iv_view_item_image);
            view.setTag(holder);
        } else
        {
            holder = (ViewHolder) view.getTag();
        }
        // Example: with three entries, positions 0 and 1 go through UtilBitmap.getBitmapAfterScale
        // and position 2 is set with setImageURI.
        if(i != (listImageUrl.size()-1))
        {
            Bitmap bitmap = UtilBitmap.getBitmapAfterScale(imageUrl);
            holder.imageView.setImageBitmap(bitmap);
        }else{
            holder.imageView.setImageURI(Uri.parse(imageUrl));
        }
        view.setLayoutParams(mItemLayoutParams);
        return view;
    }

    class ViewHolder {
        public ImageView imageView;
    }

}
