/*
 * Queries MediaStore for every image, newest first, and groups the images by parent directory. The
 * grid shows the current folder, with an optional camera cell at position 0. Intent extras set
 * whether the camera cell appears, the pick limit (default 9) and the mode (0 single, 1 multi,
 * default 1). Chosen file paths collect in listSelected, which submit returns under
 * "select_result" with RESULT_OK. Switching folders repoints listImage, which the grid adapter
 * reads on every bind. A camera shot first inserts an empty MediaStore row. On success its file
 * path is read back; on cancel the row is deleted.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import jack.nado.superspecification.R;
import jack.nado.superspecification.entities.EntityFolder;
import jack.nado.superspecification.entities.EntityImage;
import jack.nado.superspecification.utils.UtilCommonAdapter;
import jack.nado.superspecification.utils.UtilViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片页面：按相册浏览手机中的图片，可单选、多选或拍照
 */
public class ActivitySelectPicture extends Activity {

    /**
     * Request code matched in onActivityResult to recognise the camera's reply.
     */
    private static final int to_camera = 1001;

    private ImageView ivBack;
    private TextView tvSubmit;
    private GridView gridView;
    private View footer;
    private TextView tvCategory;
    private ListPopupWindow popupFolder;

    private boolean showCamera;
    private int maxCount;
    private int mode;   //0 单选，1 多选
    /**
     * Set just before the camera is launched; onActivityResult reads it to find or delete the
     * inserted row.
     */
    private Uri cameraUri;

    /**
     * Index 0 is always the "all images" folder built first in getImages; directory folders follow
     * in order of first appearance.
     */
    private List<EntityFolder> listFolder = new ArrayList<>();
    /**
     * The list currently shown in the grid. The folder popup replaces it by reference, so the
     * adapter reads whichever folder's list is assigned here.
     */
    private List<EntityImage> listImage = new ArrayList<>();
    /**
     * Holds file paths in pick order. It is handed to the result intent as is, and because it
     * stores paths, picks survive folder switches.
     */
    private ArrayList<String> listSelected = new ArrayList<>();
    /**
     * Used only to draw the indicator next to the current folder in the popup.
     */
    private int folderIndex = 0;
    private AdapterImage adapter;
    private UtilCommonAdapter<EntityFolder> adapterFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_picture);
        initViews();
        initDatas();
        initEvents();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == to_camera && resultCode == RESULT_OK) {
            // Reads the DATA column of the row inserted before launch to get the file path the
            // camera wrote.
            Cursor cursor = getContentResolver().query(cameraUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            cursor.moveToFirst();
            listSelected.add(cursor.getString(0));
            cursor.close();
            // The shot is appended to any earlier picks and the result is returned at once, in
            // either mode.
            submit();
        } else if (requestCode == to_camera) {
            // On cancel or failure the empty placeholder row is removed, so no blank entry stays
            // in the media store.
            getContentResolver().delete(cameraUri, null, null);
        }
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_activity_choose_picture_back);
        tvSubmit = (TextView) findViewById(R.id.tv_activity_choose_picture_submit);
        gridView = (GridView) findViewById(R.id.grid);
        footer = findViewById(R.id.footer);
        tvCategory = (TextView) findViewById(R.id.category_btn);
    }

    private void initDatas() {
        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra("show_camera", false);
        maxCount = intent.getIntExtra("max_select_count", 9);
        mode = intent.getIntExtra("select_count_mode", 1);
        tvSubmit.setText("完成(0/" + maxCount + ")");
        // Fills listImage and listFolder before the grid adapter and the folder adapter are
        // attached.
        getImages();
        adapter = new AdapterImage();
        gridView.setAdapter(adapter);

        adapterFolder = new UtilCommonAdapter<EntityFolder>(this, listFolder, R.layout.list_item_folder) {
            @Override
            public void convert(UtilViewHolder holder, EntityFolder folder) {
                holder.setText(R.id.name, folder.name);
                holder.setText(R.id.size, folder.images.size() + "张");
                // Cover is null only for the "all" folder when no images were found, so that row
                // shows no thumbnail.
                if (folder.cover != null) {
                    ((ImageView) holder.getView(R.id.cover)).setImageBitmap(getThumbnail(folder.cover.path));
                }
                holder.getView(R.id.indicator).setVisibility(holder.getPosition() == folderIndex ? View.VISIBLE : View.INVISIBLE);
            }
        };
        popupFolder = new ListPopupWindow(this);
        popupFolder.setAdapter(adapterFolder);
        // Anchored to the footer bar; modal means touches outside dismiss it instead of reaching
        // the grid.
        popupFolder.setAnchorView(footer);
        popupFolder.setModal(true);
    }

    private void initEvents() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listSelected.size() == 0) {
                    Toast.makeText(ActivitySelectPicture.this, "请选择图片！", Toast.LENGTH_SHORT).show();
                } else {
                    submit();
                }
            }
        });
        tvCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshed before showing so the indicator follows the current folderIndex.
                adapterFolder.notifyDataSetChanged();
                popupFolder.show();
            }
        });
        //切换相册
        popupFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                folderIndex = position;
                // getCount and getItem read this field on each call, so reassigning it and
                // notifying is enough to switch the grid.
                listImage = listFolder.get(position).images;
                tvCategory.setText(listFolder.get(position).name);
                adapter.notifyDataSetChanged();
                popupFolder.dismiss();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The camera cell exists only when showCamera is set, and then it is always
                // position 0.
                if (showCamera && position == 0) {
                    //拍照，照片保存到系统相册
                    cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    // The empty row inserted on the line before supplies a content URI. Passed as
                    // EXTRA_OUTPUT, it makes the camera write the full-size picture there.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    startActivityForResult(intent, to_camera);
                    return;
                }
                // getItem shifts the position by one when the camera cell is present; position 0
                // was handled above.
                String path = adapter.getItem(position).path;
                // Single mode adds the tapped path and returns immediately; the label and grid
                // updates below still run while the activity finishes.
                if (mode == 0) {
                    listSelected.add(path);
                    submit();
                } else if (listSelected.contains(path)) {
                    listSelected.remove(path);
                } else if (listSelected.size() >= maxCount) {
                    Toast.makeText(ActivitySelectPicture.this, "最多选择" + maxCount + "张图片！", Toast.LENGTH_SHORT).show();
                } else {
                    listSelected.add(path);
                }
                // The label becomes "完成(n/max)", and the grid is redrawn so masks and checkmarks
                // follow listSelected.
                tvSubmit.setText("完成(" + listSelected.size() + "/" + maxCount + ")");
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 读取手机中的图片，按所在文件夹分组，第一个为所有图片
     */
    private void getImages() {
        // Built first so it stays at index 0. Its images field is the same list object as
        // listImage, so each add below also fills this folder.
        EntityFolder folderAll = new EntityFolder();
        folderAll.name = "所有图片";
        folderAll.path = "/";
        folderAll.images = listImage;
        listFolder.add(folderAll);
        // Only the file path column is read, ordered by DATE_ADDED descending so the newest image
        // comes first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // With no cursor, only the empty "all images" folder remains and the grid shows nothing
        // but the optional camera cell.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            EntityImage image = new EntityImage(cursor.getString(0));
            listImage.add(image);
            EntityFolder folder = new EntityFolder();
            folder.path = new File(image.path).getParent();
            // A probe holding only the directory path is looked up with indexOf, which uses
            // EntityFolder's equals, to reuse a folder already added.
            int index = listFolder.indexOf(folder);
            if (index < 0) {
                folder.name = new File(folder.path).getName();
                // Because rows arrive newest first, the first image met in a directory becomes
                // that folder's cover.
                folder.cover = image;
                folder.images = new ArrayList<>();
                listFolder.add(folder);
            } else {
                folder = listFolder.get(index);
            }
            // Every image ends up in two lists: the shared all-images list and its own directory's
            // folder.
            folder.images.add(image);
        }
        cursor.close();
        if (listImage.size() > 0) {
            folderAll.cover = listImage.get(0);
        }
    }

    /**
     * 按格子大小压缩读取缩略图
     */
    private Bitmap getThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample size is the shorter side divided by the grid cell size, floored at 1. For
        // example, 3000x4000 with a 300px cell gives 3000/300 = 10. An image smaller than the cell
        // gives 0, which becomes 1.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / getResources().getDimensionPixelSize(R.dimen.image_size));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 返回选中的图片路径
     */
    private void submit() {
        Intent intent = new Intent();
        // The live selection list is placed in the intent directly.
        intent.putStringArrayListExtra("select_result", listSelected);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 图片网格的适配器，开启拍照时第一格为拍照
     */
    private class AdapterImage extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell is counted when the camera entry is shown.
            return listImage.size() + (showCamera ? 1 : 0);
        }

        @Override
        public EntityImage getItem(int position) {
            // Subtracts one when the camera cell is present, so callers must not pass position 0
            // in that case.
            return listImage.get(showCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the camera cell's view from being recycled into an image cell
            // and vice versa.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return showCamera && position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                // The camera cell has fixed content, so a recycled view is returned unchanged.
                return view != null ? view : getLayoutInflater().inflate(R.layout.list_item_camera, parent, false);
            }
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.list_item_image, parent, false);
            }
            String path = getItem(position).path;
            // Selection is tested by path, and the thumbnail is decoded anew via getThumbnail on
            // every bind.
            boolean selected = listSelected.contains(path);
            ((ImageView) view.findViewById(R.id.image)).setImageBitmap(getThumbnail(path));
            view.findViewById(R.id.mask).setVisibility(selected ? View.VISIBLE : View.GONE);
            ImageView ivCheck = (ImageView) view.findViewById(R.id.checkmark);
            // The checkmark is shown only in multi mode; the mask shows for a selected image in
            // either mode.
            ivCheck.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
            ivCheck.setImageResource(selected ? R.drawable.ic_indicator_selected : R.drawable.ic_indicator_normal);
            return view;
        }
    }
}
