/*
 * Lets the user compose an activity announcement (title, content, start and stop dates, optional
 * picture) and post it to the server. Every click goes through onClick. The two date fields open a
 * DateTimePickerDialog whose callback writes a yyyy.MM.dd date into whichever field the type flag
 * names. The picture opens a popup offering camera or album, and onActivityResult gets the result,
 * shrinks it with improveImage and keeps it as a Base64 JPEG in imageString. The ok button checks
 * the fields, builds a form map with URL-encoded text, undotted dates and an MD5 signature, posts
 * it with Volley, and clears the form when STATUS is 1.
 */
package tab2;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.pridarix.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.BASE64Util;
import util.HTTPUtils;
import util.MD5;
import util.NetUtils;
import util.SharePerefenceUtils;
import util.ToastUtils;
import util.VolleyListener;
import util.dialog.DateTimePickerDialog;

/**
 * 活动发布
 * 
 *
 */
public class ReleaseActivity extends BaseActivity implements View.OnClickListener {

	private TextView startdata,stopdata,queding;
	private ImageView mimageparty;
	private EditText mpartytitle;
	private EditText mpartycontent;
	private  PopupWindow pop;
	
	/**
	 * Chooses which field the picker result goes to: false for the start field, true for the stop
	 * field; it is set in onClick just before showDialog.
	 */
	private boolean type;
	private String picName = "hi.jpg";
	/**
	 * Path that camera() asks the camera app to write to and that onActivityResult decodes from;
	 * PHOTO_DIR is static, so it is already set when this instance field is built.
	 */
	private String userSelectPath = PHOTO_DIR + "/" + picName;
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/PhotoPic");
	/**
	 * Base64 JPEG of the last picked picture, sent as TP; empty means no picture, and it is reset
	 * to empty after a successful post.
	 */
	private String imageString="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release);
		initTitleBar();
		initView();

	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		startdata=(TextView)findViewById(R.id.startdata);
		stopdata=(TextView)findViewById(R.id.stopdata);
		startdata.setOnClickListener(this);
		stopdata.setOnClickListener(this);
		mimageparty=(ImageView)findViewById(R.id.imageparty);
		mpartytitle=(EditText)findViewById(R.id.partytitle);
		mpartycontent=(EditText)findViewById(R.id.partycontent);
		queding= (TextView)findViewById(R.id.ok);
		queding.setOnClickListener(this);
		mimageparty.setOnClickListener(this);
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.title)).setText("活动发布");

	}
	/**
	 * Builds a new popup on each call and keeps it in pop, so the cancel item and onActivityResult
	 * dismiss the most recent one; mode 1 relabels the two items as camera and album, and their
	 * clicks come back to this activity's onClick.
	 */
	private void popwindow(int mode) {
		View contentView = getLayoutInflater().inflate(R.layout.popmydata, null);
		TextView mydataitem1 = (TextView) contentView.findViewById(R.id.mydataitem1);
		TextView mydataitem2 = (TextView) contentView.findViewById(R.id.mydataitem2);

		if (mode == 1) {
			mydataitem1.setText("相机");
			mydataitem2.setText("相册");
		}
		mydataitem1.setOnClickListener(this);
		mydataitem2.setOnClickListener(this);
		contentView.findViewById(R.id.mydataquxiao).setOnClickListener(this);
		pop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		pop.setBackgroundDrawable(new BitmapDrawable());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ok:
			String start=startdata.getText().toString();
			String stop=stopdata.getText().toString();
			// Checks run in the order title, content, then both dates, and only the first missing
			// one is reported.
			if(mpartytitle.getText().toString().equals("")){
				ToastUtils.show(this, "请填写活动标题");
			}else if(mpartycontent.getText().toString().equals("")){
				ToastUtils.show(this, "内容");
			}else if(start.equals("")||stop.equals("")){
				ToastUtils.show(this, "请输入活动时间");
			}else{
				boolean connected = NetUtils.isNetConnected(this);
				if (connected) {
					// The button is disabled while the request is in flight and enabled again in
					// both Volley callbacks, so repeated taps cannot post twice meanwhile.
					queding.setClickable(false);
					SimpleDateFormat  strTime = new SimpleDateFormat("yyyyMMddHHmmss");
					// Timestamp in yyyyMMddHHmmss, sent as DQSJ and also mixed into the MD5
					// signature, so both must come from this one value.
					String longtime=strTime.format(new Date());
					HashMap<String, String> bySp = SharePerefenceUtils.getBySp(
							ReleaseActivity.this, "userdata", "ZHSJH","NAME","ZHNC","XMBH");
					Map<String, String> map = new HashMap<String, String>();
					try {
						// Free text is URL-encoded as UTF-8 before it goes in the map; phone
						// number, project number and dates go in as they are.
						String HDBT = URLEncoder.encode(mpartytitle.getText().toString(), "UTF-8");//活动标题
						String HDNR = URLEncoder.encode(mpartycontent.getText().toString(), "UTF-8");//活动内容
						String FBRXM=URLEncoder.encode(bySp.get("NAME"), "UTF-8");//发布人姓名
						String FBRNC=URLEncoder.encode(bySp.get("ZHNC"), "UTF-8");//发布人昵称
						// The fields show yyyy.MM.dd, so removing the dots sends eight digits in
						// yyyyMMdd form.
						String startreplace=start.replace(".", "");
						String stopreplace=stop.replace(".", "");
						map.put("XMBH", bySp.get("XMBH"));//项目编号
						map.put("FBRXM",FBRXM);//发布人姓名
						map.put("FBRNC",FBRNC);//发布人昵称
						map.put("WYSJH",bySp.get("ZHSJH"));//物业电话
						map.put("HDBT", HDBT);//活动标题
						map.put("HDNR", HDNR);//活动内容
						map.put("TP", imageString);//图片
						map.put("HDKSSJ", startreplace);//活动开始时间
						map.put("HDJSSJ", stopreplace);//活动结束时间
						map.put("DQSJ", longtime);//当前时间
						// Signature is the MD5 of the inherited phone and dlmm values joined with
						// the same timestamp sent as DQSJ.
						map.put("MD5",MD5.getMessageDigest((phone + dlmm+ longtime).getBytes()));
					} catch (UnsupportedEncodingException e1) {e1.printStackTrace();}
					
					Log.e("44444444444444", "444444444444");
					HTTPUtils.postVolley("http://api.example:8099/server/app/app_hd_fb",map,
							new VolleyListener() {
								@Override
								public void onErrorResponse(VolleyError arg0) {
									queding.setClickable(true);
								}
								@Override
								public void onResponse(String arg0) {
									try {
										queding.setClickable(true);
										// The reply body is URL-decoded and parsed as a JSON
										// array; only its first object is read, for STATUS and, on
										// failure, ERROR.
										String decode = URLDecoder.decode(arg0, "utf-8");
										Log.e("3333333", decode);
										JSONArray jsonArray = new JSONArray(decode);
										JSONObject jsonObject = jsonArray.getJSONObject(0);
										String string = jsonObject.getString("STATUS");
										// On STATUS 1 every input is cleared, including
										// imageString and the placeholder picture, so the next
										// post starts empty.
										if (string.equals("1")) {
											ToastUtils.show(ReleaseActivity.this, "发布成功");
											mpartytitle.setText("");
											mpartycontent.setText("");
											startdata.setText("");
											stopdata.setText("");
											imageString="";
											Drawable drawable=getResources().getDrawable(R.drawable.add);
											mimageparty.setImageDrawable(drawable);
										} else {
											ToastUtils.show(ReleaseActivity.this, jsonObject.getString("ERROR"));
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
		
			break;
		case R.id.startdata:
			type=false;
			showDialog();
			break;
		case R.id.stopdata:
			type=true;
			showDialog();
			break;
		case R.id.imageparty:
			popwindow(1);
			pop.showAtLocation(queding, Gravity.CENTER, 0, 0);
			break;
		case R.id.mydataitem1:
			camera();
			break;
		case R.id.mydataitem2:
			Photo();
			break;
		case R.id.mydataquxiao:
			pop.dismiss();
			break;
		}
	}
	/**
	 * Opens the picker at the current time; the callback formats the chosen milliseconds with
	 * getStringDate and writes them to the stop field when type is true, otherwise to the start
	 * field.
	 */
	public void showDialog(){
		 DateTimePickerDialog   dateTimePicKDialog = new DateTimePickerDialog (this, System.currentTimeMillis());                
		 dateTimePicKDialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
	                        public void OnDateTimeSet(AlertDialog dialog,
	                                        long date) {
	                        	if(type){
	                        		stopdata.setText(getStringDate(date));
	                        	}else{
	                        		startdata.setText(getStringDate(date));
	                        	}
	                        }
	        });
	        dateTimePicKDialog.show();
	}
	 /**
	  * Formats epoch milliseconds as yyyy.MM.dd in the default time zone; the time of day is
	  * dropped, and the ok handler later removes the dots.
	  */
	 public static String getStringDate(Long date) {
	        SimpleDateFormat  formatter = new SimpleDateFormat("yyyy.MM.dd");
	        String dateString = formatter.format(date);
	        return dateString;
	  }
	 
	 
	 /**
	  * Request code 1; the camera writes the photo to PHOTO_DIR/picName, the same path as
	  * userSelectPath, so onActivityResult decodes that file instead of reading the returned
	  * intent.
	  */
	 private void camera() {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File out = new File(PHOTO_DIR, picName);
			Uri uri = Uri.fromFile(out);
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(imageCaptureIntent, 1);
		}
		/**
		 * Request code 2; the chosen image comes back as a content Uri in the result intent.
		 */
		private void Photo() {
			PHOTO_DIR.mkdirs();
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 2);
		}
		/**
		 * Both branches end alike: the bitmap is scaled by improveImage, written as JPEG at
		 * quality 100 and Base64-encoded into imageString. If storage is not mounted, the camera
		 * branch returns early without the popup dismiss and super call, while the album branch
		 * only logs.
		 */
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// 拍照获取图片
			if (requestCode == 1 && resultCode == RESULT_OK) {
				if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					Log.i("内存卡错误", "请检查您的内存卡");
					return;
				}
				Bitmap bitMap = BitmapFactory.decodeFile(userSelectPath);
				Bitmap bmTakePic = improveImage(bitMap);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				if(bmTakePic!=null){
				bmTakePic.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				byte[] appicons = bos.toByteArray(); 
				//将变成byte数组的bitmap转换成一个String字符串  
				try {
					imageString = BASE64Util.encryptBASE64Byte(appicons);
				} catch (Exception e) {e.printStackTrace();} 
			} 
			}
			// 打开相册获取图片
			if (requestCode == 2 && resultCode == RESULT_OK) {
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				String externalStorageState = Environment.getExternalStorageState();
				try {
					if (!externalStorageState.equals(android.os.Environment.MEDIA_MOUNTED)) {
						Log.i("内存卡错误", "请检查您的内存卡");
					}else{
						// The stream is decoded fully before it is closed; if the image cannot be
						// decoded the bitmap is null, improveImage returns null and imageString
						// stays as it was.
						InputStream is = cr.openInputStream(uri);
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						is.close();
						Bitmap bmPic = improveImage(bitmap);
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
							if (bmPic != null) {
							bmPic.compress(Bitmap.CompressFormat.JPEG, 100, bos);
							byte[] appicons = bos.toByteArray();
							try {
								imageString = BASE64Util.encryptBASE64Byte(appicons);
							} catch (Exception e) {e.printStackTrace();}
						}
					} 
				} catch (FileNotFoundException e) {
					Log.e("Exception", e.getMessage(), e);
				} catch (Exception e) {e.printStackTrace();}
			}
			// Dismisses the chooser popup after either result.
			if(pop!=null)pop.dismiss();
			super.onActivityResult(requestCode, resultCode, data);
		}
		/**
		 * 压缩图片
		 */
		public Bitmap improveImage(Bitmap bitMap) {
			// Scales to fit inside 270x480 keeping the aspect ratio, using the smaller of
			// 270/width and 480/height: a 1080x1920 photo gets min(0.25, 0.25)=0.25 and becomes
			// 270x480, while 2000x1000 gets min(0.135, 0.48)=0.135 and becomes 270x135. The scaled
			// whole image is what gets returned and uploaded.
			if(bitMap==null)return null;
			Bitmap yuanbitMap=bitMap;
			int width = yuanbitMap.getWidth(); 
			int height = yuanbitMap.getHeight();  
			int newWidth = 270;  
			int newHeight = 480; 
			float scaleWidth = ((float) newWidth) / width;  
			float scaleHeight = ((float) newHeight) / height; 
			float value=Math.min(scaleWidth, scaleHeight);
			Matrix matrix = new Matrix();  
			matrix.postScale(value, value);
			yuanbitMap=Bitmap.createBitmap(yuanbitMap, 0, 0, width, height, matrix, true);
			Bitmap bitmap;
			// The preview is a centred square cut from the original along its longer side, scaled
			// by the same factor and shown in mimageparty; for 1080x1920, rows 420 to 1500 are
			// kept, giving 1080x1080 scaled to 270x270.
			if(height>width){
				bitmap=Bitmap.createBitmap(bitMap, 0,(height-width)/2, width, width, matrix, true);
			}else{
				bitmap=Bitmap.createBitmap(bitMap, (width-height)/2,0, height, height, matrix, true);
			}
			mimageparty.setImageBitmap(bitmap);  
			return yuanbitMap;
		}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.release, menu);
		return true;
	}

}
