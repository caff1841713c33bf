/*
 * Builds and submits a new specification entry with a title, body, type label, optional repost
 * flag and at least three pictures. listImageUrl drives the picture grid and always ends with a
 * resource URI for the camera drawable, which acts as the add tile. Tapping that tile opens
 * ActivitySelectPicture, and tapping any other cell opens ActivityImageView; both results replace
 * the list and re-append the tile in onActivityResult. submit validates the input, encodes every
 * real picture as Base64 JPEG, and passes everything to addSpecification, which POSTs to AddManual
 * and closes the screen when the reply's code is 0.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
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

public class ActivityAddSpecification extends Activity
{
    private EditText etTitle;
    private EditText etContent;
    private TextView tvSpecificationType;
    private CheckBox cbIsTurn;
    private MyGridView gridView;
    /**
     * Holds picture paths in grid order. The last entry is the camera tile, so the real pictures
     * are at indices 0 to size-2.
     */
    private ArrayList<String> listImageUrl=new ArrayList<>();
    private AdapterImageGridSingle adapter;
    private String cameraUrl;
    /**
     * A value of -1 means there is no existing model, in which case newterm_id is sent instead of
     * term_id.
     */
    private long modelId;
    private long newterm_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_specification);
        initViews();
        initDatas();
        initEvents();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned list replaces the old one outright, then the camera tile goes back on the
        // end. For example, three picked paths give [p1, p2, p3, camera], size 4.
        if(requestCode==to_camera&&resultCode==RESULT_OK)
        {
            listImageUrl=data.getStringArrayListExtra("select_result");
            listImageUrl.add(cameraUrl);
            adapter.setData(listImageUrl);
        }
        else if(requestCode==to_imageview&&resultCode==RESULT_OK)
        {
            listImageUrl=data.getStringArrayListExtra("images");
            listImageUrl.add(cameraUrl);
            adapter.setData(listImageUrl);
        }
    }

    private void initViews()
    {
        etTitle= (EditText) findViewById(R.id.et_activity_add_specification_title);
        etContent= (EditText) findViewById(R.id.et_activity_add_specification_content);
        cbIsTurn= (CheckBox) findViewById(R.id.cb_activity_add_specification_turn);
        tvSpecificationType= (TextView) findViewById(R.id.tv_activity_add_specification_type);
        gridView= (MyGridView) findViewById(R.id.gv_activity_add_specification);
        Drawable camera=getResources().getDrawable(R.drawable.camera);
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + getResources().getResourcePackageName(R.drawable.camera)
                + "/" + getResources().getResourceTypeName(R.drawable.camera)
                + "/" + getResources().getResourceEntryName(R.drawable.camera));
        cameraUrl=uri.toString();
        listImageUrl.add(cameraUrl);
        adapter=new AdapterImageGridSingle(this);
        adapter.setData(listImageUrl);
        adapter.setItemSize(camera.getIntrinsicWidth());
        gridView.setColumnWidth(camera.getIntrinsicWidth());
        gridView.setAdapter(adapter);
    }

    private void initDatas()
    {
        Intent intent=getIntent();
        tvSpecificationType.setText(intent.getStringExtra("specificationType"));
        modelId=intent.getLongExtra("modelId",-1);
        newterm_id=intent.getLongExtra("newterm_id",-1);
    }

    private void initEvents()
    {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the camera tile. The current selection is not passed to the
                // picker, so the picker's result becomes the whole list.
                if(position==listImageUrl.size()-1)
                {
                    Intent intent=new Intent(ActivityAddSpecification.this,ActivitySelectPicture.class);
                    intent.putExtra("show_camera",true);
                    intent.putExtra("max_select_count",9);
                    intent.putExtra("select_count_mode",1);
                    startActivityForResult(intent,to_camera);
                }
                else
                {
                    Intent intent=new Intent(ActivityAddSpecification.this, ActivityImageView.class);
                    ArrayList<String> listImageUrlTemp=new ArrayList<>();
                    // Copies every entry except the camera tile. position is still a valid index
                    // into this copy because the tile, the only cell left out, is last.
                    for(int i=0;i<listImageUrl.size()-1;i++)
                    {
                        listImageUrlTemp.add(listImageUrl.get(i));
                    }
                    intent.putStringArrayListExtra("images",listImageUrlTemp);
                    intent.putExtra("index",position);
                    startActivityForResult(intent,to_imageview);
                }
            }
        });
    }

    public void finish(View view) {
        finish();
    }

    public void submit(View view) {
        if(etTitle.getText().length()<=0)
        {
            Toast.makeText(this,"请输入标题！",Toast.LENGTH_SHORT).show();
        }
        else if(etContent.getText().length()<=0)
        {
            Toast.makeText(this,"请输入内容！",Toast.LENGTH_SHORT).show();
        }
        else if(listImageUrl.size()-1<3)//最后一格是相机
        {
            Toast.makeText(this,"请最少插入三张图片！",Toast.LENGTH_SHORT).show();
        }
        else
        {
            UtilDialog.showDialogProcess(this);
            int type;
            // type is 1 only when the label text matches that string exactly. Every other label,
            // including an empty one, gives 2.
            if("友情提示".equals(tvSpecificationType.getText().toString()))
            {
                type=1;
            }
            else
            {
                type=2;
            }
            // FragmentUser.user must be non-null here, or getId throws before any request is made.
            long userId= FragmentUser.user.getId();
            String title=etTitle.getText().toString();
            String content=etContent.getText().toString();
            int isTurn=0;
            if(cbIsTurn.isChecked())
            {
                isTurn=1;
            }
            String imageStrings="";
            // Each picture is encoded synchronously and followed by a comma, so three pictures
            // give "A,B,C," with a trailing comma.
            for(int i=0;i<listImageUrl.size()-1;i++)
            {
                imageStrings+=imageUrlToBase64(listImageUrl.get(i))+",";
            }
            addSpecification(type,userId,modelId,title,content,isTurn,imageStrings);
        }

    }

    /**
     * Loads a scaled bitmap through UtilBitmap, compresses it as JPEG at quality 100 and returns
     * the bytes as Base64. The DEFAULT flag wraps lines, so the returned text contains newlines.
     */
    private String imageUrlToBase64(String imageUrl)
    {
        Bitmap bitmap= UtilBitmap.getBitmapAfterScale(imageUrl);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * The parameters are final so the anonymous listener and getParams can read them. Inside this
     * method, modelId is the parameter, which shadows the field of the same name.
     */
    private void addSpecification(final int type, final long userId, final long modelId, final String title, final String content, final int isTurn, final String imageStrings)
    {
        final StringRequest request=new StringRequest(Request.Method.POST, "https://www.api-host.example/index.php?g=Admin&m=app&a=AddManual", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UtilDialog.closeDialogProcess();
                UtilLog.d("----->","addSpecification",response);
                try
                {
                    JSONObject jsonObject=new JSONObject(response);
                    int code=jsonObject.getInt("code");
                    if(code==0)
                    {
                        // When modelId is -1 the success toast tells the user to wait for review;
                        // otherwise it reports that the entry was published. In both cases the
                        // screen closes.
                        if(modelId==-1)
                        {
                            Toast.makeText(ActivityAddSpecification.this, "提交成功！请等待审核！",Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(ActivityAddSpecification.this,"发布成功！",Toast.LENGTH_SHORT).show();
                        }
                        finish();
                        return;
                    }
                    // A non-zero code, a reply that is not JSON and a network error all show the
                    // same retry toast and keep the screen open.
                    Toast.makeText(ActivityAddSpecification.this,"发布失败，请检测网络重试！",Toast.LENGTH_SHORT).show();
                }
                catch (JSONException e)
                {
                    Toast.makeText(ActivityAddSpecification.this,"发布失败，请检测网络重试！",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilDialog.closeDialogProcess();
                UtilLog.d("----->","addSpecification","error");
                Toast.makeText(ActivityAddSpecification.this,"发布失败，请检测网络重试！",Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "" + type);
                params.put("customer_id", "" + userId);
                // Exactly one of newterm_id and term_id is sent, chosen by whether modelId is -1.
                if (modelId == -1)
                {
                    params.put("newterm_id", "" + newterm_id);
                } else
                {
                    params.put("term_id", "" + modelId);
                }
                params.put("title", title);
                params.put("content", content);
                params.put("is_dongtai", "" + isTurn);
                // img_str carries the comma-joined Base64 pictures built in submit.
                params.put("img_str", imageStrings);
                return ServiceApi.getSigAndParam(params);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * onActivityResult uses these request codes to tell the picker's result from the viewer's. As
     * instance initialisers, they are set before onCreate runs even though they sit at the end of
     * the class.
     */
    private final int to_camera=1001;
    private final int to_imageview=1002;
}
