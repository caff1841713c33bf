/*
 * Collects a title, body text, a checkbox flag and a set of picked photos, posts them as a new
 * term, and on success opens a bottom popup for choosing which kind of specification to add next.
 * onCreate finds the views, reads the label and model id passed in, and hooks up the photo grid.
 * The grid always ends with a camera placeholder that opens the picker, while earlier cells open a
 * viewer, and both hand the updated photo list back through onActivityResult. submit encodes every
 * photo except the placeholder to Base64 and passes them to AddTerm, whose success callback stores
 * the server's new id and shows the popup. The popup's confirm button forwards the chosen type,
 * the model id and the new id to ActivityAddSpecification, then closes this screen.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import jack.nado.superspecification.R;
import jack.nado.superspecification.adapters.AdapterImageGridSingle;
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.MyGridView;
import jack.nado.superspecification.utils.UtilBitmap;
import jack.nado.superspecification.utils.UtilDialog;
import jack.nado.superspecification.utils.UtilLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddTerm extends Activity {
    private EditText etTitle, etContent;
    private CheckBox cbIsTurn;
    private TextView tvSpecificationType;

    private MyGridView gridView;
    private AdapterImageGridSingle adapter;
    /**
     * Photo URIs shown in the grid; the last entry is always cameraUrl, which acts as the add
     * button, so real photos sit at indices 0 to size-2.
     */
    private ArrayList<String> listImageUrl = new ArrayList<>();
    /**
     * android.resource URI of the camera drawable, built once in initViews and appended again
     * after every returned result.
     */
    private String cameraUrl;
    /**
     * Request codes that let onActivityResult tell picker results apart from viewer results.
     */
    private final int to_camera = 1001, to_imageview = 1002;

    /**
     * Taken from the launching intent, -1 when the extra is absent, and later forwarded to
     * ActivityAddSpecification.
     */
    private long modelId;
    /**
     * Id the server assigns to the new term; set only on a code 0 response, before the popup that
     * forwards it can appear.
     */
    private long newterm_id;
    /**
     * Text of the option currently highlighted in the popup; reset to the first option each time
     * the popup is built.
     */
    private String addSpecificationType;
    /**
     * The open popup, set back to null when it is dismissed by a touch or by confirm.
     */
    private PopupWindow winAddSpecificationType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_term);

        // initViews must run first, because initDatas and initEvents use the views and the adapter
        // it creates.
        initViews();
        initDatas();
        initEvents();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker returns the whole selection under "select_result", which replaces the list,
        // so the placeholder has to be appended again to stay last.
        if (requestCode == to_camera && resultCode == RESULT_OK){
            listImageUrl = data.getStringArrayListExtra("select_result");
            listImageUrl.add(cameraUrl);
            adapter.setData(listImageUrl);
        }else if (requestCode == to_imageview && resultCode == RESULT_OK){
            // The viewer returns the list it was given, which had no placeholder, so the
            // placeholder is again added at the end.
            listImageUrl = data.getStringArrayListExtra("images");
            listImageUrl.add(cameraUrl);
            adapter.setData(listImageUrl);
        }
    }

    private void initViews() {
        etTitle = (EditText) findViewById(R.id.et_activity_add_term_title);
        etContent = (EditText) findViewById(R.id.et_activity_add_term_content);
        cbIsTurn = (CheckBox) findViewById(R.id.cb_activity_add_term_turn);
        tvSpecificationType = (TextView) findViewById(R.id.tv_activity_add_term_type);

        gridView = (MyGridView) findViewById(R.id.gv_activity_add_term);

        //设置默认图片
        Drawable camera = getResources().getDrawable(R.drawable.camera);
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getResources().getResourcePackageName(R.drawable.camera) + "/" + getResources().getResourceTypeName(R.drawable.camera) + "/" + getResources().getResourceEntryName(R.drawable.camera));
        cameraUrl = uri.toString();
        listImageUrl.add(cameraUrl);
        adapter = new AdapterImageGridSingle(this);
        adapter.setData(listImageUrl);
        // Item size and column width both come from the drawable's intrinsic width, so every
        // thumbnail matches the placeholder's size.
        adapter.setItemSize(camera.getIntrinsicWidth());
        gridView.setColumnWidth(camera.getIntrinsicWidth());
        gridView.setAdapter(adapter);
    }

    private void initDatas() {
        //设置显示的规格描述名称
        Intent intent = getIntent();
        tvSpecificationType.setText(intent.getStringExtra("specificationType"));
        modelId = intent.getLongExtra("modelId", -1);
    }

    private void initEvents() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position is the placeholder: it opens the picker with the camera shown,
                // at most 9 picks, in mode 1.
                if (position == listImageUrl.size() - 1){
                    Intent intent = new Intent(ActivityAddTerm.this, ActivitySelectPicture.class);
                    intent.putExtra("show_camera", true);
                    intent.putExtra("max_select_count", 9);
                    intent.putExtra("select_count_mode", 1);
                    startActivityForResult(intent, to_camera);
                }else {
                    Intent intent = new Intent(ActivityAddTerm.this, ActivityImageView.class);
                    // Copies every entry but the placeholder so the viewer sees only real photos;
                    // position still matches because the placeholder is last. E.g. list [a, b,
                    // camera] and a tap on b sends [a, b] with index 1.
                    ArrayList<String> listImageUrlTemp = new ArrayList<>();
                    for (int i = 0; i < listImageUrl.size() - 1; i++) {
                        listImageUrlTemp.add(listImageUrl.get(i));
                    }
                    intent.putStringArrayListExtra("images", listImageUrlTemp);
                    intent.putExtra("index", position);
                    startActivityForResult(intent, to_imageview);
                }
            }
        });
    }


    public void finish(View v) {
        finish();
    }

    /**
     * Toggles the popup: dismisses it if it is showing, otherwise builds and shows a new one
     * anchored at v.
     */
    private void addTermSpecification(View v) {
        if (winAddSpecificationType != null && winAddSpecificationType.isShowing()) {
            winAddSpecificationType.dismiss();
        } else {
            initWindowAddSpecificationType(this, v);
        }
    }

    /**
     * Inflates two option labels and a confirm button. Tapping an option gives it the orange
     * background and text, gives the other one gray and black, and records the tapped option's
     * text.
     */
    private void initWindowAddSpecificationType(Context context, View v) {
        View view = getLayoutInflater().inflate(R.layout.view_add_specification_type, null);
        final TextView tvType1 = (TextView) view.findViewById(R.id.tv_view_add_specification_type_1);
        final TextView tvType2 = (TextView) view.findViewById(R.id.tv_view_add_specification_type_2);
        addSpecificationType = tvType1.getText().toString();
        tvType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvType1.setBackgroundDrawable(getResources().getDrawable(R.drawable.corners_0_bg_orange));
                tvType1.setTextColor(getResources().getColor(R.color.text_orange));
                tvType2.setBackgroundDrawable(getResources().getDrawable(R.drawable.corners_0_bg_gray));
                tvType2.setTextColor(Color.BLACK);
                addSpecificationType = tvType1.getText().toString();
            }
        });
        tvType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvType2.setBackgroundDrawable(getResources().getDrawable(R.drawable.corners_0_bg_orange));
                tvType2.setTextColor(getResources().getColor(R.color.text_orange));
                tvType1.setBackgroundDrawable(getResources().getDrawable(R.drawable.corners_0_bg_gray));
                tvType1.setTextColor(Color.BLACK);
                addSpecificationType = tvType2.getText().toString();
            }
        });
        TextView tvOK = (TextView) view.findViewById(R.id.tv_view_add_specification_type_ok);
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm passes the chosen type, modelId and newterm_id to the next screen,
                // dismisses the popup and finishes, so going back does not return to this form.
                Intent intent = new Intent(ActivityAddTerm.this, ActivityAddSpecification.class);
                intent.putExtra("specificationType", addSpecificationType);
                intent.putExtra("modelId",modelId);
                intent.putExtra("newterm_id", newterm_id);
                startActivity(intent);
                if (winAddSpecificationType != null) {
                    winAddSpecificationType.dismiss();
                    winAddSpecificationType = null;
                }
                finish();
            }
        });

        // Focusable popup, full width and as tall as its content, shown at the bottom of the
        // anchor's window.
        winAddSpecificationType = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        winAddSpecificationType.setAnimationStyle(R.style.win_in_from_bottom_style);
        winAddSpecificationType.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // Touches that reach the popup's root view dismiss it and clear the reference; returning
        // false leaves the event unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (winAddSpecificationType != null) {
                    if (winAddSpecificationType.isShowing()) {
                        winAddSpecificationType.dismiss();
                        winAddSpecificationType = null;
                    }
                }
                return false;
            }
        });
    }

    public void submit(View v) {

        // An empty title stops here with a toast and nothing is sent.
        if (etTitle.getText().length() <= 0){
            Toast.makeText(ActivityAddTerm.this, "请先输入型号！", Toast.LENGTH_SHORT).show();
        }else {
            // The progress dialog stays up until AddTerm's success or error callback closes it.
            UtilDialog.showDialogProcess(this);

            int type;
            // type is 1 only when the label passed in equals this fixed text, and 2 for any other
            // label.
            if ("友情提示".equals(tvSpecificationType.getText().toString()))
                type = 1;
            else
                type = 2;
            // Reads the signed-in user held statically in FragmentUser, so a user must be set
            // before submitting.
            long userId = FragmentUser.user.getId();
            String title = etTitle.getText().toString();
            String content = etContent.getText().toString();
            int isTurn = 0;
            if (cbIsTurn.isChecked())
                isTurn = 1;
            String imageStrings = "";
            // Skips the trailing placeholder and puts a comma after each photo's Base64. E.g. [p1,
            // p2, camera] gives "B64(p1),B64(p2),", and with no photos the string stays empty.
            for (int i = 0; i < listImageUrl.size() -1; i++) {
                imageStrings += imageUrlToBase64(listImageUrl.get(i)) + ",";
            }

            AddTerm(type, userId, modelId, title, content, isTurn, imageStrings);
        }
    }

    /**
     * Loads a scaled bitmap through UtilBitmap, compresses it to JPEG at quality 100 and returns
     * Base64 text; with Base64.DEFAULT the output is broken into lines with newline characters.
     */
    private String imageUrlToBase64(String url){
        Bitmap bitmap = UtilBitmap.getBitmapAfterScale(url);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Posts the new term through the shared Volley queue; Volley calls both listeners on the main
     * thread, so they can change views directly.
     */
    private void AddTerm(final int type, final long userId, final long modelId, final String title, final String content, final int isTurn, final String imageStrings){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.app-backend.example/index.php?g=Admin&m=app&a=AddTerm",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Closing the dialog first means it goes away whatever the response body
                        // contains.
                        UtilDialog.closeDialogProcess();
                        UtilLog.d("----->","AddTerm",response);
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            int code = responseJson.getInt("code");
                            if (code == 0){
                                Toast.makeText(ActivityAddTerm.this, "提交成功！", Toast.LENGTH_SHORT).show();
                                JSONObject jsonObjectData = responseJson.getJSONObject("data");
                                // The id has to be stored before the popup opens, because its
                                // confirm button forwards newterm_id.
                                newterm_id = jsonObjectData.getLong("id");
                                // The decor view anchors the popup to the whole window.
                                addTermSpecification(getWindow().getDecorView());
                            }else {
                                Toast.makeText(ActivityAddTerm.this, "提交失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A body that won't parse, or that lacks code, data or id, gets the
                            // same failure toast as a non-zero code.
                            Toast.makeText(ActivityAddTerm.this, "提交失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UtilDialog.closeDialogProcess();
                        UtilLog.d("----->","AddTerm", "error");
                        Toast.makeText(ActivityAddTerm.this, "提交失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Only customer_id, name and img_str go into the form map; the map that
                // ServiceApi.getSigAndParam returns is what gets sent.
                Map<String, String> param = new HashMap<>();
                param.put("customer_id", userId + "");
                param.put("name", title);
                param.put("img_str", imageStrings);
                return ServiceApi.getSigAndParam(param);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }
}
