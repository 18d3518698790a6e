/*
 * Runs a one-to-one private chat screen with a single peer, whose id and display names come from
 * the launching intent, on top of RongIMClient. Messages live in listMessage. getdata replaces
 * that list with the newest count messages, and the receive listener, send callbacks and history
 * loads append to it; MyAdaptre draws each entry as an incoming or outgoing row. The user can send
 * text, a voice clip recorded while the talk button is held, a camera photo, a gallery pick, or
 * thumbnails picked from a strip filled by a background MediaStore scan. initData must create
 * mPlayer before any voice row is tapped, and onDestroy releases it and unregisters the receive
 * listener.
 */
package com.pridarix;

import bratatra.PhotoAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import data.IMUserList;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import util.TimeUtil;
import util.ToastUtils;
import util.UILUtils;
import util.listview.HorizontalListView;
import util.listview.XListView;

public class PersonChatActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	/**
	 * Folder on external storage that receives camera captures under picName; camera() and Photo()
	 * create it with mkdirs before launching another activity.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/Photoimg");
	/**
	 * Message code that the scan thread in getImages sends to mHandler once img_path holds the
	 * scan results.
	 */
	private static final int SCAN_OK = 1;// 图片结束扫描

	private XListView lv_ChatContent;
	private MyAdaptre myAdaptre;
	private Button mBtnVoice;
	private EditText et_sentContent;
	private ImageView img_Send;
	private LinearLayout ll_img;
	private LinearLayout ll_voice;
	private TextView tv_textSend;
	private ImageView img_view;

	/**
	 * Backing list for MyAdaptre. getdata swaps in a whole new list, while the receive, send and
	 * history callbacks append to whichever list is current.
	 */
	List<Message> listMessage = new ArrayList<Message>();

	private String picName = "img.jpg";
	/**
	 * Full path of the camera output file, which onActivityResult recomputes before decoding it.
	 */
	private String userSelectPath = PHOTO_DIR + "/" + picName;

	/**
	 * How many latest messages getdata asks for. getHistoryData raises it by 15 and caps it at 30,
	 * so after the first pull-down it goes from 15 to 30 and stays there.
	 */
	int count = 15;

	/**
	 * Folder for voice recordings; startVoice adds a random UUID and ".amr" to build each file
	 * name.
	 */
	private static final String Vodice_PATH = "/sdcard/MyVoiceForder/Record/";
	/**
	 * Set by startVoice, then read by stopVoice for its toast and by sendVioceMEssage as the voice
	 * uri.
	 */
	private String mVodicesave_path = null; // 保存语音路径

	/**
	 * One shared player, created in initData, reset on every voice-row tap and released in
	 * onDestroy.
	 */
	private MediaPlayer mPlayer = null;
	/**
	 * Holds a recorder only between a successful startVoice and its release. The touch handler
	 * treats null as "not recording" and drops any event that is not a press.
	 */
	private MediaRecorder mRecorder = null;
	private MediaRecorder mRecorder1 = null; // 录音
	private Button img_talk;
	/**
	 * Target id of the private conversation, used for every fetch and send and to filter incoming
	 * messages.
	 */
	private String imuserid;
	private String imusername;
	private String sendname;
	private ImageView img_sendVoice;
	/**
	 * Length of the last recording in whole seconds, worked out on ACTION_UP and sent as the
	 * VoiceMessage duration.
	 */
	private int time;

	/**
	 * Built on the main thread in onCreate, so the runnables that the receive listener posts
	 * through it run on that thread.
	 */
	private Handler handler;
	/**
	 * Holds the playback animation started last; it is shared by all voice rows, so each delayed
	 * stop reads the animation back from its own view.
	 */
	private AnimationDrawable animationDrawable;

	/**
	 * Set when a MediaStore scan finishes; sendphoto reads the chosen paths from its
	 * hash_imgChoose map.
	 */
	private PhotoAdapter photoadapter;
	private HorizontalListView img_HorizontalListView;
	private GridView grid;
	private TextView tv_imgSend;

	ArrayList<IMUserList> imuserlist = new ArrayList<IMUserList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		// 获取控件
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

		// The peer id, peer name and own name come from the intent; onReceived calls equals on
		// imuserid, so a missing id would throw there.
		Intent intent = this.getIntent();
		imuserid = intent.getStringExtra("imuserid");
		imusername = intent.getStringExtra("imusername");
		sendname = intent.getStringExtra("sendname");

		handler = new Handler();
		img_sendVoice.setOnClickListener(this);

		// 相册
		TextView tv_xiangce = (TextView) findViewById(R.id.tv_xiangce);

		tv_xiangce.setOnClickListener(this);
		findViewById(R.id.tv_paizhao).setOnClickListener(this);
		initTitle();

		// Fetches the newest 15 messages; the first successful result also creates the adapter and
		// attaches it to the list view.
		getdata(count);
		// 清空未读消息
		clearMessagesUnreadStatus();

		// 接收消息监听器
		RongIMClient.setOnReceiveMessageListener(new MyReceiveMessageListener());
		// Tapping any chat row closes both the voice panel and the picture panel.
		lv_ChatContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ll_voice.setVisibility(View.GONE);
				ll_img.setVisibility(View.GONE);
			}
		});
		// Creates mPlayer, which every voice-row click listener depends on.
		initData();
		lv_ChatContent.setXListViewListener(this);
		// The watcher shows the text-send button when the input has text, and the picture button
		// when it is empty.
		et_sentContent.addTextChangedListener(mTextWatcher);

		et_sentContent.setOnClickListener(this);
		// Press-and-hold recording: pressing starts the recorder, and releasing stops and sends
		// the clip if it was held at least one second. A cancelled gesture throws the recording
		// away.
		img_talk.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Lets any event other than a press return early when no recorder exists, for
				// example the UP that follows a press whose prepare() failed.
				if (mRecorder == null && event.getAction() != MotionEvent.ACTION_DOWN) {
					return false;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					vodice_timestart = System.currentTimeMillis();
					startVoice();
				}
					break;

				case MotionEvent.ACTION_UP: {
					long vodice_timestop = System.currentTimeMillis();
					// The division truncates, so a 1999 ms hold gives time 1 and is sent, while a
					// 999 ms hold gives 0 and is discarded.
					time = (int) ((vodice_timestop - vodice_timestart) / 1000);
					if (time >= 1) {
						stopVoice();
					} else {
						ToastUtils.show(PersonChatActivity.this, "录制时间太短,请重录制");
						img_talk.setBackgroundResource(R.drawable.vodice_n);

						// A recording that is too short is released without stop() and is never
						// sent.
						mRecorder.release();
						mRecorder = null;

					}
				}
					break;
				case MotionEvent.ACTION_CANCEL: {
					img_talk.setBackgroundResource(R.drawable.vodice_n);

					mRecorder.release();
					mRecorder = null;

				}
					break;

				}
				// Returning false lets the Button's own touch handling run after this listener.
				return false;
			}

			// Timestamp of the press, kept on the listener so the matching ACTION_UP can measure
			// the hold.
			private long vodice_timestart;

		});
	}

	/**
	 * Marks the private conversation with imuserid as read; both the success and the error result
	 * are ignored.
	 */
	private void clearMessagesUnreadStatus() {
		RongIMClient.getInstance().clearMessagesUnreadStatus(
				Conversation.ConversationType.PRIVATE, imuserid,
				new RongIMClient.ResultCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean aBoolean) {
					}

					@Override
					public void onError(
							RongIMClient.ErrorCode errorCode) {
					}
				});

	}

	/**
	 * Hides the back container and shows the peer's name as the screen title.
	 */
	private void initTitle() {
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setVisibility(View.GONE);

		TextView tv_chat = (TextView) findViewById(R.id.title);
		tv_chat.setText(imusername);

	}

	/**
	 * Asks for the newest count messages; the parameter hides the field of the same name. On
	 * success the returned list replaces listMessage, so entries appended earlier remain only if
	 * the server result holds them. An error leaves the list unchanged.
	 */
	private void getdata(final int count) {

		RongIMClient.getInstance().getLatestMessages(
				Conversation.ConversationType.PRIVATE, imuserid, count,
				new RongIMClient.ResultCallback<List<Message>>() {
					@Override
					public void onSuccess(
							List<Message> arg0) {
						listMessage = arg0;
						if (myAdaptre == null) {
							myAdaptre = new MyAdaptre();
							lv_ChatContent.setAdapter(myAdaptre);
						} else {
							myAdaptre.notifyDataSetChanged();
						}
					}

					@Override
					public void onError(
							RongIMClient.ErrorCode arg0) {
					}
				});

	}

	/**
	 * Every row holds both a receive and a send layout, and the message direction decides which
	 * one is shown.
	 */
	class MyAdaptre extends BaseAdapter {

		public MyAdaptre() {
		}
		@Override
		public int getCount() {
			// A null list gives zero rows.
			return listMessage == null ? 0 : listMessage.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are drawn from the end of listMessage, so row 0 shows the last entry. With 15
			// messages, position 0 reads index 14 and position 14 reads index 0. The row above
			// this one shows index pos + 1.
			final int pos = listMessage.size() - position - 1;

			// A new chat_item is inflated on every call, so no view state is carried from one row
			// to the next.
			View inflate = getLayoutInflater().inflate(R.layout.chat_item, null);
			LinearLayout ll_time = (LinearLayout) inflate.findViewById(R.id.ll_time);
			TextView tv_sendtime = (TextView) inflate.findViewById(R.id.tv_receivetime);
			// 左右布局
			RelativeLayout rl_receive = (RelativeLayout) inflate.findViewById(R.id.rl_receive);
			RelativeLayout rl_send = (RelativeLayout) inflate.findViewById(R.id.rl_send);

			TextView tv_receivecontent = (TextView) inflate
					.findViewById(R.id.text_receivecontent);
			TextView tv_sendcontent = (TextView) inflate
					.findViewById(R.id.text_sendcontent);
			TextView tv_receivename = (TextView) inflate
					.findViewById(R.id.tv_receivename);
			TextView tv_sendname = (TextView) inflate
					.findViewById(R.id.tv_sendname);

			ImageView img_receivecontent = (ImageView) inflate
					.findViewById(R.id.img_receivecontent);
			ImageView img_sendcontent = (ImageView) inflate
					.findViewById(R.id.img_sendcontent);
			// 语音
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
			if (position != 0) {
				Message message1 = listMessage.get(pos + 1);
				sentTime1 = message1.getSentTime();
			}

			Message message2 = listMessage.get(pos);
			long sentTime2 = message2.getSentTime();

			Message message = listMessage.get(pos);
			Message.MessageDirection messageDirection = message.getMessageDirection();
			long sentTime = message.getSentTime();
			MessageContent content = message.getContent();

			// The time header text is set for every row; the following check decides whether it is
			// visible.
			tv_sendtime.setText(TimeUtil.getStrTime(sentTime));

			// The time header shows when the gap between this row's entry and the row above is over
			// one minute (1000 * 60 = 60000 ms) or is negative. For row 0, sentTime1 stays 0, so the
			// gap is the whole sent time and the header always shows.
			if (sentTime2 - sentTime1 > 1000 * 60 || sentTime2 - sentTime1 < 0) {
				ll_time.setVisibility(View.VISIBLE);
			} else {
				ll_time.setVisibility(View.GONE);
			}
			// The direction is compared by its enum name, and anything other than RECEIVE is drawn
			// on the outgoing layout.
			if (messageDirection.toString().equals("RECEIVE")) {
				rl_receive.setVisibility(View.VISIBLE);
				rl_send.setVisibility(View.GONE);
				// Each known content type shows exactly one of the text, image or voice views; any
				// other type keeps the layout's default visibility.
				if (content instanceof TextMessage) {
					ll_voicereceivecontent.setVisibility(View.GONE);
					img_receivecontent.setVisibility(View.GONE);
					tv_receivecontent.setVisibility(View.VISIBLE);
					TextMessage textContent = (TextMessage) content;
					String text = textContent.getContent();
					tv_receivecontent.setText(text);
					tv_receivename.setText(imusername);
				} else if (content instanceof ImageMessage) {
					ll_voicereceivecontent.setVisibility(View.GONE);

					img_receivecontent.setVisibility(View.VISIBLE);
					tv_receivecontent.setVisibility(View.GONE);

					tv_receivename.setText(imusername);

					ImageMessage imageMessage = (ImageMessage) content;

					// With a null thumbnail uri no image is loaded and no tap listener is set.
					// Tapping opens the thumbnail in the full-screen img_view overlay, and onClick
					// hides the overlay on the next tap.
					final Uri thumUri = imageMessage.getThumUri();
					if (thumUri != null) {
						UILUtils.displayImage(thumUri.toString(),
								img_receivecontent);
						img_receivecontent
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										img_view.setVisibility(View.VISIBLE);
										UILUtils.displayImage(
												thumUri.toString(), img_view);
									}
								});
					}

				} else if (content instanceof VoiceMessage) {
					ll_voicereceivecontent.setVisibility(View.VISIBLE);
					img_receivecontent.setVisibility(View.GONE);
					tv_receivecontent.setVisibility(View.GONE);
					tv_receivename.setText(imusername);
					final VoiceMessage voiceMessage = (VoiceMessage) content;
					final Uri uri = voiceMessage.getUri();
					Log.i("uri消息", uri.toString());
					// Shows the duration in seconds followed by two apostrophes as a seconds mark,
					// for example 4''.
					tvvoice_receivecontent.setText(voiceMessage.getDuration()
							+ "''");
					// On tap, starts the wave animation and plays the clip through the shared
					// player. After duration × 1000 ms it stops the animation and puts back the
					// still icon, so a 3-second clip animates for 3000 ms.
					ll_voicereceivecontent
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										imgvoice_receivecontent
												.setBackgroundResource(R.drawable.sound_anim);
										animationDrawable = (AnimationDrawable) imgvoice_receivecontent
												.getBackground();
										animationDrawable.start();
										Log.i("开始播放", "开始播放");
										// reset() must come before setDataSource because the same
										// player is reused for every tap. prepare() is
										// synchronous, so start() follows at once.
										mPlayer.reset();
										mPlayer.setDataSource(uri.toString());
										mPlayer.prepare();
										mPlayer.start();
										new Handler().postDelayed(
												new Runnable() {
													@Override
													public void run() {
														animationDrawable = (AnimationDrawable) imgvoice_receivecontent
																.getBackground();
														animationDrawable
																.stop();
														imgvoice_receivecontent
																.setBackgroundResource(R.drawable.sound_gray_3);
													}
												},
												voiceMessage.getDuration() * 1000);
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
				// Outgoing rows are labelled with sendname, the display name passed in by the
				// intent.
				tv_sendname.setText(sendname);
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
					tv_sendname.setText(sendname);
					ImageMessage imgMsg = (ImageMessage) content;
					// Outgoing images also show the thumbnail uri, and a tap opens it in the
					// overlay.
					final Uri localUri = imgMsg.getThumUri();
					if (localUri != null) {
						UILUtils.displayImage(localUri.toString(),
								img_sendcontent);

						img_sendcontent.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								img_view.setVisibility(View.VISIBLE);
								UILUtils.displayImage(localUri
										.toString(), img_view);
							}
						});
					}

				} else if (content instanceof VoiceMessage) {
					ll_voicesendcontent.setVisibility(View.VISIBLE);
					img_sendcontent.setVisibility(View.GONE);
					tv_sendcontent.setVisibility(View.GONE);
					final VoiceMessage voiceMessage = (VoiceMessage) content;
					final Uri uri = voiceMessage.getUri();
					// Outgoing voice rows show the bare duration number, with no seconds mark.
					tvvoice_sendcontent.setText(voiceMessage.getDuration()
							+ "");
					ll_voicesendcontent
							.setOnClickListener(new View.OnClickListener() {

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
										new Handler().postDelayed(
												new Runnable() {
													@Override
													public void run() {
														animationDrawable = (AnimationDrawable) imgvoice_sendcontent
																.getBackground();
														animationDrawable
																.stop();
														imgvoice_sendcontent
																.setBackgroundResource(R.drawable.sound_white_3);
													}
												},
												voiceMessage.getDuration() * 1000);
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
	public void onClick(View v) {

		// Central click dispatch. The voice panel and the picture panel are opened one at a time,
		// and most actions also hide the image overlay.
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

			// Sends the current input as a text message; the success callback toasts and refreshes
			// the adapter, and the error callback toasts the error code.
			String string = et_sentContent.getText().toString();
			RongIMClient.getInstance().sendMessage(
					Conversation.ConversationType.PRIVATE,
					imuserid,
					TextMessage.obtain(string),
					null,
					null,
					new RongIMClient.SendMessageCallback() {
						@Override
						public void onSuccess(Integer integer) {
							Toast.makeText(PersonChatActivity.this, "发送成功", Toast.LENGTH_SHORT)
									.show();
							myAdaptre.notifyDataSetChanged();
						}

						@Override
						public void onError(Integer integer,
								RongIMClient.ErrorCode errorCode) {
							Toast.makeText(PersonChatActivity.this,
									errorCode.toString(), Toast.LENGTH_SHORT).show();
							// 发送失败
						}
					}, null);
			// Clearing the field also fires the watcher, which brings the picture button back.
			et_sentContent.setText("");
			// Refetches count + 1 messages without changing the field, so with count 15 it asks
			// for 16. The call goes out right away, not from the send callback.
			getdata(count + 1);
			myAdaptre.notifyDataSetChanged();
			break;
		case R.id.img_Send:
			ll_voice.setVisibility(View.GONE);
			ll_img.setVisibility(View.VISIBLE);
			img_view.setVisibility(View.GONE);
			// Opens the picture panel and starts a background MediaStore scan to fill its
			// thumbnail strip.
			getImages();
			break;
		case R.id.tv_xiangce:
			// Request code 2, handled in onActivityResult as a gallery pick.
			Photo();
			ll_img.setVisibility(View.GONE);
			break;
		case R.id.tv_paizhao:
			// Request code 1, handled in onActivityResult as a camera capture.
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

	/**
	 * Sends each path chosen in the photo strip as its own image message, in HashMap iteration
	 * order. Nothing is sent before a scan has finished and created photoadapter.
	 */
	private void sendphoto() {
		if (photoadapter != null) {
			HashMap<Integer, String> hash_imgChoose = photoadapter.hash_imgChoose;
			Iterator<Map.Entry<Integer, String>> iter = hash_imgChoose.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, String> entry = iter.next();
				String path = entry.getValue();
				Uri parse = Uri.parse(path);
				sendimage(parse);
			}
		}
	}

	/**
	 * 获得历史消息
	 */
	private void getHistoryData() {
		// Raising count here also makes later getdata calls fetch more: 15 becomes 30, and 30
		// stays 30.
		count += 15;
		if (count > 30) {
			count = 30;
		}
		int messageId;
		// Uses the id of the list's last entry as the anchor for older messages, or -1 when the
		// list is empty, and asks for 15 of them.
		if (listMessage != null && !listMessage.isEmpty()) {
			Message message = listMessage.get(listMessage.size() - 1);
			messageId = message.getMessageId();
		} else {
			messageId = -1;
		}
		RongIMClient.getInstance().getHistoryMessages(
				Conversation.ConversationType.PRIVATE, imuserid, messageId, 15,
				new RongIMClient.ResultCallback<List<Message>>() {

					@Override
					public void onError(RongIMClient.ErrorCode arg0) {
						onLoad();
					}

					@Override
					public void onSuccess(List<Message> arg0) {
						// A null result means no more history. onLoad runs in every branch so the
						// pull-down indicator stops.
						if (arg0 != null) {
							// Older messages go to the end of the list, which the adapter draws as
							// the top rows.
							listMessage.addAll(arg0);
							myAdaptre.notifyDataSetChanged();
							onLoad();
						} else {
							onLoad();
							Toast.makeText(PersonChatActivity.this, "没有更多聊天记录了",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	// 照相
	private void camera() {
		// Writes the capture to PHOTO_DIR/picName. The name never changes, so each new photo
		// overwrites the previous one.
		PHOTO_DIR.mkdirs();
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 源文件
		final File out = new File(PHOTO_DIR, picName);
		Uri uri = Uri.fromFile(out);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(imageCaptureIntent, 1);
	}

	// 相册
	private void Photo() {
		// Opens a picker for any image type through ACTION_GET_CONTENT.
		PHOTO_DIR.mkdirs();
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, 2);
	}

	// 结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera result: decodes the saved photo, writes a quality-100 copy to source.jpg in the
		// cache folder, scales it to fit a 160×160 box as thumb.jpg at quality 60, then sends both
		// as one image message.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// 创建File对象，用于存储原图和缩略图
			File imageFileSource = new File(getCacheDir(), "source.jpg");// --原文件
			File imageFileThumb = new File(getCacheDir(), "thumb.jpg");// --缩略图
			String sdStatus = Environment.getExternalStorageState();
			// Returns without sending anything when external storage is not mounted.
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				return;
			}
			userSelectPath = PHOTO_DIR + "/" + picName;
			Bitmap bmpSource = BitmapFactory.decodeFile(userSelectPath);
			try {
				imageFileSource.createNewFile();
				FileOutputStream fosSource = new FileOutputStream(
						imageFileSource);
				bmpSource.compress(Bitmap.CompressFormat.JPEG, 100, fosSource);
				// CENTER scaling keeps the aspect ratio. A 1600×1200 photo gets a scale of
				// min(160/1600, 160/1200) = 0.1 and becomes a 160×120 thumbnail.
				Matrix m = new Matrix();
				m.setRectToRect(new RectF(0, 0, bmpSource.getWidth(), bmpSource
						.getHeight()), new RectF(0, 0, 160, 160),
						Matrix.ScaleToFit.CENTER);
				Bitmap bmpThumb = Bitmap.createBitmap(bmpSource, 0, 0,
						bmpSource.getWidth(), bmpSource.getHeight(), m, true);
				imageFileThumb.createNewFile();
				FileOutputStream fosThumb = new FileOutputStream(imageFileThumb);
				bmpThumb.compress(Bitmap.CompressFormat.JPEG, 60, fosThumb);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// The thumbnail uri goes first and the full-size source uri second.
			ImageMessage imgMsg = ImageMessage.obtain(
					Uri.fromFile(imageFileThumb), Uri.fromFile(imageFileSource));
			RongIMClient.getInstance().sendImageMessage(
					Conversation.ConversationType.PRIVATE, imuserid, imgMsg,
					"图片", "tupu", new RongIMClient.SendImageMessageCallback() {
						@Override
						public void onAttached(Message message) {
						}

						@Override
						public void onError(Message message, RongIMClient.ErrorCode code) {
							Log.e("发送失败", code.toString());
						}

						@Override
						public void onSuccess(Message message) {
							Toast.makeText(PersonChatActivity.this, "发送成功", Toast.LENGTH_SHORT)
									.show();
							ll_voice.setVisibility(View.GONE);
							// Appends the sent message so it shows at once; getdata then refetches
							// the newest count messages and replaces the list.
							listMessage.add(message);
							myAdaptre.notifyDataSetChanged();
							getdata(count);
						}

						@Override
						public void onProgress(Message message, int progress) {
						}
					});
		}
		// Gallery result: the picked content uri serves as both thumbnail and source.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			Uri _uri = data.getData();
			ImageMessage imgMsg = ImageMessage.obtain(_uri,
					_uri);
			RongIMClient.getInstance().sendImageMessage(
					Conversation.ConversationType.PRIVATE, imuserid, imgMsg,
					"图片", "一张图片", new RongIMClient.SendImageMessageCallback() {
						@Override
						public void onAttached(Message message) {

						}

						@Override
						public void onError(Message message, RongIMClient.ErrorCode code) {
							Log.e("发送失败", code.toString());
							Toast.makeText(PersonChatActivity.this, "发送失败", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(Message message) {
							Toast.makeText(PersonChatActivity.this, "发送成功", Toast.LENGTH_SHORT)
									.show();
							listMessage.add(message);
							getdata(count);
						}

						@Override
						public void onProgress(Message message, int progress) {

						}
					});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The scan thread fills this with a fresh list and assigns it; the main thread reads it when
	 * SCAN_OK arrives.
	 */
	private List<String> img_path = new ArrayList<String>();
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs on
	 * that thread and can touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				// Each finished scan builds a new adapter, so any selection from an earlier scan
				// is dropped.
				photoadapter = new PhotoAdapter(PersonChatActivity.this, img_path,
						tv_imgSend);
				img_HorizontalListView.setAdapter(photoadapter);
				break;

			}
		}
	};

	/**
	 * Queries external MediaStore images of type JPEG or PNG, sorted by DATE_MODIFIED, on a
	 * background thread, then signals mHandler.
	 */
	private void getImages() {

		// With no mounted external storage it shows a toast and does not scan.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> paths = new ArrayList<String>();
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = PersonChatActivity.this
						.getContentResolver();

				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);

				while (mCursor.moveToNext()) {

					String path = mCursor
							.getString(mCursor
									.getColumnIndex(MediaStore.Images.Media.DATA));

					Log.e("img_path============>", path);

					paths.add("file://" + path);
				}

				mCursor.close();
				img_path = paths;

				mHandler.sendEmptyMessage(SCAN_OK);

			}
		}).start();

	}

	private void sendimage(Uri uri) {

		// The same uri is used as both thumbnail and source; on success the message is appended,
		// the adapter refreshed and the list refetched.
		ImageMessage imgMsg = ImageMessage.obtain(uri, uri);

		RongIMClient.getInstance().sendImageMessage(
				Conversation.ConversationType.PRIVATE, imuserid, imgMsg, "图片",
				"一张图片", new RongIMClient.SendImageMessageCallback() {
					@Override
					public void onAttached(Message message) {

					}

					@Override
					public void onError(Message message, RongIMClient.ErrorCode code) {
						Log.e("发送失败", code.toString());
						Toast.makeText(PersonChatActivity.this, "发送失败", Toast.LENGTH_SHORT)
								.show();
						ll_voice.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(Message message) {
						Toast.makeText(PersonChatActivity.this, "发送成功", Toast.LENGTH_SHORT)
								.show();
						ll_voice.setVisibility(View.GONE);
						if (message != null && listMessage != null) {
							listMessage.add(message);
						}
						myAdaptre.notifyDataSetChanged();
						getdata(count);
					}

					@Override
					public void onProgress(Message message, int progress) {
						Log.i("progress", progress + "");
					}
				});

	}

	private void initData() {
		// Must run before any voice row is tapped, because the voice click handlers call
		// mPlayer.reset().
		mPlayer = new MediaPlayer();

	}

	/**
	 * Records to a fresh randomly named file under Vodice_PATH and creates the folder first. The
	 * recorder is set up in the order MediaRecorder requires: source, format, output file,
	 * encoder, then prepare() and start().
	 */
	private void startVoice() {
		img_talk.setBackgroundResource(R.drawable.vodice_f);
		mVodicesave_path = Vodice_PATH + UUID.randomUUID().toString() + ".amr";
		// 设置保存录音音频的SD卡
		File directory = new File(mVodicesave_path).getParentFile();
		if (!directory.exists()) {
			directory.mkdirs();
		}

		// 第一步 录音工具类初始化
		Toast.makeText(getApplicationContext(), "开始录音", Toast.LENGTH_SHORT).show();
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 麦克风设置音频的来源为麦克风
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT); // 设置音频输出格式
		mRecorder.setOutputFile(mVodicesave_path); // 设置录音文件存储路径
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT); // 设置音频编码
		try {
			mRecorder.prepare();
		} catch (IOException e) {
			Log.e("cuowu", "prepare() failed");
			// If prepare() fails, the recorder is released and set to null, so the touch handler
			// ignores the rest of the gesture.
			img_talk.setBackgroundResource(R.drawable.vodice_n);
			mRecorder.release();
			mRecorder = null;
			return;
		}
		mRecorder.start();
	}

	private void stopVoice() {
		img_talk.setBackgroundResource(R.drawable.vodice_n);
		// 录音结束，发送录音文件
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;
		Toast.makeText(getApplicationContext(), "保存录音" + mVodicesave_path, Toast.LENGTH_SHORT)
				.show();

		sendVioceMEssage();
	}

	/**
	 * Sends the recorded file as a VoiceMessage with duration time, parsing the plain file path as
	 * its uri. On success it fetches the stored message by id and appends it, and separately
	 * refetches count + 1 messages and refreshes the adapter.
	 */
	public void sendVioceMEssage() {
		Uri uri = Uri.parse(mVodicesave_path);
		VoiceMessage vocMsg = VoiceMessage.obtain(uri, time);
		RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
				imuserid, vocMsg, "", "",
				new RongIMClient.SendMessageCallback() {
					@Override
					public void onError(Integer messageId, RongIMClient.ErrorCode e) {
						Log.e("语音异常", e.toString());
						Toast.makeText(PersonChatActivity.this, "语音发送失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(Integer messageId) {
						Toast.makeText(PersonChatActivity.this, "语音发送成功", Toast.LENGTH_SHORT)
								.show();

						// This lookup is asynchronous, so its append may land before or after the
						// getdata call below.
						RongIMClient.getInstance().getMessage(messageId,
								new RongIMClient.ResultCallback<Message>() {

									@Override
									public void onSuccess(Message message) {
										Log.e("arg0", message.toString());
										if (message != null && listMessage != null) {
											listMessage.add(message);
										}
									}

									@Override
									public void onError(RongIMClient.ErrorCode arg0) {

									}
								});
						getdata(count + 1);
						myAdaptre.notifyDataSetChanged();
					}
				}, null);
	}

	// 监听文本改变
	TextWatcher mTextWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void afterTextChanged(Editable s) {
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
	public void onRefresh() {
		getHistoryData();
	}

	@Override
	public void onLoadMore() {

	}

	private void onLoad() {
		// Stops the list view's pull-down refresh indicator.
		lv_ChatContent.stopRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPlayer.release();
		// Clearing the global receive listener stops messages from being delivered to this
		// finished activity.
		RongIMClient.setOnReceiveMessageListener(null);
	}

	/**
	 * Handles only private messages from imuserid and returns false in every case. Matching
	 * messages are appended on the main thread through handler, and the newest count messages are
	 * then refetched.
	 */
	private class MyReceiveMessageListener implements
			RongIMClient.OnReceiveMessageListener {
		/**
		 * 收到消息的处理。
		 *
		 * @param message
		 *            收到的消息实体。
		 * @param left
		 *            剩余未拉取消息数目。
		 * @return doSomething
		 */
		@Override
		public boolean onReceived(final Message message, int left) {
			if (message.getConversationType() != Conversation.ConversationType.PRIVATE
					|| !imuserid.equals(message.getTargetId())) {
				return false;
			}
			// Posting through handler runs the list change and the adapter notify on the main
			// thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					listMessage.add(message);
					myAdaptre.notifyDataSetChanged();
				}
			});
			// getdata is called directly rather than through handler, and its result replaces the
			// list that the posted runnable appends to.
			getdata(count);
			return false;
		}
	}
}
