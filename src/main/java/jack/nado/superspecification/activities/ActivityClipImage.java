/*
 * Loads the image whose path arrives in the "clip_image" extra and shows it through one shared
 * Matrix. The user drags it with one finger and pinches to zoom. Once layout is done, initDatas
 * scales the image to cover the frame and centres it. On submit, the same matrix redraws the
 * bitmap into a frame-sized RGB_565 bitmap, so the saved avatar matches what was visible inside
 * the frame. That bitmap is saved under applicationSDDir + "/userimg", and the screen finishes
 * with RESULT_OK.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import jack.nado.superspecification.R;
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.utils.UtilBitmap;
import jack.nado.superspecification.utils.UtilStatic;

/**
 * 裁剪头像页面：拖动、缩放图片，确定后保存方框内的正方形图片
 */
public class ActivityClipImage extends Activity {

    private ImageView ivBack;
    private Button btnSubmit;
    private ImageView ivImage;
    private View vFrame;

    private Bitmap bitmap;
    /**
     * Maps bitmap pixels to ImageView coordinates; every gesture post-multiplies onto it, so pans
     * and zooms accumulate and the submit step sees their combined effect.
     */
    private Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    /**
     * Updated on every touch event, including the first down, so the first move's delta is
     * measured from where the finger landed.
     */
    private float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        initViews();
        initDatas();
        initEvents();
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_activity_clip_image_back);
        btnSubmit = (Button) findViewById(R.id.btn_activity_clip_image_submit);
        ivImage = (ImageView) findViewById(R.id.iv_activity_clip_image);
        vFrame = findViewById(R.id.v_activity_clip_image_frame);
        GradientDrawable border = new GradientDrawable();
        // Stroke width is 4 pixels; the drawable has no fill, so the image shows through the
        // frame.
        border.setStroke(4, getResources().getColor(R.color.text_orange));
        vFrame.setBackgroundDrawable(border);
    }

    private void initDatas() {
        bitmap = UtilBitmap.getBitmapAfterScale(getIntent().getStringExtra("clip_image"));
        ivImage.setImageBitmap(bitmap);
        //布局完成后让图片铺满方框并居中
        ivImage.post(new Runnable() {
            @Override
            public void run() {
                // Takes the larger of the two ratios so the image covers the frame in both
                // directions. For example, a 600x600 frame and a 1200x800 bitmap give 0.5 and
                // 0.75; 0.75 makes the image 900x600, filling the height and overflowing the
                // width.
                float scale = Math.max(vFrame.getWidth() / (float) bitmap.getWidth(), vFrame.getHeight() / (float) bitmap.getHeight());
                matrix.setScale(scale, scale);
                // Centres within the ImageView, not the frame: a 1080-wide view with a 900-wide
                // scaled image gets (1080-900)/2 = 90 on the left.
                matrix.postTranslate((ivImage.getWidth() - bitmap.getWidth() * scale) / 2, (ivImage.getHeight() - bitmap.getHeight() * scale) / 2);
                ivImage.setImageMatrix(matrix);
            }
        });
    }

    private void initEvents() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //保存方框内的图片为头像
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap clip = Bitmap.createBitmap(vFrame.getWidth(), vFrame.getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(clip);
                // Shifting by the frame's position in its parent moves the frame's top-left to
                // (0,0). Only the part of the matrix-drawn image lying under the frame lands in
                // the clip bitmap.
                canvas.translate(-vFrame.getLeft(), -vFrame.getTop());
                canvas.drawBitmap(bitmap, matrix, null);
                FragmentUser.saveBitmap(clip, UtilStatic.applicationSDDir + "/userimg");
                setResult(RESULT_OK);
                finish();
            }
        });
        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the gesture focus point keeps the spot under the fingers fixed
                // while zooming.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                ivImage.setImageMatrix(matrix);
                return true;
            }
        });
        //单指拖动，双指缩放
        ivImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The scale detector sees every event first; the single-pointer check below keeps
                // a pinch from also panning.
                scaleDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    ivImage.setImageMatrix(matrix);
                }
                // Storing the position after every event makes each move delta incremental rather
                // than measured from the start of the drag.
                lastX = event.getX();
                lastY = event.getY();
                return true;
            }
        });
    }
}
