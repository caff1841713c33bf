/*
 * Shows one comment with the specification it belongs to, taking the comment text, author and
 * specification fields from the launching intent, and lists the replies to that comment fetched by
 * a signed POST request. onCreate must run initViews before initDatas, because initDatas fills the
 * views and queues the first reply load. Each successful load rebuilds the reply list in
 * specification and hands it to showListViewComment, which builds the adapter once and later only
 * swaps its data. Tapping a reply's like or useful mark posts the wanted state and, on success,
 * edits that list entry in place and redraws.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import jack.nado.superspecification.R;
import jack.nado.superspecification.entities.EntityComment;
import jack.nado.superspecification.entities.EntitySpecification;
import jack.nado.superspecification.entities.EntityUser;
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.UtilCommonAdapter;
import jack.nado.superspecification.utils.UtilDialog;
import jack.nado.superspecification.utils.UtilLog;
import jack.nado.superspecification.utils.UtilViewHolder;
import jack.nado.superspecification.views.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCommentDetail extends Activity {

	private ImageView iv_back;
	private NetworkImageView iv_avatar;
	private NetworkImageView iv_specification_image;
	private TextView tv_publisher_name;
	private TextView tv_comment_content;
	private TextView tv_specification_title;
	private ListViewForScrollView lvComment;
	/**
	 * Null until the first successful reply load; showListViewComment creates it then and reuses
	 * it afterwards. The like and useful callbacks call onDataChange on it, which works because
	 * they can only be reached from rows this adapter drew.
	 */
	private UtilCommonAdapter adapterComment;
	/**
	 * This screen's own comment id, so a second comment detail opened on top of it changes nothing
	 * here. Both requests read it when the request is sent, and the reply screen gets it as an extra.
	 */
	public String comment_id;
	private TextView tv_commentE;
	private LinearLayout llcomment;
	private LinearLayout llcomplain;
	private LinearLayout ll_toSp;
	/**
	 * Taken from the intent; passed on to the reply-writing screen and sent with every like or
	 * useful request.
	 */
	private String term_id;

	/**
	 * Parsed from sp_id at start, then overwritten by each reply load with the manual_id of every
	 * reply in turn, so the last reply's value is what the specification link opens; with no
	 * replies it keeps the intent value.
	 */
	private long specificationId;
	/**
	 * Sent as manual_id in like and useful requests; unlike specificationId, reply loads never
	 * change it.
	 */
	private String sp_id;
	private String avatar;
	private String nicename;
	private String content;
	private String sp_img;
	private String sp_title;

	/**
	 * This screen's own. Every successful reply load replaces its comment list, and the adapter
	 * reads that list.
	 */
	public EntitySpecification specification = new EntitySpecification();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitycommentdetail);
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 写完回复回到本页时刷新回复列表
		CommentComment();
	}

	/**
	 * 实例化组件
	 */
	private void initViews() {

		tv_commentE = (TextView) findViewById(R.id.tv_commentE);
		lvComment = (ListViewForScrollView) findViewById(R.id.lv_activity_want_buy_specification_detail_comment);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_avatar = (NetworkImageView) findViewById(R.id.iv_activity_want_buy_specification_detail_publisher_head_image);
		tv_comment_content = (TextView) findViewById(R.id.tv_comment_content);
		tv_specification_title = (TextView) findViewById(R.id.tv_specification_title);
		iv_specification_image = (NetworkImageView) findViewById(R.id.iv_specification_image);
		tv_publisher_name = (TextView) findViewById(R.id.tv_publisher_name);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		llcomment = (LinearLayout) findViewById(R.id.ll_comment);
		llcomplain = (LinearLayout) findViewById(R.id.ll_complain);
		ll_toSp = (LinearLayout) findViewById(R.id.ll_toSp);

	}

	/**
	 * 为组件添加数据和适配器
	 */
	private void initDatas() {
		Intent intent = getIntent();
		comment_id = intent.getStringExtra("comment_id");
		avatar = intent.getStringExtra("avatar");
		nicename = intent.getStringExtra("nicename");
		content = intent.getStringExtra("content");
		sp_img = intent.getStringExtra("sp_img");
		sp_title = intent.getStringExtra("sp_title");
		sp_id = intent.getStringExtra("sp_id");
		// sp_id must be a decimal number string: Long.parseLong throws on null or any other text,
		// which would end onCreate here.
		specificationId = Long.parseLong(sp_id);
		term_id = intent.getStringExtra("term_id");

		iv_avatar.setImageUrl(avatar,
				ServiceApi.imageLoader);
		tv_specification_title.setText(sp_title);
		tv_comment_content.setText(content);
		iv_specification_image.setImageUrl(sp_img,
				ServiceApi.imageLoader);

		tv_publisher_name.setText(nicename);
		// Queued only after the header views are filled; Volley later delivers the response to the
		// listener on the main thread.
		CommentComment();
	}

	/**
	 * 为组件添加不同的事件
	 */
	private void initEvents() {
		tv_commentE.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the reply-writing screen for this comment; coming back stops and restarts
				// this activity, so onRestart reloads the list.
				Intent intent = new Intent(ActivityCommentDetail.this,
						ActivityCommentComent.class);
				intent.putExtra("term_id", term_id);
				intent.putExtra("comment_id", comment_id);
				startActivity(intent);

			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_toSp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ActivityMain.sp_type picks the detail screen: 1 opens
				// ActivityWantBuySpecificationDetail with the extra key id, 2 opens
				// ActivityAlreadyBuySpecificationDetail with specificationId. Any other value
				// makes the tap do nothing.
				if (ActivityMain.sp_type == 1) {
					Intent intent = new Intent(ActivityCommentDetail.this,
							ActivityWantBuySpecificationDetail.class);
					intent.putExtra("id", specificationId);
					startActivity(intent);
				} else if (ActivityMain.sp_type == 2) {
					Intent intent = new Intent(ActivityCommentDetail.this,
							ActivityAlreadyBuySpecificationDetail.class);
					intent.putExtra("specificationId", specificationId);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * 将评论列表显示出来
	 */
	private void showListViewComment() {
		// The adapter is built once around the list held at that moment and set on the ListView
		// once; later loads hand the new list to onDataChange instead of building a second
		// adapter.
		if (adapterComment == null) {

			adapterComment = new UtilCommonAdapter<EntityComment>(this,
					specification.getListComment(),
					R.layout.adapter_commentcomment) {

				@Override
				public void convert(final UtilViewHolder holder,
						final EntityComment comment) {
					if (specification.getListComment().size() == 0) {

						llcomment.setVisibility(View.GONE);
					} else {
						NetworkImageView niv_img = (NetworkImageView) holder
								.getView(R.id.iv_adapter_want_buy_specification_comment_head_image);

						niv_img.setDefaultImageResId(R.drawable.user_default_image);
						niv_img.setTag(comment.getPublisher().getImageUrl());
						niv_img.setImageUrl(comment.getPublisher()
								.getImageUrl(), ServiceApi.imageLoader);
						// zanStatus is the state a tap asks for, the opposite of the current one:
						// a liked reply (isZan 1) sends 0 to unlike, any other value sends 1.
						final int zanStatus;
						final ImageView iv_adapter_comment_zan = (ImageView) holder
								.getView(R.id.iv_adapter_comment_zan);
						if (comment.getIsZan() == 1) {

							iv_adapter_comment_zan
									.setImageResource(R.drawable.zan_big_orange);
							zanStatus = 0;
						} else {

							iv_adapter_comment_zan
									.setImageResource(R.drawable.zan_big_gray);
							zanStatus = 1;
						}

						iv_adapter_comment_zan
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The row position at click time is the index the response
										// callback edits, so the list must still hold the same
										// entries in the same order when the response arrives.
										CommentCommentAttitude(1, zanStatus, comment
												.getId() + "", holder
												.getPosition());

									}
								});

						final TextView tv_adapter_comment_usefull = (TextView) holder
								.getView(R.id.tv_adapter_comment_usefull);
						final ImageView iv_adapter_comment_usefull = (ImageView) holder
								.getView(R.id.iv_adapter_comment_usefull);

						// Same target-state rule as zanStatus, for the useful mark (type 2).
						final int usefullStatus;
						if (comment.getIsUsefull() == 1) {
							iv_adapter_comment_usefull
									.setImageResource(R.drawable.usefull_small_orange);
							tv_adapter_comment_usefull
									.setTextColor(getResources().getColor(
											R.color.text_orange));
							usefullStatus = 0;
						} else {
							iv_adapter_comment_usefull
									.setImageResource(R.drawable.usefull_small);
							tv_adapter_comment_usefull
									.setTextColor(getResources().getColor(
											R.color.deepblue));
							usefullStatus = 1;
						}

						iv_adapter_comment_usefull
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										CommentCommentAttitude(2, usefullStatus, comment
												.getId() + "", holder
												.getPosition());

									}
								});
						// Tapping the label sends the same request as tapping the icon.
						tv_adapter_comment_usefull
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										CommentCommentAttitude(2, usefullStatus, comment
												.getId() + "", holder
												.getPosition());

									}
								});

						holder.setText(
								R.id.tv_adapter_want_buy_specification_comment_user_name,
								comment.getPublisher().getName());
						holder.setText(
								R.id.tv_adapter_want_buy_specification_comment_content,
								comment.getContent());
						holder.setText(
								R.id.tv_adapter_want_buy_specification_comment_create_time,
								comment.getCreateTime());
						holder.setText(
								R.id.tv_adapter_want_buy_specification_comment_zan,
								comment.getZanCount() + "");
					}
				}
			};

			lvComment.setAdapter(adapterComment);
		} else {
			adapterComment.onDataChange(specification.getListComment());
		}
		// 没有回复时隐藏整个回复块
		llcomment.setVisibility(specification.getListComment().size() == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * 点赞不赞同
	 */
	private void CommentCommentAttitude(final int type, final int status,
			final String comment_comment_id, final int position) {

		// 造请求
		StringRequest request = new StringRequest(Request.Method.POST,
				"https://www.appserver.example/index.php?g=Admin&m=app&a=CommentCommentAttitude",
				new Response.Listener<String>() {

					// Only a response whose code is 0 changes anything, and then only the entry at
					// position. Any other code, or JSON that fails to parse, leaves the list as it
					// was and is only logged.
					@Override
					public void onResponse(String response) {
						UtilLog.d("----->", "getSpecificationData", response);
						UtilDialog.closeDialogProcess();
						try {
							JSONObject jsonObject = new JSONObject(response);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								// Example: type 1, status 1 on a reply with 3 likes sets isZan to
								// 1 and zanCount to 4, then redraws; status 0 would set isZan 0
								// and zanCount 2.
								if (type == 1 && status == 1) {
									specification.getListComment()
											.get(position).setIsZan(1);
									specification.getListComment()
											.get(position)
											.setZanCount(
													specification
															.getListComment()
															.get(position)
															.getZanCount() + 1);

									adapterComment
											.onDataChange(specification
													.getListComment());

								}
								if (type == 1 && status == 0) {
									specification.getListComment()
											.get(position).setIsZan(0);
									specification.getListComment()
											.get(position)
											.setZanCount(
													specification
															.getListComment()
															.get(position)
															.getZanCount() - 1);
									adapterComment
											.onDataChange(specification
													.getListComment());

								}

								// The useful mark has no counter here, so only isUsefull changes.
								if (type == 2 && status == 1) {
									specification.getListComment()
											.get(position).setIsUsefull(1);

									adapterComment
											.onDataChange(specification
													.getListComment());

								}
								if (type == 2 && status == 0) {
									specification.getListComment()
											.get(position).setIsUsefull(0);
									adapterComment
											.onDataChange(specification
													.getListComment());

								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// Network failures only log and close the dialog; the row keeps its old state,
					// so tapping again sends the same target status.
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						UtilLog.d("----->", "getSpecificationData", "error");
						UtilDialog.closeDialogProcess();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Sends the reply id, this screen's comment id and sp_id as manual_id, together
				// with type and target status. FragmentUser.user must be set, since its id is read
				// here; the map is signed by ServiceApi.getSigAndParam before sending.
				Map<String, String> map = new HashMap<String, String>();
				map.put("comment_comment_id", comment_comment_id);
				map.put("customer_id", FragmentUser.user.getId() + "");
				map.put("status", status + "");

				map.put("comment_id", comment_id);
				map.put("manual_id", sp_id);

				map.put("type", type + "");
				map.put("term_id", term_id);
				return ServiceApi.getSigAndParam(map);
			}
		};

		// 将请求添加进请求队列
		ServiceApi.queue.add(request);

	}

	/**
	 * 获取评论
	 */
	private void CommentComment() {

		StringRequest request = new StringRequest(Request.Method.POST,
				"https://www.appserver.example/index.php?g=Admin&m=app&a=CommentComment",
				new Response.Listener<String>() {

					// Replaces the whole reply list on each code-0 response. A missing field in
					// any entry throws JSONException, and the list shown keeps its previous
					// contents.
					@Override
					public void onResponse(String response) {
						UtilLog.d("----->", "getSpecificationData", response);

						UtilDialog.closeDialogProcess();
						try {
							JSONObject jsonObject = new JSONObject(response);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								// A fresh list per load; its entries reach the adapter only
								// through setListComment, after every element has parsed.
								List<EntityComment> listComment = new ArrayList<EntityComment>();
								JSONArray jsonArrayComment = jsonObject
										.getJSONArray("data");

								for (int i = 0; i < jsonArrayComment.length(); i++) {
									JSONObject jsonObjectComment = jsonArrayComment
											.getJSONObject(i);

									EntityComment comment = new EntityComment();

									specificationId = jsonObjectComment
											.getLong("manual_id");
									comment.setId(jsonObjectComment
											.getLong("id"));

									comment.setContent(jsonObjectComment
											.getString("content"));

									comment.setCreateTime(jsonObjectComment
											.getString("createtime"));

									// like_status and collection_status become isZan and
									// isUsefull; the row code treats 1 as set and any other value
									// as unset.
									comment.setIsZan(jsonObjectComment
											.getInt("like_status"));

									comment.setZanCount(jsonObjectComment
											.getInt("like_num"));

									comment.setIsUsefull(jsonObjectComment
											.getInt("collection_status"));
									// 发布者
									EntityUser commenter = new EntityUser();
									commenter.setName(jsonObjectComment
											.getString("nicename"));

									commenter.setImageUrl(jsonObjectComment
											.getString("avatar"));
									comment.setPublisher(commenter);

									listComment.add(comment);
								}

								specification.setListComment(listComment);
								showListViewComment();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						UtilLog.d("----->", "getSpecificationData", "error");
						UtilDialog.closeDialogProcess();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Only the comment id and the current user's id are sent, signed the same way as
				// the like and useful request.
				Map<String, String> map = new HashMap<String, String>();
				map.put("comment_id", comment_id + "");
				map.put("customer_id", FragmentUser.user.getId() + "");
				return ServiceApi.getSigAndParam(map);
			}
		};

		// 将请求添加进请求队列
		ServiceApi.queue.add(request);

	}
}
