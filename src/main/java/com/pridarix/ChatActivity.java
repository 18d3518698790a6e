/*
 * Runs the chat screen for one group conversation through RongIMClient, using the group id and
 * title passed in the starting Intent. It loads the latest messages into listMessage, and
 * MyAdaptre draws them oldest at the top. From this screen the user sends text, gallery or camera
 * images, several picked thumbnails, and hold-to-record voice clips. Incoming messages for the
 * same group are appended by a receive listener. A member list fetched over HTTP maps sender ids
 * to nicknames. Most send and receive paths finish by calling getdata(count), which swaps in a
 * fresh list and refreshes the adapter, so listMessage and count are the state every path shares.
 */
package com.pridarix;

import bratatra.PhotoAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import data.IMUserList;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.OnReceiveMessageListener;
import io.rong.imlib.RongIMClient.ResultCallback;
import io.rong.imlib.RongIMClient.SendImageMessageCallback;
import io.rong.imlib.RongIMClient.SendMessageCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.Message.MessageDirection;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.HTTPUtils;
import util.MD5;
import util.NetUtils;
import util.SharePerefenceUtils;
import util.TimeUtil;
import util.ToastUtils;
import util.UILUtils;
import util.VolleyListener;
import util.listview.HorizontalListView;
import util.listview.XListView;
import util.listview.XListView.IXListViewListener;

/**
 * 聊天界面
 */
public class ChatActivity extends Activity implements OnClickListener,
		IXListViewListener {
	/**
	 * The what-code the gallery scan thread posts to mHandler. It has the same value as
	 * CAMERA_WITH_DATA, but one is a Handler message code and the other an activity request code,
	 * so they never meet.
	 */
	private static final int SCAN_OK = 1;
	/**
	 * Recordings go under this directory. startVoice gives each one a random UUID file name ending
	 * in .amr.
	 */
	private static final String Vodice_PATH = "/sdcard/MyVoiceForder/Record/";
	private XListView lv_ChatContent;
	private ImageView img_Send;
	private LinearLayout ll_voice;
	private ImageView img_sendVoice;
	private EditText et_sentContent;
	private LinearLayout ll_img;
	private TextView tv_textSend;
	private HorizontalListView img_HorizontalListView;
	private TextView tv_imgSend;
	private Handler handler;
	/**
	 * Newest message first, because MyAdaptre reverses the index when drawing. getdata replaces
	 * the whole list; history loads, sends and the receive listener append to it.
	 */
	List<Message> listMessage = new ArrayList<Message>();
	private ImageView img_view;
	private AnimationDrawable animationDrawable;
	/**
	 * Stays null until the first gallery scan finishes, and sendphoto does nothing while it is
	 * null.
	 */
	private PhotoAdapter photoadapter;
	private String picName = "img.jpg";
	/**
	 * PHOTO_DIR is static, so it is set before this instance field is built, even though it is
	 * declared below.
	 */
	private String userSelectPath = PHOTO_DIR + "/" + picName;
	// 拍照图片存放目录
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/Photoimg");
	/**
	 * How many latest messages getdata asks for. It starts at 15, and each pull-to-refresh adds 15
	 * up to a cap of 30.
	 */
	int count = 15;
	/**
	 * Set by startVoice for each new recording and read later by sendVioceMEssage.
	 */
	private String mVodicesave_path = null;
	/**
	 * One player shared by every voice row. initData creates it and onDestroy releases it.
	 */
	private MediaPlayer mPlayer = null; // 播放语音
	private MediaRecorder mRecorder = null; // 录制
	private MediaRecorder mRecorder1 = null; // 录制
	private Button img_talk; // 说话
	private Button mBtnVoice;
	/**
	 * Written by the scan thread, then read on the main thread only after SCAN_OK reaches
	 * mHandler.
	 */
	private List<String> img_path = new ArrayList<String>();
	private GridView grid;
	private MyAdaptre myAdaptre;
	/**
	 * Filled in the background by getUserList. Rows drawn before it arrives show no sender name.
	 */
	ArrayList<IMUserList> imuserlist = new ArrayList<IMUserList>();
	private String groupId;
	private String groupname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		lv_ChatContent = (XListView) findViewById(R.id.lv_ChatContent);
		img_Send = (ImageView) findViewById(R.id.img_Send);
		img_Send.setOnClickListener(this);
		ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
		img_sendVoice = (ImageView) findViewById(R.id.img_sendVoice);
		et_sentContent = (EditText) findViewById(R.id.et_sentContent);
		ll_img = (LinearLayout) findViewById(R.id.ll_img);
		tv_textSend = (TextView) findViewById(R.id.tv_textSend);
		img_talk = (Button) findViewById(R.id.img_talk);
		img_HorizontalListView = (HorizontalListView) findViewById(R.id.img_HorizontalListView);
		tv_imgSend = (TextView) findViewById(R.id.tv_imgSend);
		img_view = (ImageView) findViewById(R.id.img_view);
		img_view.setOnClickListener(this);
		tv_imgSend.setOnClickListener(this);
		tv_textSend.setOnClickListener(this);
		// groupId must be read here, before getdata, clearMessagesUnreadStatus and the receive
		// listener use it.
		Intent intent = getIntent();
		groupId = intent.getStringExtra("groupId");
		groupname = intent.getStringExtra("groupname");
		// Created on the main thread, so Runnables posted to it by the receive listener can touch
		// views.
		handler = new Handler();
		img_sendVoice.setOnClickListener(this);
		TextView tv_xiangce = (TextView) findViewById(R.id.tv_xiangce);
		tv_xiangce.setOnClickListener(this);
		findViewById(R.id.tv_paizhao).setOnClickListener(this);
		initTitle();
		getUserList();
		// 加载聊天记录
		getdata(count);
		// 标记成已读状态
		clearMessagesUnreadStatus();
		// Registered for the whole client; onDestroy sets it back to null.
		RongIMClient.setOnReceiveMessageListener(new MyReceiveMessageListener()); // 实例化

		lv_ChatContent.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping any chat row closes the voice and image panels.
				ll_voice.setVisibility(View.GONE);
				ll_img.setVisibility(View.GONE);
			}
		});
		// Creates mPlayer before any voice row can be tapped.
		initData();
		lv_ChatContent.setXListViewListener(this);
		et_sentContent.addTextChangedListener(mTextWatcher);
		et_sentContent.setOnClickListener(this);
		// Press and hold to record, release to finish. Returning false lets the button keep its
		// normal touch handling.
		img_talk.setOnTouchListener(new OnTouchListener() {
			private long vodice_timestart;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// If there is no recorder (prepare failed, or the gesture was already cancelled or
				// finished), every event except a new DOWN is ignored. This keeps release() from
				// being called on null.
				if (mRecorder == null && event.getAction() != MotionEvent.ACTION_DOWN) {
					return false;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					vodice_timestart = System.currentTimeMillis();
					startVoice();
					break;
				// A cancelled gesture throws the recording away without sending it.
				case MotionEvent.ACTION_CANCEL:
					img_talk.setBackgroundResource(R.drawable.vodice_n);
					mRecorder.release();
					mRecorder = null;
					break;
				case MotionEvent.ACTION_UP:
					long vodice_timestop = System.currentTimeMillis();
					// Stored in a field because sendVioceMEssage reads it to work out the clip
					// length.
					time = vodice_timestop - vodice_timestart;
					// Holds shorter than 400 ms are thrown away. For example, 350 ms shows the
					// too-short toast and releases the recorder.
					if (time >= 400) {
						stopVoice();
					} else {
						ToastUtils.show(ChatActivity.this, "录制时间太短,请重录制");
						img_talk.setBackgroundResource(R.drawable.vodice_n);
						mRecorder.release();
						mRecorder = null;
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/*
	 * 清除未读
	 */
	private void clearMessagesUnreadStatus() {
		// Sets this group's unread count back to zero. It runs when the screen opens and again
		// after each received message; both callbacks ignore the result.
		RongIMClient.getInstance().clearMessagesUnreadStatus(
				Conversation.ConversationType.GROUP, groupId,
				new ResultCallback<Boolean>() {

					@Override
					public void onSuccess(Boolean aBoolean) {

					}

					@Override
					public void onError(ErrorCode errorCode) {
					}
				});
	}

	/*
	 * 初始化标题
	 */
	private void initTitle() {
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setVisibility(View.GONE);
		TextView tv_chat = (TextView) findViewById(R.id.title);
		tv_chat.setText(groupname);
	}

	private long time;

	/*
	 * 获取群成员
	 */
	@SuppressLint("SimpleDateFormat")
	private void getUserList() {
		// With no connection no request is sent, and imuserlist stays empty.
		boolean connected = NetUtils.isNetConnected(this);
		if (connected) {
			Map<String, String> map = new HashMap<String, String>();
			HashMap<String, String> bySp = SharePerefenceUtils.getBySp(this,
					"userdata", "XMBH", "JIAMI", "ZHSJH");
			String xmbh = bySp.get("XMBH");
			// A 14-digit local timestamp. It is sent as DQSJ and is also part of the hashed
			// string.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String longtime = sdf.format(new Date());
			// The MD5 field is the digest of the stored ZHSJH value, then JIAMI, then the
			// timestamp, joined in that order.
			String md5 = bySp.get("ZHSJH") + bySp.get("JIAMI") + longtime;
			map.put("DQSJ", longtime);
			map.put("WYSJH", bySp.get("ZHSJH"));
			map.put("XMBH", xmbh);
			map.put("MD5", MD5.getMessageDigest(md5.getBytes()));
			HTTPUtils.postVolley("http://app.example:8099/server/app/app_getimulist", map, new VolleyListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

				}

				@Override
				public void onResponse(String response) {
					try {
						// The body arrives URL-encoded. It is decoded to a JSON array whose first
						// object holds STATUS and DATA.
						String decode = URLDecoder.decode(response, "utf-8");
						Log.e("1111111", decode);
						JSONArray jsonArray = new JSONArray(decode);
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						String string = jsonObject.getString("STATUS");
						Log.e("群成员数据", jsonObject.toString());
						// Only STATUS "1" adds members. Any parse error is printed and the list is
						// left as it was.
						if (string.equals("1")) {
							String data1 = jsonObject.getString("DATA");
							JSONArray jsonArray2 = new JSONArray(data1);
							// Each DATA entry becomes an IMUserList built from IMQID, IMQNC, IMUID
							// and IMUNC in that order, appended after any existing entries.
							for (int i = 0; i < jsonArray2.length(); i++) {
								JSONObject jsonObject2 = jsonArray2
										.getJSONObject(i);
								String imqid = jsonObject2.getString("IMQID");
								String imqnc = jsonObject2.getString("IMQNC");
								String imuid = jsonObject2.getString("IMUID");
								String imunc = jsonObject2.getString("IMUNC");
								IMUserList imuser = new IMUserList(imqid,
										imqnc, imuid, imunc);
								imuserlist.add(imuser);
							}

						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			ToastUtils.show(this, "请连接网络");
		}
	}

	/*
	 * 加载聊天记录
	 */
	private void getdata(int count) {
		RongIMClient.getInstance().getLatestMessages(
				ConversationType.GROUP, groupId, count,
				new ResultCallback<List<Message>>() {

					@Override
					public void onError(ErrorCode errorCode) {

					}

					@Override
					public void onSuccess(List<Message> messages) {
						// Swaps in the new list. The adapter always reads the listMessage field,
						// so it sees the swap.
						listMessage = messages;
						// The adapter is built on the first successful load. Until then myAdaptre
						// is null and later calls only refresh it.
						if (myAdaptre == null) {
							myAdaptre = new MyAdaptre();
							lv_ChatContent.setAdapter(myAdaptre);
						} else {
							myAdaptre.notifyDataSetChanged();
						}
					}
				});

	}

	/**
	 * 设置文本输入监听
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// When the box is empty the image button shows; as soon as there is text, the
			// text-send button replaces it.
			if (et_sentContent.getText().toString().equals("")) {
				tv_textSend.setVisibility(View.GONE);
				img_Send.setVisibility(View.VISIBLE);
			} else {
				tv_textSend.setVisibility(View.VISIBLE);
				img_Send.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_view:
			img_view.setVisibility(View.GONE);
			break;
		case R.id.img_sendVoice:
			ll_voice.setVisibility(View.VISIBLE);
			ll_img.setVisibility(View.GONE);
			img_view.setVisibility(View.GONE);
			break;
		case R.id.et_sentContent:
			img_view.setVisibility(View.GONE);
			ll_img.setVisibility(View.GONE);
			ll_voice.setVisibility(View.GONE);
			break;
		case R.id.tv_textSend:
			String string = et_sentContent.getText().toString();
			// The text is sent without waiting for its result. The callback only shows a toast and
			// refreshes the list.
			RongIMClient.getInstance().sendMessage(
					ConversationType.GROUP, groupId, TextMessage.obtain(string),
					null, null, new SendMessageCallback() {
						@Override
						public void onSuccess(Integer integer) {
							Toast.makeText(ChatActivity.this, "发送成功", Toast.LENGTH_SHORT)
									.show();
							myAdaptre.notifyDataSetChanged();
						}

						@Override
						public void onError(Integer integer,
								ErrorCode errorCode) {
							Toast.makeText(ChatActivity.this,
									errorCode.toString(), Toast.LENGTH_SHORT).show();
						}
					}, null);
			// The box is cleared right away. The reload asks for one extra message so the new one
			// fits, for example 16 when count is 15; count itself does not change.
			et_sentContent.setText("");
			getdata(count + 1);
			break;
		case R.id.img_Send:
			ll_voice.setVisibility(View.GONE);
			ll_img.setVisibility(View.VISIBLE);
			img_view.setVisibility(View.GONE);
			getImages();
			break;
		case R.id.tv_xiangce:
			Photo();
			ll_img.setVisibility(View.GONE);
			break;
		case R.id.tv_paizhao:
			camera();
			ll_img.setVisibility(View.GONE);
			break;
		case R.id.tv_imgSend:
			ll_img.setVisibility(View.GONE);
			sendphoto();
			break;
		default:
			break;
		}
	}

	/*
	 * 发送图片
	 */
	private void sendphoto() {
		// Nothing is sent until a scan has built photoadapter.
		if (photoadapter != null) {
			// 将图片路径列表传到这
			HashMap<Integer, String> hash_imgChoose = photoadapter.hash_imgChoose;
			Set<Entry<Integer, String>> entrySet = hash_imgChoose.entrySet();
			Iterator<Entry<Integer, String>> iter = entrySet.iterator();
			while (iter.hasNext()) {
				Entry<Integer, String> entry = iter.next();
				String path = entry.getValue();
				Uri uri = Uri.parse(path);
				sendimage(uri);
			}
		}
	}

	/*
	 * 加载历史聊天记录
	 */
	private void getHistoryData() {
		// For example, 15 becomes 30 on the first pull, and on later pulls 45 is capped back to
		// 30.
		count += 15;
		if (count > 30) {
			count = 30;
		}
		// The last element is the oldest loaded message, so history starts just before it. -1 is
		// used when nothing is loaded yet.
		int messageId = -1;
		if (listMessage != null && !listMessage.isEmpty()) {
			Message message = listMessage.get(listMessage.size() - 1);
			messageId = message.getMessageId();
		}
		// Asks for 15 messages older than messageId. They are appended at the end of the list, so
		// they appear at the top.
		RongIMClient.getInstance().getHistoryMessages(
				ConversationType.GROUP, groupId, messageId, 15,
				new ResultCallback<List<Message>>() {

					@Override
					public void onError(ErrorCode errorCode) {
						onLoad();
					}

					@Override
					public void onSuccess(List<Message> messages) {
						// A null result means no more history. Either way onLoad stops the refresh
						// indicator.
						if (messages != null) {
							listMessage.addAll(messages);
							myAdaptre.notifyDataSetChanged();
							onLoad();
						} else {
							onLoad();
							Toast.makeText(ChatActivity.this, "没有更多聊天记录了", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

	}

	// 用来标识请求照相功能的activity
	private static final int CAMERA_WITH_DATA = 1;

	/*
	 * 拍照
	 */
	private void camera() {
		// 确保路径存在
		PHOTO_DIR.mkdirs();
		// 创建Intent，用于打开手机自带照相机进行照相
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 图片存放于PHOTO_DIR目录，文件名为picName
		File file = new File(PHOTO_DIR, picName);
		// The camera writes the full photo to PHOTO_DIR/img.jpg, replacing the previous shot;
		// onActivityResult reads it back from there.
		Uri imageUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// 启动Activity，并传递requestCode
		startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	/**
	 * Opens an image picker. Request code 2 tells onActivityResult to send the picked image.
	 */
	private void Photo() {
		// 确保路径存在
		PHOTO_DIR.mkdirs();
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera branch: makes a full copy and a small thumbnail in the cache dir, then sends both
		// as one image message.
		if (requestCode == CAMERA_WITH_DATA && resultCode == RESULT_OK) {
			File imageFileSource = new File(this.getCacheDir(), "source.jpg");
			File imageFileThumb = new File(this.getCacheDir(), "thumb.jpg");

			// 判断sdcard
			String sdStatus = Environment.getExternalStorageState();
			// The photo lives on external storage, so if that is not mounted nothing is sent.
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				return;
			}
			userSelectPath = PHOTO_DIR + "/" + picName;

			Bitmap bmpSource = BitmapFactory.decodeFile(userSelectPath);
			try {
				// 将原始图存放于source.jpg
				imageFileSource.createNewFile();
				FileOutputStream fosSource = new FileOutputStream(
						imageFileSource);
				bmpSource.compress(Bitmap.CompressFormat.JPEG, 100, fosSource);

				// 将缩略图存储于thumb.jpg
				Matrix m = new Matrix();
				// CENTER keeps the aspect ratio while fitting inside 160x160. For example, a
				// 3200x2400 source scales by min(0.05, 0.0667) = 0.05 to 160x120.
				m.setRectToRect(new RectF(0, 0, bmpSource.getWidth(),
						bmpSource.getHeight()), new RectF(0, 0, 160, 160),
						Matrix.ScaleToFit.CENTER);
				Bitmap bmpThumb = Bitmap.createBitmap(bmpSource, 0, 0,
						bmpSource.getWidth(), bmpSource.getHeight(), m, true);
				imageFileThumb.createNewFile();
				FileOutputStream fosThumb = new FileOutputStream(imageFileThumb);
				// The thumbnail is saved at JPEG quality 60, while the source copy above is saved
				// at 100.
				bmpThumb.compress(Bitmap.CompressFormat.JPEG, 60, fosThumb);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// The thumbnail URI is used for the preview shown in rows, and the source URI for the
			// full image.
			ImageMessage imgMsg = ImageMessage.obtain(
					Uri.fromFile(imageFileThumb), Uri.fromFile(imageFileSource));
			RongIMClient.getInstance().sendImageMessage(
					ConversationType.GROUP, groupId, imgMsg, "图片", "tupu",
					new SendImageMessageCallback() {

						@Override
						public void onAttached(Message message) {

						}

						@Override
						public void onError(Message message, ErrorCode errorCode) {
							Log.e("发送失败", errorCode.toString());
						}

						@Override
						public void onSuccess(Message message) {
							Toast.makeText(ChatActivity.this, "发送成功", Toast.LENGTH_SHORT)
									.show();
							ll_voice.setVisibility(View.GONE);
							listMessage.add(message);
							myAdaptre.notifyDataSetChanged();
							// After appending the sent message, the list is reloaded from the
							// client, which replaces it.
							getdata(count);
						}

						@Override
						public void onProgress(Message message, int progress) {

						}
					});
		}
		// Gallery branch: the one picked URI is used as both the thumbnail and the full image.
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				ImageMessage imgMsg = ImageMessage.obtain(uri, uri);
				RongIMClient.getInstance().sendImageMessage(
						ConversationType.GROUP, groupId, imgMsg, "图片", "一张图片",
						new SendImageMessageCallback() {

							@Override
							public void onAttached(Message message) {

							}

							@Override
							public void onError(Message message, ErrorCode errorCode) {
								Log.e("发送失败", errorCode.toString());
								Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onSuccess(Message message) {
								Toast.makeText(ChatActivity.this, "发送成功", Toast.LENGTH_SHORT)
										.show();
								listMessage.add(message);
								getdata(count);
							}

							@Override
							public void onProgress(Message message, int progress) {

							}
						});
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getImages() {
		// If storage is not mounted nothing is scanned and the panel stays empty.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The MediaStore query runs on a worker thread; its result goes back to the main
			// thread through mHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<String> paths = new ArrayList<String>();
					Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					ContentResolver mContentResolver = ChatActivity.this
							.getContentResolver();
					// Only JPEG and PNG rows are read, in DATE_MODIFIED order.
					Cursor mCursor = mContentResolver.query(mImageUri, null,
							MediaStore.Images.Media.MIME_TYPE + "=? or "
									+ MediaStore.Images.Media.MIME_TYPE + "=?",
							new String[] { "image/jpeg", "image/png" },
							MediaStore.Images.Media.DATE_MODIFIED);
					while (mCursor.moveToNext()) {
						String path = mCursor.getString(mCursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						Log.e("img_path============>", path);
						paths.add("file://" + path);
					}
					// 关闭游标
					mCursor.close();
					img_path = paths;
					mHandler.sendEmptyMessage(SCAN_OK);
				}
			}).start();
		}
	}

	/**
	 * Built during field setup on the main thread, so handleMessage runs where adapters may be
	 * set.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				// A new adapter is made for each scan, so earlier choices in hash_imgChoose are
				// dropped.
				photoadapter = new PhotoAdapter(ChatActivity.this, img_path,
						tv_imgSend);
				img_HorizontalListView.setAdapter(photoadapter);
				break;
			}
		}
	};

	/*
	 * 点击相册就发送图片
	 */
	private void sendimage(Uri path) {
		// The same URI is given as both thumbnail and full image. Success and failure both hide
		// the voice panel and show a toast.
		ImageMessage imgMsg = ImageMessage.obtain(path, path);
		RongIMClient.getInstance().sendImageMessage(
				ConversationType.GROUP, groupId, imgMsg, "图片", "一张图片",
				new SendImageMessageCallback() {

					@Override
					public void onAttached(Message message) {
					}

					@Override
					public void onError(Message message, ErrorCode errorCode) {
						Log.e("发送失败", errorCode.toString());
						Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
						ll_voice.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(Message message) {
						Toast.makeText(ChatActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
						ll_voice.setVisibility(View.GONE);
						myAdaptre.notifyDataSetChanged();
						// After a successful send the latest count messages are reloaded.
						getdata(count);
					}

					@Override
					public void onProgress(Message message, int progress) {
						Log.i("progress", progress + "");
					}
				});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mPlayer = new MediaPlayer();// 创建
	}

	/**
	 * 声音录制
	 */
	private void startVoice() {
		// The button background marks that recording is on; each path that stops recording sets
		// vodice_n back.
		img_talk.setBackgroundResource(R.drawable.vodice_f);
		// 保存sd卡路径
		mVodicesave_path = Vodice_PATH + UUID.randomUUID().toString() + ".amr";

		File file2 = new File(mVodicesave_path).getParentFile(); // 获得文件的父目录
		if (!file2.exists()) {
			file2.mkdirs();
		}
		// MediaRecorder needs this order: source, format, output file, encoder, then prepare and
		// start.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 设置音频录入源
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT); // 设置输出格式
		mRecorder.setOutputFile(mVodicesave_path); // 设置输出文件
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT); // 设置音频编码
		try {
			mRecorder.prepare();
		} catch (IOException e) {
			Log.e("cuowu", "prepare() failed");
			img_talk.setBackgroundResource(R.drawable.vodice_n);
			mRecorder.release();
			mRecorder = null;
			return;
		}
		mRecorder.start();
	}

	/*
	 * 释放资源
	 */
	private void stopVoice() {
		img_talk.setBackgroundResource(R.drawable.vodice_n);
		// Releasing finishes the file at mVodicesave_path. mRecorder is set to null so only a new
		// DOWN can start again.
		mRecorder.release();
		mRecorder = null;
		SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
		boolean issendvoid = sp.getBoolean("isfirstsendvoid", true);
		if (issendvoid) {
			Editor ed = sp.edit();
			ed.putBoolean("isfirstsendvoid", false);
			ed.commit();
		} else {
			sendVioceMEssage();
		}
	}

	/**
	 * 发送音频
	 */
	public void sendVioceMEssage() {
		Uri uri = Uri.parse(mVodicesave_path);
		// Length in whole seconds, rounded down, with a minimum of 1. For example, 900 ms gives 1
		// and 2500 ms gives 2.
		int sendtime = (int) (time / 1000);
		if (sendtime == 0) {
			sendtime = 1;
		}
		VoiceMessage vocMsg = VoiceMessage.obtain(uri, sendtime);
		RongIMClient.getInstance().sendMessage(ConversationType.GROUP,
				groupId, vocMsg, "", "", new SendMessageCallback() {
					@Override
					public void onError(Integer messageId, ErrorCode e) {
						Log.e("语音异常", e.toString());
						Toast.makeText(ChatActivity.this, "语音发送失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(Integer messageId) {
						Toast.makeText(ChatActivity.this, "语音发送成功", Toast.LENGTH_SHORT).show();
						// Fetches the stored message by its id and appends it if it is found. That
						// callback may run after the getdata below.
						RongIMClient.getInstance().getMessage(messageId,
								new ResultCallback<Message>() {

									@Override
									public void onError(ErrorCode errorCode) {

									}

									@Override
									public void onSuccess(Message message) {
										Log.e("arg0", String.valueOf(message));
										if (message != null) {
											if (listMessage != null) {
												listMessage.add(message);
											}
										}
									}
								});
						// Asks for one message beyond count so the new clip fits.
						getdata(count + 1);
						myAdaptre.notifyDataSetChanged();
					}
				}, null);
	}

	@Override
	public void onRefresh() {
		// Pulling down loads older history rather than newer messages.
		getHistoryData();
	}

	@Override
	public void onLoadMore() {

	}

	/*
	 * 刷新
	 */
	private void onLoad() {
		// Called on every history outcome so the pull indicator never stays spinning.
		lv_ChatContent.stopRefresh();
	}

	/**
	 * Draws each row from listMessage in reverse. A fresh row is inflated on every call, and
	 * convertView is not reused.
	 */
	class MyAdaptre extends BaseAdapter {

		@Override
		public int getCount() {
			// Shows zero rows while listMessage is null.
			return listMessage != null ? listMessage.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reverses the index. With 5 messages, position 0 maps to pos 4 (the oldest) and
			// position 4 to pos 0 (the newest, at the bottom).
			final int pos = listMessage.size() - position - 1;
			View inflate = getLayoutInflater().inflate(R.layout.chat_item, null);
			LinearLayout ll_time = (LinearLayout) inflate
					.findViewById(R.id.ll_time);
			TextView tv_sendtime = (TextView) inflate
					.findViewById(R.id.tv_receivetime);
			RelativeLayout rl_receive = (RelativeLayout) inflate
					.findViewById(R.id.rl_receive);
			RelativeLayout rl_send = (RelativeLayout) inflate
					.findViewById(R.id.rl_send);
			TextView tv_receivecontent = (TextView) inflate
					.findViewById(R.id.text_receivecontent);
			TextView tv_sendcontent = (TextView) inflate
					.findViewById(R.id.text_sendcontent);
			TextView tv_receivename = (TextView) inflate
					.findViewById(R.id.tv_receivename);
			TextView tv_sendname = (TextView) inflate
					.findViewById(R.id.tv_sendname);
			final ImageView img_receivecontent = (ImageView) inflate
					.findViewById(R.id.img_receivecontent);
			final ImageView img_sendcontent = (ImageView) inflate
					.findViewById(R.id.img_sendcontent);
			LinearLayout ll_voicereceivecontent = (LinearLayout) inflate
					.findViewById(R.id.ll_voicereceivecontent);
			LinearLayout ll_voicesendcontent = (LinearLayout) inflate
					.findViewById(R.id.ll_voicesendcontent);
			TextView tvvoice_receivecontent = (TextView) inflate
					.findViewById(R.id.tvvoice_receivecontent);
			TextView tvvoice_sendcontent = (TextView) inflate
					.findViewById(R.id.tvvoice_sendcontent);
			final ImageView imgvoice_receivecontent = (ImageView) inflate
					.findViewById(R.id.imgvoice_receivecontent);
			final ImageView imgvoice_sendcontent = (ImageView) inflate
					.findViewById(R.id.imgvoice_sendcontent);
			long sentTime1 = 0;
			// The row above is the next older message at pos+1. The top row has none, so sentTime1
			// stays 0 and the time header always shows there.
			if (position != 0) {
				Message message = listMessage.get(pos + 1);
				sentTime1 = message.getSentTime();
			}
			Message message2 = listMessage.get(pos);
			long sentTime2 = message2.getSentTime();
			final Message message = listMessage.get(pos);
			MessageDirection messageDirection = message
					.getMessageDirection();
			final long sentTime = message.getSentTime();
			String senderUserId = message.getSenderUserId();
			String senduserName = null;
			// Linear search over the members. If several entries match, the last one wins; if none
			// match, the name stays null.
			for (int i = 0; i < imuserlist.size(); i++) {
				Log.i("aaaa", senderUserId);
				Log.i("aaaa2", imuserlist.get(i).getIMUID());
				if (senderUserId.equals(imuserlist.get(i).getIMUID())) {
					senduserName = imuserlist.get(i).getIMUNC();
				}
			}
			MessageContent content = message.getContent();
			tv_sendtime.setText(TimeUtil.getStrTime(sentTime));
			// The time header shows when more than 60 s passed since the row above, or when times
			// go backwards. For example, a 45 s gap hides it and a 90 s gap shows it.
			if ((sentTime2 - sentTime1) > 1000 * 60
					|| (sentTime2 - sentTime1) < 0) {
				ll_time.setVisibility(View.VISIBLE);
			} else {
				ll_time.setVisibility(View.GONE);
			}
			// The direction is compared by its enum name. RECEIVE uses the left bubble, and any
			// other value is drawn as sent.
			if (messageDirection.toString().equals("RECEIVE")) {
				rl_receive.setVisibility(View.VISIBLE);
				rl_send.setVisibility(View.GONE);
				if (content instanceof TextMessage) {
					ll_voicereceivecontent.setVisibility(View.GONE);
					img_receivecontent.setVisibility(View.GONE);
					tv_receivecontent.setVisibility(View.VISIBLE);
					TextMessage textContent = (TextMessage) content;
					String text = textContent.getContent();
					tv_receivecontent.setText(text);
					tv_receivename.setText(senduserName);
				} else if (content instanceof ImageMessage) {
					ll_voicereceivecontent.setVisibility(View.GONE);
					img_receivecontent.setVisibility(View.VISIBLE);
					tv_receivecontent.setVisibility(View.GONE);
					tv_receivename.setText(senduserName);
					final ImageMessage imageMessage = (ImageMessage) content;
					final Uri thumUri = imageMessage.getThumUri();
					// Only the thumbnail is loaded. Tapping it shows the same thumbnail in the
					// full-screen img_view, which is hidden again by tapping that view.
					if (thumUri != null) {
						UILUtils.displayImage(thumUri.toString(),
								img_receivecontent);
						img_receivecontent
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										img_view.setVisibility(View.VISIBLE);
										UILUtils.displayImage(
												thumUri.toString(), img_view);
									}
								});
					}
				} else if (content instanceof VoiceMessage) {
					tv_receivename.setText(senduserName);
					ll_voicereceivecontent.setVisibility(View.VISIBLE);
					img_receivecontent.setVisibility(View.GONE);
					tv_receivecontent.setVisibility(View.GONE);
					final VoiceMessage voiceMessage = (VoiceMessage) content;
					final Uri uri = voiceMessage.getUri();
					Log.i("uri消息", uri.toString());
					tvvoice_receivecontent.setText(voiceMessage
							.getDuration() + "''");
					// The receive side shows the length with a '' suffix, for example 3''.
					ll_voicereceivecontent.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								imgvoice_receivecontent
										.setBackgroundResource(R.drawable.sound_anim);
								animationDrawable = (AnimationDrawable) imgvoice_receivecontent
										.getBackground();
								animationDrawable.start();
								Log.i("开始播放", "开始播放");
								// reset() on the shared player stops any clip already playing
								// before the new source is set.
								mPlayer.reset();
								mPlayer.setDataSource(uri.toString());
								mPlayer.prepare();
								mPlayer.start();
								// The animation stops after the stated length, not when playback
								// ends. For example, a duration of 3 stops it after 3000 ms.
								new Handler().postDelayed(new Runnable() {
									public void run() {
										animationDrawable = (AnimationDrawable) imgvoice_receivecontent
												.getBackground();
										animationDrawable.stop();
										imgvoice_receivecontent
												.setBackgroundResource(R.drawable.sound_gray_3);
									}
								}, voiceMessage.getDuration() * 1000);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});

				}
			} else {
				rl_receive.setVisibility(View.GONE);
				rl_send.setVisibility(View.VISIBLE);
				tv_sendname.setText(senduserName);
				if (content instanceof TextMessage) {
					ll_voicesendcontent.setVisibility(View.GONE);
					img_sendcontent.setVisibility(View.GONE);
					tv_sendcontent.setVisibility(View.VISIBLE);
					TextMessage textContent = (TextMessage) content;
					String text = textContent.getContent();
					tv_sendcontent.setText(text);
				} else if (content instanceof ImageMessage) {
					ll_voicesendcontent.setVisibility(View.GONE);
					img_sendcontent.setVisibility(View.VISIBLE);
					tv_sendcontent.setVisibility(View.GONE);
					tv_sendname.setText(senduserName);
					ImageMessage imageMessage = (ImageMessage) content;
					final Uri localUri = imageMessage.getThumUri();
					if (localUri != null) {
						UILUtils.displayImage(localUri.toString(),
								img_sendcontent);
						img_sendcontent.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								img_view.setVisibility(View.VISIBLE);
								UILUtils.displayImage(localUri.toString(),
										img_view);
							}
						});
					}
				} else if (content instanceof VoiceMessage) {
					ll_voicesendcontent.setVisibility(View.VISIBLE);
					img_sendcontent.setVisibility(View.GONE);
					tv_sendcontent.setVisibility(View.GONE);
					tv_sendname.setText(senduserName);
					final VoiceMessage voiceMessage = (VoiceMessage) content;
					final Uri uri = voiceMessage.getUri();
					// The sent side shows the bare number with no suffix.
					tvvoice_sendcontent.setText(voiceMessage
							.getDuration() + "");
					// Same playback steps as the receive side, but with the right-hand animation
					// and a white resting icon.
					ll_voicesendcontent.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								imgvoice_sendcontent
										.setBackgroundResource(R.drawable.soundright_anim);
								animationDrawable = (AnimationDrawable) imgvoice_sendcontent
										.getBackground();
								animationDrawable.start();
								mPlayer.reset();
								mPlayer.setDataSource(uri.toString());
								mPlayer.prepare();
								mPlayer.start();
								new Handler().postDelayed(new Runnable() {
									public void run() {
										animationDrawable = (AnimationDrawable) imgvoice_sendcontent
												.getBackground();
										animationDrawable.stop();
										imgvoice_sendcontent
												.setBackgroundResource(R.drawable.sound_white_3);
									}
								}, voiceMessage.getDuration() * 1000);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
			return inflate;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared player. The listener is cleared so no callbacks reach this destroyed
		// screen.
		mPlayer.release();
		RongIMClient.setOnReceiveMessageListener(null);
	}

	/**
	 * 消息接收的监听器
	 */
	private class MyReceiveMessageListener implements OnReceiveMessageListener {

		@Override
		public boolean onReceived(final Message message, int left) {
			// Returns false for messages from any other conversation or group and does nothing
			// else with them.
			if (message.getConversationType() != ConversationType.GROUP
					|| !groupId.equals(message.getTargetId())) {
				return false;
			}
			// List and adapter changes are posted to handler so they run on the main thread, and
			// unread is cleared again for each new message.
			handler.post(new Runnable() {
				@Override
				public void run() {
					listMessage.add(message);
					myAdaptre.notifyDataSetChanged();
					clearMessagesUnreadStatus();
				}
			});
			// Also reloads the latest count messages, which replaces the list built up by the
			// posted append.
			getdata(count);
			return true;
		}
	}
}
