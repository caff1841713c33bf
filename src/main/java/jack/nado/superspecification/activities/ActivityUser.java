/*
 * Shows and edits the profile of the logged-in user, which all lives in the static
 * FragmentUser.user. Text fields are refreshed from that object in onResume, so changes made on
 * the name, sex and address screens appear when the user comes back. Changing the avatar takes two
 * activity results in a row: the picker returns a path, which is kept in imageUrl and passed to
 * the clip screen, and the clip result then reloads the avatar from the fixed file under
 * UtilStatic.applicationSDDir. Logging out clears the shared user and the saved login, deletes the
 * stored avatar file and closes the screen.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jack.nado.superspecification.R;
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.utils.UtilMethord;
import jack.nado.superspecification.utils.UtilSP;
import jack.nado.superspecification.utils.UtilStatic;
import jack.nado.superspecification.views.ImageViewCircle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class ActivityUser extends Activity {

    private LinearLayout llUserImage;
    //用户头像
    private ImageViewCircle ivUserImage;
    //退出返回上一个页面
    private ImageView ivBack;

    private LinearLayout llUserName;
    private TextView tvUserName;
    private TextView tvRegisterDate;
    private TextView tvUserPhone;
    private TextView tvUserSex;
    private TextView tvUserAddress;
    private TextView tvUserIdentity;
    private LinearLayout llUserSex;

    private TextView tvExitUser;

    //选择图片界面返回的图片路径
    private String imageUrl = "";
    //活动结果，选择图片，获取手机中的图片用于拍照上传
    private int to_select_image = 1001;
    //活动结果，裁剪图片
    private int to_clip_image = 1002;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        initViews();

        initEvents();
    }

    /**
     * 当前界面显示周期
     */
    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs each time this screen comes back to the front, for example when
        // ActivityUserName or ActivityUserSex returns, so these fields always show what
        // FragmentUser.user holds now.
        tvUserName.setText(FragmentUser.user.getName());

        tvRegisterDate.setText(FragmentUser.user.getRegisterDate());

        tvUserAddress.setText(FragmentUser.user.getAddress());
        // A sex value of 0 shows 男 and 1 shows 女. Any other value leaves the label with the text
        // it already had.
        switch (FragmentUser.user.getSex()){
            case 0:
                tvUserSex.setText("男");
                break;
            case 1:
                tvUserSex.setText("女");
                break;
        }

        // An empty phone string shows 未绑定 in place of a number.
        if ("".equals(FragmentUser.user.getPhone())) {
            tvUserPhone.setText("未绑定");
        }else {
            tvUserPhone.setText(FragmentUser.user.getPhone());
        }

    }

    /**
     * 选择图片-裁剪图片返回的数据
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择需要上传的图片
        if (requestCode == to_select_image && resultCode == RESULT_OK) {

            //获取所有需要加载图片的路径
            List<String> listImagePath = data.getStringArrayListExtra("select_result");
            StringBuilder sb = new StringBuilder();
            for (String imagePath : listImagePath) {
                sb.append(imagePath);
                sb.append("\n");
            }

            // Only the first selected path is used, since the picker is opened with
            // max_select_count 1. The path is stored in imageUrl so the clip result, which arrives
            // as a separate callback, can still reach it.
            Intent intent = new Intent(ActivityUser.this, ActivityClipImage.class);
            imageUrl = listImagePath.get(0);
            intent.putExtra("clip_image", listImagePath.get(0));
            startActivityForResult(intent, to_clip_image);
        //裁剪图片完成
        }else if (requestCode == to_clip_image && resultCode == RESULT_OK){
            //更新本地用户信息中的头像地址
            Bitmap bd = getLoacalBitmap(UtilStatic.applicationSDDir+"/userimg");
            // The user's imageUrl is set to the path picked earlier, while the bitmap shown is
            // read from the fixed userimg file.
            FragmentUser.user.setImageUrl(imageUrl);
            ivUserImage.setImageBitmap(bd);
        }
    }

    /**
     * 读取本地图片
     * @param url
     * @return
     */
    public static Bitmap getLoacalBitmap(String url) {
        // A missing or unreadable file is caught as an IOException, and the method then returns
        // null.
        Bitmap bitmap = null;

        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap  = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
            fis.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;

    }


    /**
     * 初始化页面上的控件
     */
    private void initViews(){
        llUserImage = (LinearLayout) findViewById(R.id.ll_activity_user_image);
        ivUserImage = (ImageViewCircle) findViewById(R.id.iv_activity_user_image);
        ivBack = (ImageView) findViewById(R.id.iv_activity_user_back);

        llUserName = (LinearLayout) findViewById(R.id.ll_activity_user_name);
        tvUserName = (TextView) findViewById(R.id.tv_activity_user_name);
        tvRegisterDate = (TextView) findViewById(R.id.tv_activity_user_register_date);
        tvUserPhone = (TextView) findViewById(R.id.tv_activity_user_phone);
        tvUserSex = (TextView) findViewById(R.id.tv_activity_user_sex);
        tvUserAddress = (TextView) findViewById(R.id.tv_activity_user_address);
        tvUserIdentity = (TextView) findViewById(R.id.tv_activity_user_identity);
        llUserSex = (LinearLayout) findViewById(R.id.ll_activity_user_sex);
        tvExitUser = (TextView) findViewById(R.id.tv_activity_user_exit);

        // The avatar is read from the saved file when the screen is built; if the file is absent
        // the bitmap is null.
        Bitmap bd = getLoacalBitmap(UtilStatic.applicationSDDir+"/userimg");
        ivUserImage.setImageBitmap(bd);
    }

    /**
     * 控件上事件的绑定
     */
    private void initEvents(){
        //点击用户头像
        llUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityUser.this, ActivitySelectPicture.class);
                // The picker is asked for one image in single-select mode (select_count_mode 0),
                // with the camera shown. Its result comes back to onActivityResult under
                // to_select_image.
                intent.putExtra("show_camera",true);
                intent.putExtra("max_select_count",1);
                intent.putExtra("select_count_mode",0);
                startActivityForResult(intent, to_select_image);
            }
        });
        //点击返回
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击用户昵称
        llUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethord.startActivity(ActivityUser.this, ActivityUserName.class);
            }
        });
        //点击收货地址
        tvUserAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethord.startActivity(ActivityUser.this, ActivityReceiveAddress.class);
            }
        });
        //点击性别
        llUserSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethord.startActivity(ActivityUser.this,ActivityUserSex.class);
            }
        });
        //点击退出登录按钮
        tvExitUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the shared user and the saved "user" entry logs the user out both now
                // and on the next launch.
                FragmentUser.user = null;
                UtilSP.put(ActivityUser.this, "user", "");   //下次启动不再恢复登录
                //删除本地保存的用户头像的图片
                File file = new File(Environment.getExternalStorageDirectory().toString()+"/superspecification/userimg");
                // The avatar file is deleted only if it exists, so logging out with no saved
                // avatar goes straight on to finish.
                if (file.exists()){
                    file.delete();
                }
                finish();
            }
        });
    }
}
