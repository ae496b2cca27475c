/*
 * Builds a home screen with an ad carousel, a message list that scrolls by itself, and four
 * practice-type buttons. On resume, when MainFragmentActivity.tabIsResume is 0, it reads ids from
 * encrypted shared preferences and posts a "listTestStatus" request in an AsyncTask. onPostExecute
 * then rebuilds the ad pages, indicator dots, message rows, the new-message badge and the button
 * states from the JSON reply. Two Handlers drive the timed motion: one moves the message list
 * every 2000 ms, and the other advances the ViewPager 2000 ms after each page selection. Before
 * any button opens an activity, it must pass isLoginDefault, and status "1" blocks three of them.
 */
package com.ixberix.tiku.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.Cosnt;
import com.ixberix.tiku.kjtk.ExaminationIsExist;
import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;
import com.ixberix.tiku.kjtk.activity.ChoosePointNodeActivity;
import com.ixberix.tiku.kjtk.activity.LoginActivity;
import com.ixberix.tiku.kjtk.activity.MainFragmentActivity;
import com.ixberix.tiku.kjtk.activity.PastAndGroupExamActivity;
import com.ixberix.tiku.kjtk.activity.WebViewActivity;
import com.ixberix.tiku.kjtk.url.URLSet;
import com.ixberix.tiku.kjtk.view.MyWatingDialog;
import com.ixberix.tiku.kjtk.view.ToastManager;
import com.ixberix.utils.AESEncryptor;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFirst extends Fragment{
	/**
	 * Root view inflated in onCreateView; initView and the click handlers look up their widgets
	 * through it.
	 */
	private View view;
	private ToastManager mToastManager;
	// 知识点练习按钮
	private ImageView mKnowledgeImg;
	// 智能练习按钮
	private ImageView mNoopsycheImg;
	// 历年考卷按钮
	private ImageView mPastExamPaperImg;
	// 组卷按钮
	private ImageView mGroupPaperImg;
	/**
	 * Option status for option_id "1" from listChooses; it stays null until a successful reply
	 * contains that id.
	 */
	private ExaminationIsExist mKnowledgeExam;
	/**
	 * Option_id "2"; while null, the smart-practice click does nothing beyond setting the
	 * application state.
	 */
	private ExaminationIsExist mNoopsycheExam;
	/**
	 * Option_id "3"; while null, the past-paper click does nothing beyond setting the application
	 * state.
	 */
	private ExaminationIsExist mPastExamPaper;
	/**
	 * Option_id "4"; while null, the group-paper click does nothing beyond setting the application
	 * state.
	 */
	private ExaminationIsExist mGroupPaper;
	public ViewPager vp;
	private LinearLayout ll_group;
	/**
	 * Ad page views; ViewPagerAdapter holds this same list instance, so clearing and refilling it
	 * changes the pager's pages.
	 */
	private ArrayList<View> views=new ArrayList<View>();
	private ViewPagerAdapter adapter;
	private ListView lv_message;
	private MessageAdapter adapter_message;
	/**
	 * One map per advert with keys id, url, pic and title; its size decides whether dots are
	 * updated and where adPageNum wraps.
	 */
	private ArrayList<HashMap<String, Object>> list_ad=new ArrayList<HashMap<String,Object>>();
	/**
	 * Backing list of MessageAdapter; each map has a title, and also id and url unless it is the
	 * "暂无消息" placeholder row.
	 */
	private ArrayList<HashMap<String, Object>> list_message=new ArrayList<HashMap<String,Object>>();
	private String subjectId;
	/**
	 * Indicator dots, filled only when there is more than one ad, so the index of a dot equals its
	 * page position.
	 */
	private ArrayList<ImageView> imageViews=new ArrayList<ImageView>();
	private String projectId;
	private MyWatingDialog mProgressDialog;
	/**
	 * Sent as the lastTime request parameter; it defaults to an empty string when the preference
	 * is absent.
	 */
	private String lastTime="";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view=inflater.inflate(R.layout.fragment_first, container, false);
		initView();
		
		return view;
	}
	
	@Override
	public void onResume() {
		// Data is reloaded only while tabIsResume is 0; otherwise resuming keeps whatever the last
		// reply built.
		if(MainFragmentActivity.tabIsResume==0){
			// Default null skips decryption in getAESSharedPreData, so a missing key yields null.
			subjectId=getAESSharedPreData(getActivity(), SharedPreferenceManager.SUBJECT_ID, null);
			projectId = getAESSharedPreData(getActivity(),
					SharedPreferenceManager.PROJECT_ID, null);
			lastTime = getAESSharedPreData(getActivity(), SharedPreferenceManager.LAST_TIME, "");
			getSubjectType();
		}
		super.onResume();
	}
	
	/**
	 * Looks up widgets, installs both adapters and all listeners, then starts the message ticker
	 * through run().
	 */
	private void initView(){
		mToastManager = new ToastManager(getActivity());
		mProgressDialog=new MyWatingDialog(getActivity());
		ll_group=(LinearLayout) view.findViewById(R.id.ll_group);
		vp=(ViewPager) view.findViewById(R.id.vp);
		MainFragmentActivity.menu.addIgnoredView(vp);
		MainFragmentActivity.menu.addIgnoredView(ll_group);
		// The adapter keeps a reference to views, not a copy.
		adapter=new ViewPagerAdapter(views);
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// With a single ad there are no dots, so this guard keeps imageViews.get(position)
				// off an empty list.
				if(list_ad.size()>1){
					int size=imageViews.size();
					for (int i = 0; i < size; i++) {
						imageViews.get(i).setBackgroundResource(R.drawable.page_indicator);
					}
					imageViews.get(position).setBackgroundResource(R.drawable.page_indicator_focused);
					// Targets the next page. For example, with 3 ads, selecting page 2 gives 3,
					// which startAutoScroll wraps to 0 after queuing, so the delayed scroll
					// returns to page 0.
					adPageNum=position+1;
					startAutoScroll();
				}
				
            }
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		lv_message=(ListView) view.findViewById(R.id.lv_message);
		adapter_message=new MessageAdapter();
		lv_message.setAdapter(adapter_message);
		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The placeholder row has no "url" key, so the title check must come first.
				if(!list_message.get(position).get("title").toString().equals("暂无消息")){
					String url=list_message.get(position).get("url").toString();
					if(url.length()!=0){
						Intent intent=new Intent(getActivity(), WebViewActivity.class);
						intent.putExtra("url", "http://"+url);
						intent.putExtra("title", list_message.get(position).get("title").toString());
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			}
		});
		
		// 知识点练习
		mKnowledgeImg = (ImageView) view
				.findViewById(R.id.knowledgeImg);
		// Unlike the other three buttons, this one checks only login or trial state, not
		// mKnowledgeExam.
		mKnowledgeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GdwxQuestionApplication.setState(Cosnt.ATV_CHOOSE_QUESTION_TYPE);
				// The argument is passed on to LoginActivity as the "trial" extra when login is
				// required.
				if (isLoginDefault(0)) {
					Intent i = new Intent(getActivity(),
							ChoosePointNodeActivity.class);
					i.putExtra("imgContext", Cosnt.KNOWLEDGE_POINT_ACTIVITY);
					startActivity(i);
					getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			}
		});

		// 智能练习
		mNoopsycheImg = (ImageView) view
				.findViewById(R.id.noopsycheImg);
		mNoopsycheImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GdwxQuestionApplication.setState(Cosnt.ATV_CHOOSE_QUESTION_TYPE);
					// Both conditions must hold: a login or trial session, and a status already
					// received from the server.
					if (isLoginDefault(1)
							&& mNoopsycheExam != null) {
						// Status "1" is also what onPostExecute paints with the gray background.
						if (mNoopsycheExam.getStatus().equals("1")) {
							mToastManager.show(R.string.no_question);
						} else {
							Intent i = new Intent(getActivity(),
									ChoosePointNodeActivity.class);
							i.putExtra("imgContext", Cosnt.NOOPSYCHE_ACTIVITY);
							startActivity(i);
							getActivity().overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					}
			}
		});

		// 历年试卷
		mPastExamPaperImg = (ImageView) view
				.findViewById(R.id.pastExamPaperImg);
		mPastExamPaperImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				GdwxQuestionApplication.setState(Cosnt.ATV_CHOOSE_QUESTION_TYPE);
					// Same rule as the smart-practice button, applied to option "3".
					if (isLoginDefault(2)
							&& mPastExamPaper != null) {
						if (mPastExamPaper.getStatus().equals("1")) {
							mToastManager.show(R.string.no_question);
						} else {
							Intent i = new Intent(getActivity(),
									PastAndGroupExamActivity.class);
							i.putExtra("imgContext", Cosnt.PASTEXAM_ACTIVITY);
							startActivity(i);
							getActivity().overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					}
			}
		});

		// 组卷
		mGroupPaperImg = (ImageView) view
				.findViewById(R.id.groupPaperImg);
		mGroupPaperImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				GdwxQuestionApplication.setState(Cosnt.ATV_CHOOSE_QUESTION_TYPE);
					// Same rule as the smart-practice button, applied to option "4".
					if (isLoginDefault(3)
							&& mGroupPaper != null) {
						if (mGroupPaper.getStatus().equals("1")) {
							mToastManager.show(R.string.no_question);
						} else {
							Intent i = new Intent(getActivity(),
									PastAndGroupExamActivity.class);
							i.putExtra("imgContext", Cosnt.GROUP_ACTIVITY);
							startActivity(i);
							getActivity().overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					}
			}
		});
		
		// Each time the view is created, a new ticker chain starts; onDestroyView removes it.
		run();
	}
	
	// 未登录且非试用时跳转到登录页
		private boolean isLoginDefault(int type) {
			// Returns false only when LOGGED is "false" and the application's trial value is "-1".
			// In that case it opens LoginActivity first; any other combination returns true.
			boolean flag = false;
			if (getSharedPreData(getActivity(),
					SharedPreferenceManager.LOGGED, "false").equals("false")
					&& GdwxQuestionApplication.getInstance().getTrial()
							.equals("-1")) {
				Intent i = new Intent(getActivity(),
						LoginActivity.class);
				i.putExtra("trial", type);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				flag = true;
			}
			return flag;
		}
		// 读取Shared Preferences中的数据--不加密
		protected String getSharedPreData(Context context, String getObj,
				String defaultValue) {

			// Reads the raw stored string; no decryption is applied.
			return SharedPreferenceManager.getSharedPreferences(
					context).getString(getObj, defaultValue);
		}
		
		// 保存数据到Shared Preferences中--加密
		protected void setAESSharedPreData(Context context, String saveObj,
				String value) {
			// If encryption throws, null is written, and Android's putString treats a null value
			// as removing the key.
			String encrypted = null;
			try {
				encrypted = AESEncryptor.encrypt(
						"AES_KEY_PLACEHOLDER",
						value);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// commit() writes synchronously, so the value can be read back right after this call.
			SharedPreferenceManager.getSharedPreferences(context).edit()
					.putString(saveObj, encrypted).commit();
		}
		
		/**
		 * Shows the progress dialog and reads studentId and sessionId on the UI thread. The
		 * background task then builds and posts the request, and onPostExecute applies the reply.
		 */
		private void getSubjectType() {
			mProgressDialog.show();
			// The non-null defaults also pass through decryption; if that throws, the raw string
			// is returned.
			final String studentId = getAESSharedPreData(getActivity(), "studentId", "-1");
			final String sessionId = getAESSharedPreData(getActivity(),
					SharedPreferenceManager.SESSION_ID, "examplemobile");
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... arg0) {
					List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
					Map<String, String> map = new HashMap<String, String>();
					map.put("act", "listTestStatus");
					map.put("subjectId", subjectId);
					map.put("projectId", projectId);
					map.put("studentId", studentId);
					map.put("sessionId", sessionId);
					map.put("source", "15");
					map.put("lastTime", lastTime);
					// The token is an MD5 of sessionId, "listTestStatus" and studentId joined in
					// that order.
					map.put("token", SystemUtils
							.MD5(sessionId + "listTestStatus" + studentId));
					postList.add(map);
					// The post body is a list holding one map; onPostExecute treats a null result
					// as a network error.
					return DownloadManager.doPost(
							URLSet.URL_NEW,
							postList);
				}

				@Override
				protected void onPostExecute(String result) {
					// The fragment may have left its activity while the request ran.
					if (getActivity() == null) {
						return;
					}
					// Old data is dropped before parsing, so a failed or non-100 reply leaves an
					// empty carousel and message list.
					list_ad.clear();
					list_message.clear();
					views.clear();
					imageViews.clear();
					ll_group.removeAllViews();
					// Setting the adapter again makes the ViewPager drop the pages it held from
					// the list that was just cleared.
					vp.setAdapter(adapter);
					String type_id;
					if (result != null) {
						try {
							HashMap<String, ExaminationIsExist> typeMap = new HashMap<String, ExaminationIsExist>();
							JSONObject jsonObject = new JSONObject(result);
							String ret = jsonObject.getString("ret");
							// "100" means success and "104" an expired login; any other ret leaves
							// the cleared lists and shows no toast.
							if (ret.equals("100")) {
								JSONObject data = jsonObject
										.getJSONObject("data");
								
								//广告列表
								String listAdvert=data.getString("listAdvert");
								// An empty listAdvert gives one default-image page without dots,
								// tag or click action, and auto-scroll is not started.
								if(listAdvert.length()!=0){
									JSONArray arrayObject=new JSONArray(listAdvert);
									for (int i = 0; i < arrayObject.length(); i++) {
										String id=arrayObject.getJSONObject(i).getString("advertId");
										String url=arrayObject.getJSONObject(i).getString("advertUrl");
										String pic=arrayObject.getJSONObject(i).getString("advertPicUrl");
										String title=arrayObject.getJSONObject(i).getString("advertTitle");
										HashMap<String, Object> map=new HashMap<String, Object>();
										map.put("id", id);
										map.put("url", url);
										map.put("pic", pic);
										map.put("title", title);
										list_ad.add(map);
										View view=LayoutInflater.from(getActivity()).inflate(R.layout.item_pager, null);
										ImageView iv=(ImageView) view.findViewById(R.id.iv);
										iv.setImageResource(R.drawable.default_img);
										// The click handler reads url and title back from this
										// tag, not from loop variables.
										iv.setTag(map);
										iv.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												String url=((HashMap<String, Object>)v.getTag()).get("url").toString();
												if(url.length()!=0){
													Intent intent=new Intent(getActivity(), WebViewActivity.class);
													intent.putExtra("url", "http://"+url);
													intent.putExtra("title", ((HashMap<String, Object>)v.getTag()).get("title").toString());
													startActivity(intent);
													getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
												}
											}
										});
										// Shows the default image while loading and caches nothing
										// in memory or on disk, which means images are fetched
										// again after each reload.
										DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageOnLoading(R.drawable.default_img)
										.showImageOnFail(null)
										.cacheInMemory(false)
										.cacheOnDisk(false)
										.bitmapConfig(Bitmap.Config.RGB_565)
										.build();
										ImageLoader.getInstance().displayImage(
												URLSet.URL_UPLOADS+pic,
												iv,
												options);
										views.add(view);
										// No dots are created for a single ad, which keeps
										// imageViews empty and the page-selected guard valid.
										if(arrayObject.length()!=1){
											ImageView imageView = new ImageView(getActivity());
											// The size is 20 by 20 pixels; the padding is in
											// pixels too.
											imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
											imageView.setPadding(50, 0, 50, 0);
											imageViews.add(imageView);
											if (i == 0) {
												imageViews.get(i).setBackgroundResource(
														R.drawable.page_indicator_focused);
											} else {
												imageViews.get(i).setBackgroundResource(
														R.drawable.page_indicator);
											}
											ll_group.addView(imageViews.get(i));
										}
									}
									// Starts the carousel cycle. For example, with 3 ads and
									// adPageNum 1, page 1 is selected after 2000 ms, then page 2,
									// then adPageNum 3 wraps to 0 and page 0 follows.
									startAutoScroll();
								}else{
									View view=LayoutInflater.from(getActivity()).inflate(R.layout.item_pager, null);
									ImageView iv=(ImageView) view.findViewById(R.id.iv);
									iv.setImageResource(R.drawable.default_img);
									views.add(view);
								}
								
								//消息列表
								String listHotspots=data.getString("listHotspots");
								// An empty listHotspots yields the single "暂无消息" row, which the
								// item click ignores.
								if(listHotspots.length()!=0){
									JSONArray arrayObject=new JSONArray(listHotspots);
									for (int i = 0; i < arrayObject.length(); i++) {
										String id=arrayObject.getJSONObject(i).getString("hotspotsId");
										String title=arrayObject.getJSONObject(i).getString("hotspotsName");
										String url=arrayObject.getJSONObject(i).getString("hotspotsUrl");
										HashMap<String, Object> map=new HashMap<String, Object>();
										map.put("title", title);
										map.put("id", id);
										map.put("url", url);
										list_message.add(map);
									}
								}else{
									HashMap<String, Object> map=new HashMap<String, Object>();
									map.put("title", "暂无消息");
									list_message.add(map);
								}
								
								// 根据服务器消息ID与本地保存的消息ID判断消息状态
								String isNew=data.getString("isMessage");
								String strMessage=data.getString("strMessage");
								// Read unencrypted; the default "" contains no id, so any server
								// id counts as new.
								String localMessageIds=getSharedPreData(getActivity(), SharedPreferenceManager.MESSAGE_IDS, "");
								if(strMessage.length()!=0){
									String[] messageIds=strMessage.split(",");
									for (int i = 0; i < messageIds.length; i++) {
										// Local IDs are stored comma-wrapped, so ",7," is matched
										// whole. For example, strMessage "7,9" against local
										// ",3,7," misses 9 and forces isNew to "1".
										if(!localMessageIds.contains(","+messageIds[i]+",")){
											isNew="1";
											break;
										}
									}
								}
								// Values other than "0" and "1" leave the badge as it was; the
								// cast requires a MainFragmentActivity host.
								if(isNew.equals("0")){
									((MainFragmentActivity)getActivity()).showNewMsg(false);
								}else if(isNew.equals("1")){
									((MainFragmentActivity)getActivity()).showNewMsg(true);
								}
								
								// 同步选项内试卷
								JSONArray array = data
										.getJSONArray("listChooses");
								// Keyed by option_id, so a duplicate id keeps the last entry.
								for (int i = 0; i < array.length(); i++) {
									JSONObject subJsonObject = array
											.getJSONObject(i);
									ExaminationIsExist p = new ExaminationIsExist(
											subJsonObject
													.getString("status"),
											subJsonObject
													.getString("option_id"));
									typeMap.put(
											subJsonObject
													.getString("option_id"), p);
								}

								// Ids "1" to "4" map to the four buttons; a missing id leaves that
								// field and its background as the previous reply set them.
								type_id = "1";
								if (typeMap.containsKey(type_id)) {
									mKnowledgeExam = typeMap.get(type_id);
									// setStatus may rewrite "2" to "1" before the gray check, so
									// the rewritten option is grayed.
									setStatus(mKnowledgeExam);
									if (mKnowledgeExam.getStatus().equals("1")) {
										mKnowledgeImg
												.setBackgroundResource(R.drawable.button_knowledge_gray1);
									} else {
										mKnowledgeImg
												.setBackgroundResource(R.drawable.btn_type_knowledge);
									}
								}

								type_id = "2";
								if (typeMap.containsKey(type_id)) {
									mNoopsycheExam = typeMap.get(type_id);
									setStatus(mNoopsycheExam);
									if (mNoopsycheExam.getStatus().equals("1")) {
										mNoopsycheImg
												.setBackgroundResource(R.drawable.button_noopsyche_gray1);
									} else {
										mNoopsycheImg
												.setBackgroundResource(R.drawable.btn_type_noopsyche);
									}
								}

								type_id = "3";
								if (typeMap.containsKey(type_id)) {
									mPastExamPaper = typeMap.get(type_id);
									setStatus(mPastExamPaper);
									if (mPastExamPaper.getStatus().equals("1")) {
										mPastExamPaperImg
												.setBackgroundResource(R.drawable.button_past_exam_paper_gray1);
									} else {
										mPastExamPaperImg
												.setBackgroundResource(R.drawable.btn_type_exam_paper);
									}
								}

								type_id = "4";
								if (typeMap.containsKey(type_id)) {
									mGroupPaper = typeMap.get(type_id);
									setStatus(mGroupPaper);
									if (mGroupPaper.getStatus().equals("1")) {
										mGroupPaperImg
												.setBackgroundResource(R.drawable.group_paper_gray1);
									} else {
										mGroupPaperImg
												.setBackgroundResource(R.drawable.btn_type_group_paper);
									}
								}
							} else if(ret.equals("104")){
								// Clears the login preferences before opening LoginActivity, so
								// that screen starts logged out.
								commitLoginOut();
								mToastManager.show("登录过期");
								Intent i = new Intent(
										getActivity(),
										LoginActivity.class);
								startActivity(i);
								getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
							}
						} catch (Exception e) {
							 // A missing key or malformed JSON ends parsing here; lists keep
							 // whatever was added before the exception.
							 Log.e("e", e.toString());
							mToastManager.show(getActivity().getString(R.string.no_net_exception));
						}
						SystemUtils.dismissProgressDialog(mProgressDialog);
					} else {
						mToastManager.show(getActivity().getString(R.string.no_net_exception));
					}
					// Runs on every path, so the pager and list always show the cleared or rebuilt
					// data.
					adapter.notifyDataSetChanged();
					adapter_message.notifyDataSetChanged();
					mProgressDialog.dismiss();
				}
			}.execute((Void) null);
		}
		
		// 读取Shared Preferences中的数据--加密
		protected String getAESSharedPreData(Context context, String getObj,
			String defaultValue) {

			// A null value skips decryption. If decryption throws, the stored string is returned
			// unchanged.
			String value = SharedPreferenceManager.getSharedPreferences(
				context).getString(getObj, defaultValue);
			if (value != null) {
				try {
					value = AESEncryptor.decrypt(
						"AES_KEY_PLACEHOLDER",
						value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return value;
		}
		
		// 保存数据到Shared Preferences中--不加密
		protected void setSharedPreData(Context context, String saveObj,
				String value) {
			// A null value removes the key.
			SharedPreferenceManager.getSharedPreferences(context).edit()
					.putString(saveObj, value).commit();
		}
		
		/**
		 * Only when projectId is "2" is status "2" changed to "1", so that option is grayed and
		 * blocked; other projects keep the server status.
		 */
		private void setStatus(ExaminationIsExist ex) {
			if (projectId.equals("2")) {
				if (ex.getStatus().equals("2")) {
					ex.setStatus("1");
				}
			}
		}
		
		/**
		 * On ret 105 this clears the same login preferences as commitLoginOut, opens LoginActivity
		 * and toasts desc, which may be null. Any other ret, or a null result, shows the network
		 * error; a JSONException is only printed.
		 */
		protected void getWrongLoginInfo(String resultStr) {
			try {
				if (resultStr != null) {
					JSONObject jsonobject = new JSONObject(resultStr);
					int ret = jsonobject.getInt("ret");
					String desc = null;
					if (!jsonobject.isNull("desc"))
						desc = jsonobject.getString("desc");
					switch (ret) {
					case 105:// 提示错误
						Intent i = new Intent(getActivity(), LoginActivity.class);
						setSharedPreData(getActivity(),
								SharedPreferenceManager.LOGGED, "false");
						setSharedPreData(getActivity(),
								SharedPreferenceManager.SESSION_ID, null);
						setSharedPreData(getActivity(), "studentId", null);
						setAESSharedPreData(getActivity(), SharedPreferenceManager.LOGIN_DATE,
								getLocalSystemDate());
						startActivity(i);
						mToastManager.show(desc);
						break;
					default:
						mToastManager.show(getString(R.string.no_net_exception));
						break;
					}
				} else {
					mToastManager.show(getString(R.string.no_net_exception));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		protected String getLocalSystemDate() {
			long date = System.currentTimeMillis();
			return formatDate(date);
		}
		
		protected String formatDate(long date) {
			// Uses the device's default time zone, giving values such as "2000-01-31 08:05:09".
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			java.sql.Date dateObject = new java.sql.Date(date);
			return dateFormat.format(dateObject);
		}
		
		/**
		 * LOGGED is written plainly, SESSION_ID and studentId are removed, and LOGIN_DATE is
		 * stored encrypted; later encrypted reads of the removed keys fall back to their defaults.
		 */
		private void commitLoginOut(){
			setSharedPreData(getActivity(),
					SharedPreferenceManager.LOGGED, "false");
			setSharedPreData(getActivity(),
					SharedPreferenceManager.SESSION_ID, null);
			setSharedPreData(getActivity(), "studentId", null);
			setAESSharedPreData(getActivity(), SharedPreferenceManager.LOGIN_DATE,
					getLocalSystemDate());
		}
		
		/**
		 * Pages are the stored views themselves, so each view in list_views must have no other
		 * parent when it is added.
		 */
		private class ViewPagerAdapter extends PagerAdapter{
			private ArrayList<View> list_views;

	        private ViewPagerAdapter(ArrayList<View> views) {
	        	list_views=views;
	        }


	        @Override
	        public void destroyItem(ViewGroup container, int position, Object object) {
	        	// After views is cleared, pages still being destroyed are not in the list; the
	        	// size check avoids indexing an empty list.
	        	if(list_views.size()>0){
	        		 ViewPager pViewPager = ((ViewPager) container);
	 	            pViewPager.removeView(list_views.get(position));
	        	}
	        }

	        @Override
	        public Object instantiateItem(ViewGroup container, int position) {
	        	ViewPager pViewPager = ((ViewPager) container);
	        	pViewPager.addView(list_views.get(position));
	            return list_views.get(position);
	        }
			
			@Override
			public int getCount() {
				return list_views.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Identity comparison works because instantiateItem returns the page view itself.
				return arg0 == arg1;
			}
		}
		
		/**
		 * Reads list_message directly, so notifyDataSetChanged is required after that list
		 * changes.
		 */
		private class MessageAdapter extends BaseAdapter{

			@Override
			public int getCount() {
				return list_message.size();
			}

			@Override
			public Object getItem(int position) {
				return list_message.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is inflated on every call; convertView is not reused.
				View view=LayoutInflater.from(getActivity()).inflate(R.layout.item_message, null);
				TextView tv_title=(TextView) view.findViewById(R.id.tv_title);
				tv_title.setText(list_message.get(position).get("title").toString());
				return view;
			}
			
		}
		
		/**
		 * Each tick advances tickCount. Positions cycle 1, 2, 3, 4, then jump back to 0 on every
		 * fifth tick (tickCount = 5 gives setSelection(0)), so only the first five rows are
		 * visited.
		 */
		int tickCount=0;
		/**
		 * A Handler built without arguments binds to the Looper of the thread that constructs the
		 * fragment.
		 */
		Handler tickHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// tickCount is never reset, so the cycle continues across reloads.
				tickCount++;
				if(tickCount%5!=0)
				lv_message.smoothScrollToPosition(tickCount%5);
				else
					lv_message.setSelection(0);
			}
		};
		private Runnable tickRunnable = new Runnable() {
		    @Override
		    public void run() {
		      // The tick is queued before the next post, so each run moves the list once.
		      tickHandler.sendEmptyMessage(0);
		      // The runnable reposts itself every 2000 ms until onDestroyView removes it.
		      tickHandler.postDelayed(tickRunnable, 2000);
		    }
		};
		
		/**
		 * Called from initView, so every view creation starts the ticker chain again.
		 */
		public void run() {
		   tickHandler.post(tickRunnable);
		}

		@Override
		public void onDestroyView() {
			// The ticker and the ad scroll stop with the views they move.
			tickHandler.removeCallbacks(tickRunnable);
			tickHandler.removeMessages(0);
			// Removes only the pending scroll; flag_scroll keeps its value.
			handler.removeMessages(SCROLL_WHAT);
			super.onDestroyView();
		}
		
		/**
		 * Static, so it is shared by every instance of this fragment; sendScrollMessage acts only
		 * while it is true.
		 */
		private static boolean flag_scroll=false;
		/**
		 * This handler is separate from tickHandler, so the shared value 0 does not make
		 * removeMessages cancel the other's messages.
		 */
		final int SCROLL_WHAT=0;
        /**
         * Next page the scroll will select; it starts at 1 so the first scroll leaves page 0.
         */
        private int adPageNum=1;
        private class MyHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                scrollOnce();
            }
        }
        private MyHandler handler=new MyHandler();
		private void scrollOnce() {
			// The change of page fires onPageSelected, which queues the next scroll, so the
			// carousel keeps itself running.
			vp.setCurrentItem(adPageNum, true);//滚动
		}
        
        /**
         * The message is queued before the wrap, so the delayed scroll reads the wrapped value.
         */
        public void startAutoScroll() {  
            flag_scroll = true;  
            sendScrollMessage(2000);  
            if(adPageNum==list_ad.size())
            	adPageNum=0;
        }  
      
        /**
         * Removing before sending keeps at most one scroll message pending.
         */
        private void sendScrollMessage(long delayTimeInMills) {  
          /** remove messages before, keeps one message is running at most **/  
          if(handler!=null & flag_scroll)
        	  handler.removeMessages(SCROLL_WHAT);
        		  
          if(handler!=null & flag_scroll)
        	  handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);  
        }
        
        /**
         * Resets the carousel to target page 1, then runs onResume's reload, which fetches again
         * only while tabIsResume is 0.
         */
        public void refresh(){
        	flag_scroll=false;
        	adPageNum=1;
        	onResume();
        }
}
