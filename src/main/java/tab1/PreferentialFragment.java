/*
 * Shows a server-loaded list of records, each with two buttons that send one of two status codes
 * for that record, but only when the stored ROLE_TYPE is "4"; any other role sees a reminder view
 * instead. httpdata posts signed parameters and replaces collection with the decoded DATA array,
 * after which MyAdapter redraws from it. A row button calls shenghe, which sets can so later taps
 * are ignored until a reply or error clears it; a successful reply reloads the list through
 * httpdata. Both requests are signed with an MD5 of ZHSJH, JIAMI and the current timestamp, which
 * is also sent as DQSJ.
 */
package tab1;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridarix.R;

import data.youhuidata;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.HTTPUtils;
import util.MD5;
import util.NetUtils;
import util.SharePerefenceUtils;
import util.ToastUtils;
import util.VolleyListener;

public class PreferentialFragment extends Fragment {

	/**
	 * Set from getActivity() on the first onCreateView and used by the network, preference and
	 * toast helpers.
	 */
	private Context context;
	/**
	 * Root view cached across view re-creations, so the list, adapter and loaded data survive a
	 * detach and re-attach.
	 */
	private View inflate;
	private LayoutInflater inflater;
	private MyAdapter adapter;
	/**
	 * Adapter source; httpdata replaces the whole list rather than changing it in place. It starts
	 * empty, so getCount is 0 before the first response.
	 */
	private ArrayList<youhuidata> collection = new ArrayList<youhuidata>();
	/**
	 * True while a shenghe request is in flight; the row click handlers do nothing until a
	 * response or error callback sets it back to false.
	 */
	private boolean can;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached view is still attached to its old container; removing it here lets
		// onCreateView hand the same view to a new parent, which would otherwise throw because a
		// view may have only one parent.
		ViewGroup parent = (ViewGroup) inflate.getParent();
		parent.removeView(inflate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and loads; later calls return the cached view unchanged.
		if (inflate == null) {
			inflate = inflater.inflate(R.layout.fragment_preferential,
					container, false);
			// Kept for MyAdapter.getView, which inflates row layouts with it.
			this.inflater = inflater;
			context = getActivity();

			initView();
		}
		return inflate;
	}

	private void initView() {
		ListView mListView = (ListView) inflate.findViewById(R.id.listView1);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}

		});

		TextView tv_remind = (TextView) inflate.findViewById(R.id.tv_remind);
		String role_type = SharePerefenceUtils.getBySp(
				getActivity(), "userdata", "ROLE_TYPE").get("ROLE_TYPE");

		// Role "4" hides the reminder and loads the list; any other role keeps the list empty and
		// shows the reminder.
		if (role_type.equals("4")) {
			tv_remind.setVisibility(View.GONE);
			httpdata();
		} else {
			tv_remind.setVisibility(View.VISIBLE);
		}
	}

	private void httpdata() {
		boolean connect = NetUtils.isNetConnected(context);
		if (connect) {

			HashMap<String, String> read = SharePerefenceUtils.getBySp(context,
					"userdata", "ZHSJH", "XMBH", "JIAMI");
			// Produces a 14-digit year-to-second timestamp; the same string goes into DQSJ and
			// into the MD5 input, so both must come from this one call.
			SimpleDateFormat strTime = new SimpleDateFormat("yyyyMMddHHmmss");

			String longtime = strTime.format(new Date());

			Map<String, String> params = new HashMap<String, String>();
			params.put("XMBH", read.get("XMBH"));
			params.put("WYSJH", read.get("ZHSJH"));
			params.put("DQSJ", longtime);

			// Signature is the MD5 of ZHSJH followed by JIAMI followed by the timestamp, with no
			// separators, in that order.
			params.put("MD5", MD5.getMessageDigest((read.get("ZHSJH") + read.get("JIAMI") + longtime).getBytes()));

			HTTPUtils.postVolley("http://api.example:8099/service/app/app_yhsqlist.do", params, new VolleyListener() {

				@Override
				public void onResponse(String response) {
					try {
						// The body is URL-decoded first, then parsed as a JSON array whose first
						// element holds STATUS and either DATA or ERROR.
						String result = URLDecoder.decode(response, "utf-8");
						Log.e("1111111", result);
						JSONArray ja = new JSONArray(result);
						JSONObject jsonObject = ja.getJSONObject(0);
						String status = jsonObject.getString("STATUS");
						if (status.equals("1")) {
							String data = jsonObject.getString("DATA");
							Log.e("DATA", data);
							Gson gson = new Gson();
							// Assigning a new list is enough because the adapter reads the
							// collection field on every call; notifyDataSetChanged then makes the
							// ListView re-query it.
							collection = gson.fromJson(data,
									new TypeToken<List<youhuidata>>() {
									}.getType());
							adapter.notifyDataSetChanged();
						} else {
							ToastUtils.show(context,
									jsonObject.getString("ERROR"));
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {

				}
			});

		} else {
			ToastUtils.show(context, "请连接网络");
		}
	}

	/**
	 * Reads collection directly; getItem returns null and getItemId returns 0, so rows are
	 * resolved only by position.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return collection.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Standard view recycling: a new row inflates and caches its TextViews in a ViewHolder
			// tag, a recycled row reuses them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.preferentialitem, null);
				holder.yhname = (TextView) convertView
						.findViewById(R.id.yhname);
				holder.yhphone = (TextView) convertView
						.findViewById(R.id.yhphone);
				holder.yhaddress = (TextView) convertView
						.findViewById(R.id.yhaddress);
				holder.yhyuanjia = (TextView) convertView
						.findViewById(R.id.yhyuanjia);
				holder.yhxianjia = (TextView) convertView
						.findViewById(R.id.yhxianjia);
				holder.yhtype = (TextView) convertView.findViewById(R.id.yhtype);
				holder.yhok = (TextView) convertView.findViewById(R.id.yhok);
				holder.yhno = (TextView) convertView.findViewById(R.id.yhno);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			youhuidata youhuidata = collection.get(position);
			holder.yhname.setText(youhuidata.getSQRMC());
			holder.yhphone.setText(youhuidata.getYZSJH());
			holder.yhaddress.setText(youhuidata.getFWBH());
			holder.yhyuanjia.setText(youhuidata.getYJE());
			holder.yhxianjia.setText(youhuidata.getYHJE());

			// Listeners are set on every bind so a recycled row's buttons act on the position it
			// now shows, not the one it was first built for.
			holder.yhok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (can == false) {
						// "1" and "2" are sent unchanged as the SHZT parameter.
						shenghe("1", position);
					}
				}
			});
			holder.yhno.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (can == false) {
						shenghe("2", position);
					}

				}
			});

			return convertView;
		}
	}

	public class ViewHolder {
		TextView yhname;
		TextView yhphone;
		TextView yhaddress;
		TextView yhyuanjia;
		TextView yhxianjia;
		TextView yhtype;
		TextView yhok;
		TextView yhno;
	}

	/**
	 * Posts the chosen status for the record at position, identified by its SQBH and DJBH, along
	 * with the user's own stored number and name.
	 */
	private void shenghe(String result, int position) {
		boolean connect = NetUtils.isNetConnected(context);
		if (connect) {
			// Set before the request is sent so taps on any row are ignored while it is pending.
			can = true;
			HashMap<String, String> read = SharePerefenceUtils.getBySp(context,
					"userdata", "ZHSJH", "XMBH", "NAME", "JIAMI");
			SimpleDateFormat strTime = new SimpleDateFormat("yyyyMMddHHmmss");
			String longtime = strTime.format(new Date());
			// The record is looked up at click time, so it reflects whatever list is current when
			// the button is pressed.
			final youhuidata youhuidata = collection.get(position);

			String ZHSJH = read.get("ZHSJH");

			String DLMM = read.get("JIAMI");

			String md5 = MD5.getMessageDigest((ZHSJH + DLMM + longtime).getBytes());

			Map<String, String> params = new HashMap<String, String>();
			params.put("XMBH", read.get("XMBH"));
			params.put("SHRSJHM", read.get("ZHSJH"));
			params.put("SHRMC", read.get("NAME"));
			params.put("SQBH", youhuidata.getSQBH());
			params.put("DJBH", youhuidata.getDJBH());
			params.put("SHZT", result);
			params.put("DQSJ", longtime);
			params.put("MD5", md5);

			HTTPUtils.postVolley("http://api.example:8099/service/app/app_yhsh.do", params, new VolleyListener() {

				@Override
				public void onResponse(String response) {
					try {
						String result = URLDecoder.decode(response, "utf-8");
						Log.e("1111111", result);
						JSONArray ja = new JSONArray(result);
						JSONObject jsonObject = ja.getJSONObject(0);
						String status = jsonObject.getString("STATUS");
						if (status.equals("1")) {
							ToastUtils.show(context, "审核成功");
							can = false;
							// Clears the flag and reloads the whole list so the changed record
							// shows its new state.
							httpdata();
						} else {
							can = false;
							ToastUtils.show(context,
									jsonObject.getString("ERROR"));
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
						can = false;
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					// Clears the flag on a network failure so the buttons respond again.
					can = false;

				}
			});

		} else {
			ToastUtils.show(context, "请连接网络");
		}
	}

}
