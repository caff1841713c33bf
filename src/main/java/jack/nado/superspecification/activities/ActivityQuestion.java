/*
 * Shows a list of questions for one model, loaded from a server, and lets the user switch between
 * four or five question lists through a popup of sort tabs. onCreate runs initViews, then
 * initDatas, then initEvents. initDatas reads modelId and mode from the launching intent and
 * builds the tab entries, and initEvents wires the listeners and requests the first list. Tab
 * position p asks the server for type p+1. The reply is parsed into listQuestion, and
 * showListViewSpecification then puts a new adapter over that list with a row layout chosen by
 * type. The public static fields term_id, type_question and type_buy are written here as state
 * shared with other classes.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import jack.nado.superspecification.R;
import jack.nado.superspecification.entities.EntityModel;
import jack.nado.superspecification.entities.EntitySpecification;
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.UtilCommonAdapter;
import jack.nado.superspecification.utils.UtilLog;
import jack.nado.superspecification.utils.UtilViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single screen whose rows, tab highlight and request parameters all come from the instance lists
 * and the values read from the intent.
 */
public class ActivityQuestion extends Activity {
	private ImageView ivBack, ivSearch;
	private ListView lvQuestion;
	private TextView tv_sort;
    private PopupWindow winSort;
	/**
	 * Replaced by a new adapter on every showListViewSpecification call rather than being
	 * refreshed in place.
	 */
	private UtilCommonAdapter adapter = null;
	/**
	 * Gets one entry, holding title, content and id, for each question in listQuestion after every
	 * response.
	 */
	private List<EntitySpecification> listSpecification = new ArrayList<EntitySpecification>();
    /**
     * Sort tab entries in display order, where index i stands for request type i+1;
     * getIsUsefull()==1 marks the tab drawn as selected.
     */
    private List<EntitySpecification> listSort = new ArrayList<EntitySpecification>();
    /**
     * Backs the list rows and is indexed by row position in the item click handler; the adapters
     * wrap this same list, so positions match.
     */
    public List<EntityModel> listQuestion =  new ArrayList<EntityModel>();

	/**
	 * Stays -1 when the intent carries no "modelId" extra, and is then sent to the server as "-1".
	 */
	private long modelId=-1;
	private int old_type_question=1;
	/**
	 * Read from the intent ("mode", -1 if absent); 2 adds the fifth tab, and the value is sent as
	 * "type_two" on every request.
	 */
	private int mode;
    /**
     * String form of modelId, e.g. "-1" when no extra was given.
     */
    public static String term_id;
	//第一个tab:热门回答,第二个tab:我的问题，第三个：我关注的问题，第四个:有用的回答，第五个:等你回答的问题
   public static int type_question=0;
	/**
	 * Holds the type of the question row most recently tapped.
	 */
	public static int type_buy=1;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);

		// The order matters: initDatas must fill listSort and modelId before initEvents, which
		// starts the first request and makes the sort popup usable.
		initViews();
		initDatas();
		initEvents();
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_activity_want_buy_specification_list_back);
		lvQuestion = (ListView) findViewById(R.id.lv_activity_question);
		tv_sort = (TextView) findViewById(R.id.et_activity_question_sort);
		ivSearch = (ImageView) findViewById(R.id.iv_activity_question_search);
		
	}

	private void initEvents() {
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back icon closes this screen and returns to the previous activity.
				finish();
			}
		});
		tv_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("点击到sort");
                // Opens the popup anchored under the sort label, or closes it if it is already
                // showing.
                getSortWin(ActivityQuestion.this, findViewById(R.id.et_activity_question_sort));
            }

        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityQuestion.this,ActivityQuestionSearch.class);
                // The search screen gets the same model id this list is filtered by.
                intent.putExtra("modelId", modelId);
                startActivity(intent);
            }
        });

        // First load is type 1, which matches the first tab, the one initDatas marks selected.
        requestQuestionList(1);
        lvQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(ActivityQuestion.this, ActivityQuestionDetail.class);
                // The id is passed as a String, built by concatenating it with an empty string.
                intent.putExtra("question_id",""+listQuestion.get(position).getId());
                // Stored in the public static type_buy before the detail screen starts.
                type_buy=listQuestion.get(position).getType();
                startActivity(intent);
            }
        });
		
	}
	
	private void initDatas() {
		Intent intent=getIntent();
		modelId=intent.getLongExtra("modelId", -1);
		term_id=""+modelId;
		// -1 when absent, which, like any value other than 2, gives four tabs.
		mode=intent.getIntExtra("mode", -1);

        // Each tab is an EntitySpecification holding only a title and a selected flag; only the
        // first starts selected.
        EntitySpecification que = new EntitySpecification();
        que.setTitle("热门回答");
        que.setIsUsefull(1);
        listSort.add(que);
        que = new EntitySpecification();
        que.setTitle("我的问题");
        que.setIsUsefull(0);
        listSort.add(que);
        que = new EntitySpecification();
        que.setTitle("我关注的问题");
        que.setIsUsefull(0);
        listSort.add(que);
        que = new EntitySpecification();
        que.setTitle("有用的回答");
        que.setIsUsefull(0);
        listSort.add(que);
        // Only mode 2 adds the fifth tab, so listSort has five entries then and four otherwise;
        // the popup click handler depends on this count.
        if (mode == 2){
            que = new EntitySpecification();
            que.setTitle("等你回答");
            que.setIsUsefull(0);
            listSort.add(que);
        }
	}

    private void showListViewSpecification(final int type_que) {
		type_question=type_que;
        // Type 5 uses a separate row layout showing only title and content plus an answer button;
        // every other type shares the question layout.
        if (type_que==5){
            old_type_question=5;
            adapter = new UtilCommonAdapter<EntityModel>(ActivityQuestion.this, listQuestion, R.layout.adapter_waitanswer) {
                @Override
                public void convert(UtilViewHolder holder,final EntityModel item) {
                    TextView tvtitle=(TextView) holder.getView(R.id.tv_adapter_question_title);
                    tvtitle.setText(item.getName());
                    TextView tvcontent=(TextView)holder.getView(R.id.tv_adapter_question_content);
                    tvcontent.setText(item.getDescription());
                    TextView tvanswer=(TextView)holder.getView(R.id.tv_adapter_answer);
                    // Set on every bind because rows are recycled, so each button captures the
                    // item currently bound to it.
                    tvanswer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(ActivityQuestion.this,ActivityAnswer.class);
                            // Opens the answer screen for this row's question, with the id again
                            // passed as a String.
                            intent.putExtra("question_id", ""+item.getId());
                            startActivity(intent);
                        }
                    });
                }
            };

        }
        else {
            old_type_question=1;
            adapter = new UtilCommonAdapter<EntityModel>(ActivityQuestion.this, listQuestion, R.layout.adapter_question) {
                @Override
                public void convert(UtilViewHolder holder, final EntityModel item) {
                    TextView tvtitle = (TextView) holder.getView(R.id.tv_adapter_question_title);
                    tvtitle.setText(item.getName());
                    TextView tvcontent = (TextView) holder.getView(R.id.tv_adapter_question_content);
                    tvcontent.setText(item.getDescription());
                    TextView tvcreatetime = (TextView) holder.getView(R.id.tv_adapter_answer_create_time);
                    TextView tvusenum = (TextView) holder.getView(R.id.tv_adapter_answer_num);

                    // Type 1 fills both the create-time and use-count views; types 2 to 4 write
                    // the time into the use-count view and leave the create-time view as the
                    // layout has it.
                    if (type_que == 1) {
                        tvcreatetime.setText(item.getTime());
                        tvusenum.setText(item.getUse_num());
                    }
                    else {
                        tvusenum.setText(item.getTime());
                    }
                    // The nickname goes into the view with the rank id.
                    holder.setText(R.id.tv_adapter_question_rank, item.getNicename());
                    NetworkImageView iv_img = (NetworkImageView) holder.getView(R.id.iv_head);
                    iv_img.setTag(item.getImageUrl());
                    // The default drawable stays visible until the network image finishes loading
                    // through the shared ServiceApi.imageLoader.
                    iv_img.setDefaultImageResId(R.drawable.user_default_image);
                    if (iv_img.getTag().equals(item.getImageUrl())) {
                        iv_img.setImageUrl(item.getImageUrl(), ServiceApi.imageLoader);
                    }
                }

            };
        }
        // Setting a new adapter makes the list redraw from listQuestion with the new row layout.
        lvQuestion.setAdapter(adapter);

	}

	/**
	 * Acts as a toggle: a tap while the popup shows dismisses it; otherwise, also after the back
	 * key closed it, a tap opens it again.
	 */
	private void getSortWin(Context context, View parent) {
        if (winSort != null && winSort.isShowing()) {
            winSort.dismiss();
            winSort = null;
        } else {
            showPopupWindowSort(context, parent);
        }
    }
	
	/**
	 * Inflates and builds a fresh popup each time, so any tab highlight changes made since the
	 * last opening are shown.
	 */
	public void showPopupWindowSort(final Context context, View parent){
	    View vPopupWindow = LayoutInflater.from(context).inflate(R.layout.normalpopu,null,false);
	    ListView normal=(ListView)vPopupWindow.findViewById(R.id.normallist);
        UtilCommonAdapter<EntitySpecification> adaptersort = new UtilCommonAdapter<EntitySpecification>(
                ActivityQuestion.this, listSort, R.layout.adapter_question_sort) {

            @Override
            public void convert(UtilViewHolder holder, final EntitySpecification item) {
                TextView tvquestionsorttitle = (TextView) holder.getView(R.id.tv_question_sort);
                tvquestionsorttitle.setText(item.getTitle());
                // Selected tab is drawn orange, the others gray.
                if (item.getIsUsefull() == 1) {
                    tvquestionsorttitle.setTextColor(ActivityQuestion.this.getResources().getColor(R.color.text_orange));
                    tvquestionsorttitle.setBackgroundResource(R.drawable.corners_0_bg_orange);
                } else {
                    tvquestionsorttitle.setTextColor(ActivityQuestion.this.getResources().getColor(R.color.text_gray_1));
                    tvquestionsorttitle.setBackgroundResource(R.drawable.corners_0_bg_gray);
                }
            }
        };
	    normal.setAdapter(adaptersort);
	    normal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Toast.makeText(ActivityQuestion.this, listSort.get(position).getTitle(), Toast.LENGTH_LONG).show();
                // Every entry is cleared before the chosen one is marked, so exactly one tab is
                // highlighted afterwards.
                listSort.get(0).setIsUsefull(0);
                listSort.get(1).setIsUsefull(0);
                listSort.get(2).setIsUsefull(0);
                listSort.get(3).setIsUsefull(0);
                // Index 4 exists only in mode 2, as set up in initDatas.
                if (mode==2){
                    listSort.get(4).setIsUsefull(0);
                }
                listSort.get(position).setIsUsefull(1);
                // The sort label takes the chosen title and turns orange.
                tv_sort.setText(listSort.get(position).getTitle());
                tv_sort.setTextColor(ActivityQuestion.this.getResources().getColor(R.color.text_orange));
                // Position to type: e.g. tapping position 1 ("my questions") sends type 2, and the
                // response is read from "myquestionlist".
                requestQuestionList(position+1);
		        // winSort is set to null afterwards so that getSortWin's next tap opens a new
		        // popup instead of dismissing one.
		        winSort.dismiss();
		        winSort = null;
				
			}
		});
	    // Full screen and focusable, so the popup takes touches and the back key until it is
	    // dismissed.
	    winSort = new PopupWindow(vPopupWindow, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
	    winSort.showAsDropDown(parent);
	    
	    // Taps on the popup's own background, outside the list rows, close it.
	    vPopupWindow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (winSort != null) {
                    winSort.dismiss();
                    winSort = null;
                }
            }
        });
	    
	}
	//代表5个type的值
	 private void requestQuestionList(final int type_que) {
	        // Volley POST; both listeners run on the main thread, so they may touch views and the
	        // lists directly.
	        StringRequest request = new StringRequest(
	                Request.Method.POST,
	                "https://backend.example/index.php?g=Admin&m=app&a=QuestionList",
	                new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(final String s) {
	                        try {
	                            UtilLog.d("want buy:","requestWantBuyList",s);
	                            JSONObject jsonObject = new JSONObject(s);
	                            int code = jsonObject.getInt("code");
	                            // Only code 0 replaces the list; for any other code listQuestion
	                            // keeps its old rows, which are then shown again under the new
	                            // type's layout.
	                            if (code == 0) {
                                    // Cleared only after a successful code, before parsing, so a
                                    // parse error partway leaves just the items already added.
                                    listQuestion.clear();
	                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
	                                // Each type reads its own array key in "data" and its own item
	                                // shape.
	                                switch (type_que) {
                                        case 1:
                                            // Hot list items are flat: every field sits on the
                                            // item itself, and only this type fills use_num.
                                            JSONArray jsonArrayhotlist = jsonObjectData.getJSONArray("hotlist");
                                            for (int i = 0; i < jsonArrayhotlist.length(); i++) {
                                                EntityModel model = new EntityModel();
                                                JSONObject jsonObjectModel = jsonArrayhotlist.getJSONObject(i);
                                                model.setName(jsonObjectModel.getString("title"));
                                                model.setId(jsonObjectModel.getInt("id"));
                                                model.setDescription(jsonObjectModel.getString("content"));
                                                model.setUse_num(jsonObjectModel.getString("use_num"));
                                                model.setTime(jsonObjectModel.getString("create_time"));
                                                model.setImageUrl(jsonObjectModel.getString("avatar"));
                                                model.setNicename(jsonObjectModel.getString("nicename"));
                                                model.setType(jsonObjectModel.getInt("type"));
                                                listQuestion.add(model);
                                            }
                                            break;
                                        case 2:
                                            // Title, id and type come from the outer item;
                                            // content, time, avatar and nickname come from its
                                            // nested "my_question" object.
                                            JSONArray jsonArrayMyque = jsonObjectData.getJSONArray("myquestionlist");
                                            for (int i = 0; i < jsonArrayMyque.length(); i++) {

                                                JSONObject jsonObjectMyque = jsonArrayMyque.getJSONObject(i);
                                                JSONObject jsonObjectmyquestionlist=jsonObjectMyque.getJSONObject("my_question");
                                                EntityModel model = new EntityModel();
                                                model.setName(jsonObjectMyque.getString("title"));
                                                model.setId(jsonObjectMyque.getInt("id"));
                                                model.setType(jsonObjectMyque.getInt("type"));
                                                model.setDescription(jsonObjectmyquestionlist.getString("content"));
                                                model.setTime(jsonObjectmyquestionlist.getString("create_time"));
                                                model.setImageUrl(jsonObjectmyquestionlist.getString("avatar"));
                                                model.setNicename(jsonObjectmyquestionlist.getString("nicename"));
                                                listQuestion.add(model);
                                            }
                                            break;
                                        case 3:
                                            // Same shape as type 2, but the nested object is
                                            // "my_follow".
                                            JSONArray jsonArrayMyfol = jsonObjectData.getJSONArray("myfollowlist");
                                            for (int i = 0; i < jsonArrayMyfol.length(); i++) {

                                                JSONObject jsonObjectMyfol = jsonArrayMyfol.getJSONObject(i);
                                                JSONObject jsonObjectMyFollow=jsonObjectMyfol.getJSONObject("my_follow");
                                                EntityModel model = new EntityModel();
                                                model.setName(jsonObjectMyfol.getString("title"));
                                                model.setId(jsonObjectMyfol.getInt("id"));
                                                model.setType(jsonObjectMyfol.getInt("type"));
                                                model.setDescription(jsonObjectMyFollow.getString("content"));
                                                model.setTime(jsonObjectMyFollow.getString("create_time"));
                                                model.setImageUrl(jsonObjectMyFollow.getString("avatar"));
                                                model.setNicename(jsonObjectMyFollow.getString("nicename"));
                                                listQuestion.add(model);
                                            }
                                            break;
                                        case 4:
                                            // Here the nested part is an array, "my_collection",
                                            // and only its first element is read; an empty array
                                            // throws JSONException, and the catch below handles
                                            // it.
                                            JSONArray jsonArrayMycol= jsonObjectData.getJSONArray("mycollectionlist");
                                            for (int i = 0; i < jsonArrayMycol.length(); i++) {

                                                JSONObject jsonObjectMycol = jsonArrayMycol.getJSONObject(i);
                                                JSONArray jsonArrayMyCollection = jsonObjectMycol.getJSONArray("my_collection");
                                                EntityModel model = new EntityModel();
                                                JSONObject jsonObjectModel = jsonArrayMyCollection.getJSONObject(0);
                                                model.setName(jsonObjectMycol.getString("title"));
                                                model.setId(jsonObjectMycol.getInt("id"));
                                                model.setType(jsonObjectMycol.getInt("type"));
                                                model.setDescription(jsonObjectModel.getString("content"));
                                                model.setTime(jsonObjectModel.getString("create_time"));
                                                model.setImageUrl(jsonObjectModel.getString("avatar"));
                                                model.setNicename(jsonObjectModel.getString("nicename"));
                                                listQuestion.add(model);
                                            }
                                            break;
                                        case 5:
                                            // Items carry no time, avatar or nickname, which
                                            // matches the type 5 layout that shows only title and
                                            // content.
                                            JSONArray jsonArrayNoAnswer = jsonObjectData.getJSONArray("noanswerlist");
                                            for (int i = 0; i < jsonArrayNoAnswer.length(); i++) {
                                                EntityModel model = new EntityModel();
                                                JSONObject jsonObjectModel = jsonArrayNoAnswer.getJSONObject(i);
                                                model.setName(jsonObjectModel.getString("title"));
                                                model.setId(jsonObjectModel.getInt("id"));
                                                model.setType(jsonObjectModel.getInt("type"));
                                                model.setDescription(jsonObjectModel.getString("content"));
                                                listQuestion.add(model);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
	                            }

	                        } catch (JSONException e) {
	                            e.printStackTrace();
	                        }
                            // Runs after a failed parse or a nonzero code as well, copying the
                            // current listQuestion.
                            for (int i=0;i<listQuestion.size();i++){
                                EntitySpecification que=new EntitySpecification();
                                que.setTitle(listQuestion.get(i).getName());
                                que.setContent(listQuestion.get(i).getDescription());
                                que.setId(listQuestion.get(i).getId());
                                listSpecification.add(que);
                            }
                            // Rebuilds the list for the requested type whatever the outcome above.
                            showListViewSpecification(type_que);
	                    }
	                },
	                new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError volleyError) {
	                        // Network failures only show a toast; the list and the tab already
	                        // chosen stay as they are.
	                        Toast.makeText(ActivityQuestion.this, "获取失败，请检测网络重试！",
	                                Toast.LENGTH_SHORT).show();
	                    }
	                }) {
	            @Override
	            protected Map<String, String> getParams() throws AuthFailureError {
	                Map<String, String> map = new HashMap<String, String>();
	                map.put("type", type_que + "");
	                map.put("type_two",mode+"");
	                map.put("term_id",modelId+"");
	                // The user id is read from the static FragmentUser.user at send time.
	                map.put("customer_id", FragmentUser.user.getId() + "");
	                // The map goes through ServiceApi.getSigAndParam, and its return value is what
	                // gets posted.
	                return ServiceApi.getSigAndParam(map);
	            }
	        };
	        // Enqueued on the shared queue; the request runs asynchronously, and results arrive
	        // through the listeners above.
	        ServiceApi.queue.add(request);
	    }

}
