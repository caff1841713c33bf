/*
 * Shows the user's profile page. When the shared static user is set, the page shows name, score,
 * gold, purchase count and activity counts; otherwise it shows the not-logged-in panel with zero
 * counts. onCreateView inflates the layout once, wires click handlers that open the related
 * screens, and sends two signed POST requests through the shared Volley queue. The user-info
 * response writes into the shared user and re-runs onResume, so the counts refresh while the page
 * is visible. onResume also downloads the avatar, caches it as a JPEG, and falls back to a stored
 * file or a bundled default image when the download fails.
 */
package jack.nado.superspecification.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;

import jack.nado.superspecification.R;
import jack.nado.superspecification.activities.ActivityAboutUs;
import jack.nado.superspecification.activities.ActivityAddFeedback;
import jack.nado.superspecification.activities.ActivityFriendTrend;
import jack.nado.superspecification.activities.ActivityLogin;
import jack.nado.superspecification.activities.ActivityMyAnswer;
import jack.nado.superspecification.activities.ActivityMyComment;
import jack.nado.superspecification.activities.ActivityMyGold;
import jack.nado.superspecification.activities.ActivityMyHomePage;
import jack.nado.superspecification.activities.ActivityMyScore;
import jack.nado.superspecification.activities.ActivityMySpecification;
import jack.nado.superspecification.activities.ActivityUser;
import jack.nado.superspecification.entities.EntityUser;
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.UtilDialog;
import jack.nado.superspecification.utils.UtilMethord;
import jack.nado.superspecification.utils.UtilStatic;
import jack.nado.superspecification.views.ImageViewCircle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentUser extends Fragment {

    /**
     * Static and shared with the rest of the app. This fragment treats null as "not logged in" and
     * tests it in onCreateView, onResume and the click handlers to choose between the login screen
     * and profile screens.
     */
    public static EntityUser user;

    /**
     * Inflated only once and kept across onCreateView calls, so the widget fields and listeners
     * bound in initViews and initEvents stay attached to the same view tree.
     */
    private View rootView;
    private ImageViewCircle ivUserImage;
    private ImageViewCircle ivUserDefaultImage;
    private TextView tvReceiveAddress;
    private TextView tvUserName;
    private TextView tvAlreadyBuyCount;
    private TextView tvScore;
    private TextView tvGold;
    private LinearLayout llfriendtrend;
    private LinearLayout llMyGold;
    private LinearLayout llMyScore;
    private LinearLayout llNotLogin;
    private LinearLayout llLogin;
    private TextView tvmanual_num;
    private TextView tvfriendtrend_num;
    private TextView tvcomment_num;
    private TextView tvanswer_num;
    private LinearLayout ll_aboutus;
    private LinearLayout ll_feedback;
    private TextView tv_myanswer;
    private TextView tv_mycomment;
    private TextView tv_myspecification;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls reuse the view built earlier, so the inflate and listener wiring happen only
        // on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user, container, false);
            initViews();
            initEvents();
        }
        // A retained rootView can still be attached to the container from the previous view
        // creation. Android throws IllegalStateException when a view that already has a parent is
        // added again, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Server counts are fetched only when a user is set, because the request parameters read
        // user.getId() when the request is sent.
        if (user != null) {
            requestUserinfo();
        }
        // Runs on every view creation whether or not a user is set; its request carries only the
        // signed parameters built from an empty map.
        RecieveMessage();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a user, the login prompt is shown and all four counters are written as zero, so
        // numbers left from an earlier user are replaced.
        if (user == null) {
            llNotLogin.setVisibility(View.VISIBLE);

            tvfriendtrend_num.setText("最新动态" + 0 + "条");
            tvmanual_num.setText(0 + "个");
            tvcomment_num.setText(0 + "个");
            tvanswer_num.setText(0 + "个");
            llLogin.setVisibility(View.GONE);
        } else {
            RequestQueue mQueue = ServiceApi.queue;

            // A width and height of 0 ask Volley to decode the image at full size. RGB_565 stores
            // two bytes per pixel instead of four, so a 200x200 avatar needs 80,000 bytes rather
            // than 160,000.
            ImageRequest imageRequest = new ImageRequest(
                    user.getImageUrl(),
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            ivUserImage.setImageBitmap(response);
                            // Every successful download overwrites the stored copy, so the
                            // fallback path below shows the most recently fetched picture.
                            saveBitmap(response, UtilStatic.applicationSDDir + "/userimg");
                        }
                    }, 0, 0, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a failed download, if no file exists at this external-storage
                            // path the bundled default image is shown; otherwise the file written
                            // by saveBitmap is decoded and displayed.
                            File sdDir = new File(Environment.getExternalStorageDirectory().toString() + "/superspecification/userimg");
                            if (!sdDir.exists()) {
                                ivUserImage.setImageResource(R.drawable.user_default_image);
                            } else {
                                Bitmap bitmap = getLoacalBitmap(UtilStatic.applicationSDDir + "/userimg");     //转换成bitmap文件
                                ivUserImage.setImageBitmap(bitmap);               //将图标设置成bitmap格式的图标
                            }
                        }
                    });
            mQueue.add(imageRequest);

            llNotLogin.setVisibility(View.GONE);
            llLogin.setVisibility(View.VISIBLE);
            // When the name is blank, the phone number is used as the display label instead.
            if ("".equals(user.getName()))
            {
                tvUserName.setText(user.getPhone());
            }else
            tvUserName.setText(user.getName());
            // Appending "" turns each number into text; passing a bare int to setText would be
            // read as a string resource id instead.
            tvScore.setText(user.getScore() + "");
            tvGold.setText(user.getGold() + "");
            tvAlreadyBuyCount.setText(user.getAlreadyBuyCountl()+ "");

            // These counts come from the shared user, which requestUserinfo fills before calling
            // onResume again, so a second pass shows the server values.
            tvfriendtrend_num.setText("最新动态" + user.getFriendtrend_num() + "条");
            tvmanual_num.setText(user.getManual_num()  + "个");
            tvcomment_num.setText(user.getComment_num()  + "个");
            tvanswer_num.setText(user.getAnswer_num()  + "个");
        }
    }

    /**
     * 加载本地图片
     */
    public static Bitmap getLoacalBitmap(String url) {
        // Returns null when the file cannot be opened, because the FileNotFoundException is caught
        // as an IOException and bitmap keeps its initial value. decodeStream also yields null for
        // data it cannot decode, and the callers pass the result straight to setImageBitmap.
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Deletes any existing file at picUri and then writes the bitmap there as a JPEG. Every
     * failure is only printed, so the caller gets no signal. No directories are created, so the
     * parent folder must already exist or the open fails and nothing is written.
     */
    public static void saveBitmap(Bitmap bitmap, String picUri) {
        File file = new File(picUri);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. JPEG keeps no alpha channel, so transparent
            // pixels are not preserved in the stored copy.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Flushing and closing in finally releases the file handle on every path once the
            // stream has been opened; when the open itself failed there is nothing to close.
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Every widget is looked up once from rootView. This must run before initEvents and onResume,
     * which dereference these fields without null checks.
     */
    private void initViews() {
        ivUserImage = (ImageViewCircle) rootView.findViewById(R.id.iv_fragment_user_image);
        ivUserDefaultImage = (ImageViewCircle) rootView.findViewById(R.id.iv_fragment_user_default_image);
        tvUserName = (TextView) rootView.findViewById(R.id.tv_fragment_user_name);
        tvReceiveAddress = (TextView) rootView.findViewById(R.id.tv_fragment_user_receive_address);
        llMyScore = (LinearLayout) rootView.findViewById(R.id.ll_fragment_user_my_score);
        llMyGold = (LinearLayout) rootView.findViewById(R.id.ll_fragment_user_my_gold);
        llfriendtrend = (LinearLayout) rootView.findViewById(R.id.ll_friendtrend);
        llNotLogin = (LinearLayout) rootView.findViewById(R.id.ll_fragment_user_not_login);
        llLogin = (LinearLayout) rootView.findViewById(R.id.ll_fragment_user_login);
        tvScore = (TextView) rootView.findViewById(R.id.tv_fragment_user_score);
        tvGold = (TextView) rootView.findViewById(R.id.tv_fragment_user_gold);
        tvAlreadyBuyCount = (TextView) rootView.findViewById(R.id.tv_fragment_user_already_buy_count);

        tvfriendtrend_num = (TextView) rootView.findViewById(R.id.tv_fragment_user_friendtrend_num);
        tvmanual_num = (TextView) rootView.findViewById(R.id.tv_fragment_user_manual_num);
        tvcomment_num = (TextView) rootView.findViewById(R.id.tv_fragment_user_comment_num);
        tvanswer_num = (TextView) rootView.findViewById(R.id.tv_fragment_user_answer_num);
        tv_myanswer = (TextView) rootView.findViewById(R.id.tv_myanswer);
        tv_mycomment = (TextView) rootView.findViewById(R.id.tv_comment);
        tv_myspecification =(TextView) rootView. findViewById(R.id.tv_myspecification);
        ll_aboutus = (LinearLayout) rootView.findViewById(R.id.ll_aboutus);
        ll_feedback = (LinearLayout) rootView.findViewById(R.id.ll_feedback);

    }

    /**
     * The avatar and address entries check user at click time and send users without a session to
     * login. The remaining entries open their screens unconditionally, some through
     * UtilMethord.startActivity with the host activity and some through the fragment's own
     * startActivity with an Intent.
     */
    private void initEvents() {
        // The default avatar always leads to the login screen, whatever the state of user.
        ivUserDefaultImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethord.startActivity(getActivity(), ActivityLogin.class);
            }
        });
        ivUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) {
                    UtilMethord.startActivity(getActivity(), ActivityLogin.class);
                } else {
                    UtilMethord.startActivity(getActivity(), ActivityMyHomePage.class);
                }
            }
        });
        tvReceiveAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) {
                    UtilMethord.startActivity(getActivity(), ActivityLogin.class);
                } else
                    UtilMethord.startActivity(getActivity(), ActivityUser.class);
            }
        });

        ll_aboutus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethord.startActivity(getActivity(), ActivityAboutUs.class);

            }
        });
        ll_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethord.startActivity(getActivity(), ActivityAddFeedback.class);

            }
        });

        llMyScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethord.startActivity(getActivity(), ActivityMyScore.class);
            }
        });
        llMyGold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethord.startActivity(getActivity(), ActivityMyGold.class);
            }
        });
        llfriendtrend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityFriendTrend.class);
                startActivity(intent);
            }
        });
        tv_myanswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityMyAnswer.class);
                startActivity(intent);
            }
        });
        tv_mycomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityMyComment.class);
                startActivity(intent);
            }
        });
        tv_myspecification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ActivityMySpecification.class);
                startActivity(intent);
            }
        });

    }
    /**
     * Posts the user's id with signature parameters. A code of 0 copies sex, the four activity
     * counts and integral (as score) into the shared user; a code of 1 shows a "no data" toast.
     * Parsing failures are only printed, so the user keeps its previous values.
     */
    private void requestUserinfo() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.service-host.example/index.php?g=Admin&m=app&a=Userinfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Closes a progress dialog managed by UtilDialog; both the success and error
                // listeners do this, so a dialog is not left open whatever the outcome.
                UtilDialog.closeDialogProcess();

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject jsonObjectUser = jsonObject.getJSONObject("data");
                        user.setSex(jsonObjectUser.getInt("sex"));
                        user.setFriendtrend_num(jsonObjectUser.getInt("friendtrend_num"));
                        user.setManual_num(jsonObjectUser.getInt("manual_num"));
                        user.setComment_num(jsonObjectUser.getInt("comment_num"));
                        user.setAnswer_num(jsonObjectUser.getInt("answer_num"));
                        user.setScore(jsonObjectUser.getInt("integral"));
                        // Redraws only when the fragment is currently resumed. Otherwise the next
                        // regular onResume reads the already-updated user, so the new values still
                        // appear, for example when the response arrives while another page is
                        // shown.
                        if (isResumed()) onResume();    //界面已显示，刷新同步到的计数和积分

                    } else if (code == 1 && getActivity() != null) {
                        Toast.makeText(getActivity(), "暂无数据！", Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilDialog.closeDialogProcess();
                // The same detached-fragment guard as the success path applies to network failures
                // and timeouts.
                if (getActivity() != null) Toast.makeText(getActivity(), "同步失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("customer_id", user.getId() + "");
                // The map returned by ServiceApi.getSigAndParam is exactly what gets form-encoded
                // into the POST body.
                return ServiceApi.getSigAndParam(map);
            }

        };

        // The shared queue delivers both listeners on the main thread, which is what allows them
        // to touch views and show toasts directly.
        ServiceApi.queue.add(request);
    }
    /**
     * Follows the same request pattern as requestUserinfo, but sends no parameters of its own.
     * Only the code 1 toast and the error toast are shown to the user.
     */
    private void RecieveMessage() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.service-host.example/index.php?g=Admin&m=app&a=RecieveMessage", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                UtilDialog.closeDialogProcess();

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {

                    } else if (code == 1 && getActivity() != null) {
                        Toast.makeText(getActivity(), "暂无数据！", Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilDialog.closeDialogProcess();
                if (getActivity() != null) Toast.makeText(getActivity(), "同步失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Starts from an empty map, so the body holds only what getSigAndParam adds.
                return ServiceApi.getSigAndParam(map);
            }

        };

        // Like the user-info request, this one is added to the shared static queue and not to a
        // queue owned by the fragment.
        ServiceApi.queue.add(request);
    }

}
