/*
 * Lets the user attach up to two photos and a text description to a work order, then posts the
 * result to a server and closes with RESULT_OK when the server reports success. The order number
 * and status come from the launching intent. A tap on the grid's add tile opens a popup to choose
 * camera or gallery, and onActivityResult runs the chosen image through improveImage. Two lists
 * are shared state: imageup feeds the grid, and imageString holds the Base64 JPEG strings that
 * clrw sends as TP1 and TP2.
 */
package tab1;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.pridarix.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.BASE64Util;
import util.DialogUtils;
import util.HTTPUtils;
import util.MD5;
import util.NetUtils;
import util.SharePerefenceUtils;
import util.ToastUtils;
import util.VolleyListener;
import util.emojiUtils;

public class YgchuliActivity extends BaseActivity implements OnClickListener {
	/**
	 * Both values are read from the launching intent's GDH and CLZT extras and sent unchanged with
	 * the submission.
	 */
	private String gdh, clzt;
	private EditText photocontent;
	private PopupWindow pop;
	/**
	 * Busy flag for submission: set when a request starts and cleared by the response or error
	 * callbacks, so repeated taps on submit while a request is pending send nothing.
	 */
	private boolean can;
	MyAdapter adapter;
	/**
	 * Grid data: thumbnails newest first, with the add icon always kept as the last element, so
	 * the photo count is size() - 1.
	 */
	private ArrayList<Bitmap> imageup = new ArrayList<Bitmap>();
	/**
	 * Starts with two empty strings, so get(0) and get(1) are valid even with no photos and
	 * TP1/TP2 are then sent empty.
	 */
	private ArrayList<String> imageString = new ArrayList<String>();
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/WyPhotoPic");

	/**
	 * The camera writes to this fixed file, so each capture overwrites the previous one;
	 * improveImage later overwrites it again with the square thumbnail.
	 */
	private String picName = "Wy.jpg";
	private String userSelectPath = PHOTO_DIR + "/" + picName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ygchuli);

		initView();
	}

	private void initView() {
		// Placeholders for TP1 and TP2; real encodings are inserted in front of them, pushing them
		// toward the end of the list.
		for (int i = 0; i < 2; i++) {
			imageString.add("");
		}

		Intent in = getIntent();
		clzt = in.getStringExtra("CLZT");
		gdh = in.getStringExtra("GDH");
		GridView grid = (GridView) findViewById(R.id.gridView1);

		// The add tile is the first and only element now, and thumbnails are later inserted at
		// index 0, so it stays last.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.add);
		imageup.add(bmp);
		adapter = new MyAdapter();
		grid.setAdapter(adapter);
		photocontent = (EditText) findViewById(R.id.photocontent);

		findViewById(R.id.tsok).setOnClickListener(this);
		findViewById(R.id.tuichu).setOnClickListener(this);
	}

	/**
	 * Builds a full-screen popup whose three items route back to this activity's onClick; with i
	 * == 1 the two items are labelled camera and album.
	 */
	private void popwindow(int i) {
		View contentView = getLayoutInflater().inflate(R.layout.popmydata, null);
		TextView mydataitem1, mydataitem2;
		mydataitem1 = (TextView) contentView.findViewById(R.id.mydataitem1);
		mydataitem2 = (TextView) contentView.findViewById(R.id.mydataitem2);
		if (i == 1) {
			mydataitem1.setText("相机");
			mydataitem2.setText("相册");
		}
		mydataitem1.setOnClickListener(this);
		mydataitem2.setOnClickListener(this);
		contentView.findViewById(R.id.mydataquxiao).setOnClickListener(this);
		pop = new PopupWindow(contentView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, false);
		// The background drawable together with focusability lets the popup take input such as the
		// Back key for dismissal.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
	}

	/**
	 * Sends the submission only when a network is present and no earlier request is still pending.
	 * User data comes from the "userdata" preferences and the description is stripped of emoji.
	 */
	private void clrw() {
		boolean connected = NetUtils.isNetConnected(this);
		if (connected) {
			if (!can) {
				can = true;
				ToastUtils.show(this, "处理中...");
				HashMap<String, String> SharePerefenceGetData = SharePerefenceUtils
						.getBySp(this, "userdata", "ZHSJH", "NAME", "XMBH");
				SimpleDateFormat strTime = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				String longtime = strTime.format(new Date());
				Map<String, String> params = new HashMap<String, String>();
				params.put("USERNAME", SharePerefenceGetData.get("ZHSJH"));
				params.put("XMBH", SharePerefenceGetData.get("XMBH"));
				params.put("GDH", gdh);
				params.put("CLR", SharePerefenceGetData.get("NAME"));
				params.put("CLZT", clzt);
				params.put("JDBMMC", "");
				params.put("JDRY", "");
				params.put("JDRSJH", "");
				String content = emojiUtils.filterEmoji(photocontent.getText()
						.toString());
				params.put("CLJGMS", content);
				params.put("TP1", imageString.get(0));
				params.put("TP2", imageString.get(1));
				params.put("DQSJ", longtime);
				params.put("WYSJH", phone);
				// Signature is the MD5 of phone, dlmm and the 14-digit timestamp joined in that
				// order; phone and dlmm are not declared here and come from BaseActivity.
				params.put("MD5", MD5.getMessageDigest((phone + dlmm + longtime)
						.getBytes()));

				HTTPUtils.postVolley("http://app.example:8099/wy/app/app_kf_service_tj", params, new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						can = false;
					}

					@Override
					public void onResponse(String response) {
						try {
							// The body is URL-encoded JSON: a top-level array whose first object
							// carries STATUS and, on failure, ERROR.
							String decoded = URLDecoder.decode(response, "utf-8");
							Log.e("1111111", decoded);
							JSONObject jsonObject = new JSONArray(decoded)
									.getJSONObject(0);
							// STATUS "1" means success: the caller gets RESULT_OK and this screen
							// closes; any other value shows the server's ERROR text and the user
							// can try again.
							if (jsonObject.getString("STATUS").equals("1")) {
								ToastUtils.show(YgchuliActivity.this, "处理完成");
								Intent mIntent = new Intent();
								setResult(RESULT_OK, mIntent);
								YgchuliActivity.this.finish();
							} else {
								ToastUtils.show(YgchuliActivity.this,
										jsonObject.getString("ERROR"));
							}
							can = false;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
							can = false;
						}
					}

				});
			}
		} else {
			ToastUtils.show(this, "请连接网络");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ygchuli, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tuichu:// 退出
			YgchuliActivity.this.finish();
			break;
		case R.id.tsok:// 提交
			clrw();
			break;
		case R.id.mydataitem1:// 相机
			camera();
			break;
		case R.id.mydataitem2:// 相册
			Photo();
			break;
		case R.id.mydataquxiao:// 取消
			pop.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 3 is the camera started in camera(); the photo is read back from
		// userSelectPath, where EXTRA_OUTPUT told the camera to save it.
		if (requestCode == 3 && resultCode == RESULT_OK) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.i("内存卡错误", "请检查您的内存卡");
				return;
			}
			Bitmap bitMap = BitmapFactory.decodeFile(userSelectPath);
			Log.e("111111111111111111", userSelectPath);
			if (bitMap != null) {
				Bitmap bmTakePic = improveImage(bitMap);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				if (bmTakePic != null) {
					bmTakePic.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					byte[] appicons = bos.toByteArray();
					try {
						// improveImage has already inserted the thumbnail into imageup, so size()
						// - 2 is the number of photos before this one. The first photo goes to
						// index 0 and the second to index 1, ahead of the placeholders.
						imageString.add(imageup.size() - 2,
								BASE64Util.encryptBASE64Byte(appicons));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (requestCode == 4 && resultCode == RESULT_OK) {

			// Request code 4 is the gallery picker from Photo(); the chosen image is read through
			// the ContentResolver instead of from a file path.
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			String state = Environment.getExternalStorageState();
			try {
				if (!state.equals(Environment.MEDIA_MOUNTED)) {
					Log.i("内存卡错误", "请检查您的内存卡");
				} else {
					InputStream is = cr.openInputStream(uri);
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();

					Bitmap bmPic = improveImage(bitmap);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();

					if (bmPic != null) {
						bmPic.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						byte[] appicons = bos.toByteArray();

						imageString.add(imageup.size() - 2,
								BASE64Util.encryptBASE64Byte(appicons));
					}
				}
			} catch (FileNotFoundException e) {
				Log.e("Exception", e.getMessage(), e);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The chooser popup is closed whatever the result, including a cancelled capture or pick.
		if (pop != null) {
			pop.dismiss();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void camera() {
		PHOTO_DIR.mkdirs();// 创建照片的存储目录
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The path is reset here so onActivityResult and improveImage use the same file the camera
		// is told to write.
		userSelectPath = PHOTO_DIR + "/" + picName;
		File out = new File(PHOTO_DIR, picName);
		Uri uri = Uri.fromFile(out);
		// 指定拍摄照片的保存地址
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(imageCaptureIntent, 3);
	}

	private void Photo() {
		PHOTO_DIR.mkdirs();// 创建照片的存储目录
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, 4);
	}

	/**
	 * Returns the whole image scaled to fit within 360x640 for upload, while the grid gets a
	 * centre-square crop at the same scale. A 1080x1920 photo gives scale 1/3, so the upload is
	 * 360x640; its crop starts at y = (1920-1080)/2 = 420 and is 1080 square, shown at 360x360.
	 */
	public Bitmap improveImage(Bitmap bitMap) {

		Bitmap yuanbitMap = bitMap;
		int width = yuanbitMap.getWidth();
		int height = yuanbitMap.getHeight();
		int newWidth = 360;
		int newHeight = 640;
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		float scale = Math.min(scaleWidth, scaleHeight);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		yuanbitMap = Bitmap.createBitmap(yuanbitMap, 0, 0, width, height,
				matrix, true);
		Bitmap bitmap;
		// Crops the longer side around its centre so the thumbnail is square, using the same
		// matrix so it matches the upload scale.
		if (height > width)
			bitmap = Bitmap.createBitmap(bitMap, 0, (height - width) / 2,
					width, width, matrix, true);
		else
			bitmap = Bitmap.createBitmap(bitMap, (width - height) / 2, 0,
					height, height, matrix, true);

		try {
			Log.e("6666666666666666666666666", "66666666666666666611");
			// Saves the square crop to userSelectPath, overwriting the camera's full-size file; a
			// write failure is only logged and the thumbnail is still added.
			File f = new File(userSelectPath);
			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Inserting at 0 keeps the add tile last, and the new size is what onActivityResult relies
		// on for the imageString index.
		imageup.add(0, bitmap);
		adapter.notifyDataSetChanged();
		return yuanbitMap;
	}

	class MyAdapter extends BaseAdapter {

		/**
		 * Counts the add tile as well, so a grid with two photos shows three cells.
		 */
		public int getCount() {
			return imageup.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}


		/**
		 * Cells are recycled through ViewHolder, but the click listener is replaced each time so
		 * it uses this cell's position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int pos=position;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.griditem, null);
				holder.title_image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Bitmap bitmap = imageup.get(position);
			holder.title_image.setImageBitmap(bitmap);

			holder.title_image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the last cell is the add tile; it opens the chooser while at most one
					// photo exists (size <= 2), otherwise it shows the two-photo limit message.
					if (pos == imageup.size() - 1) {
						if (imageup.size() > 2) {
							ToastUtils.show(YgchuliActivity.this, "只能上传两张图片");
						} else {
							popwindow(1);
							pop.showAtLocation(photocontent, Gravity.CENTER, 0, 0);
						}
					} else {

						DialogUtils.showDialog(YgchuliActivity.this,
								"删除图片", "确定删除改张图片吗", new OnClickListener() {

									@Override
									public void onClick(View v) {
										// imageString holds the encoded images in reverse order of imageup
										imageString.remove(imageup.size() - 2 - pos);
										// This runs after the imageString removal on purpose,
										// because that index is computed from imageup's size
										// before this element is gone.
										imageup.remove(pos);
										adapter.notifyDataSetChanged();
									}
								}, new DialogUtils.quxiaoListener() {

									@Override
									public void quxiao() {
									}
								});
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches the cell's ImageView so recycled cells skip findViewById.
	 */
	public class ViewHolder {
		ImageView title_image;
	}

}
