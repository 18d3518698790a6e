/*
 * Shows a pull-to-refresh, paged list of records fetched by a signed POST request, and opens a
 * detail screen for a tapped row. initView runs once, when the cached root view is first inflated.
 * It wires the XListView to MyAdapter and loads the first page. onRefresh, onLoadMore and a result
 * code of 2 from the detail screen all go through huoqudata, which rebuilds or extends
 * collectionlist and notifies the adapter. MyAdapter and the click handler read collectionlist
 * directly, so settype must be called before the view is created, because the first request sends
 * its value.
 */
package tab1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridarix.R;

import data.uprepairddata;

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
import util.UILUtils;
import util.VolleyListener;
import util.emojiUtils;
import util.listview.XListView;

public class TaskcomplaintsFragment extends Fragment implements XListView.IXListViewListener {


    private Context context;
    private MyAdapter adapter;
    /**
     * Root view cached across view re-creation; onCreateView inflates only while it is null, so
     * initView and the first load run once per fragment instance.
     */
    private View inflate;
    private LayoutInflater inflater;
    private XListView mListView;

    /**
     * Holds only the batch parsed from the latest successful response; it is replaced each time
     * and then merged into collectionlist.
     */
    private ArrayList<uprepairddata> collection = new ArrayList<uprepairddata>();
    /**
     * Rows shown by MyAdapter and read by the click handler; a refresh clears it and a load-more
     * appends to it.
     */
    private ArrayList<uprepairddata> collectionlist = new ArrayList<uprepairddata>();
    /**
     * Holds only XMBH, read once in initView and used by getView to build image URLs.
     */
    private HashMap<String, String> bySp;
    /**
     * Sent as SJLX in every request and passed on to the detail screen; null until settype is
     * called.
     */
    private String type;


    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Detaches the cached root from its old container because a View can have only one parent,
        // and onCreateView hands back the same instance next time.
        ViewGroup parent = (ViewGroup) inflate.getParent();
        parent.removeView(inflate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflate == null) {
            inflate = inflater.inflate(R.layout.fragment_taskcomplaints, container, false);
            this.inflater = inflater;
            context = this.getActivity();
            initView();
        }

        return inflate;
    }

    public void settype(String type) {
        this.type = type;
    }

    private void initView() {
        bySp = SharePerefenceUtils.getBySp(getActivity(),"userdata","XMBH");
        mListView = (XListView)inflate.findViewById(R.id.xListView1);
        mListView.setPullLoadEnable(true);
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicked position p maps to collectionlist entry p-1, so position 1 opens the
                // first row.
                uprepairddata uprepairddata = collectionlist.get(position-1);
                String GDH = uprepairddata.getGDH();
                String FYR = uprepairddata.getFYR();
                String TP = uprepairddata.getTP();
                String SJMS = uprepairddata.getSJMS();
                String TJSJ = uprepairddata.getTJSJ();
                String FWBH = uprepairddata.getFWBH();
                String FYRSJH = uprepairddata.getFYRSJH();

                // TJSJ must hold at least eight characters; its first eight are regrouped as four,
                // two and two digits joined by dots, the same formatting getView applies.
                String year = TJSJ.substring(0,4);
                String month = TJSJ.substring(4,6);
                String day = TJSJ.substring(6,8);

                String time = year+"."+month+"."+day;
                Intent in = new Intent(context, ComplaintsxqActivity.class);
                in.putExtra("GDH", GDH);
                in.putExtra("FYR", FYR);
                in.putExtra("TP", TP);
                in.putExtra("SJMS", SJMS);
                in.putExtra("TJSJ", time);
                in.putExtra("FWBH", FWBH);
                in.putExtra("FYRSJH", FYRSJH);
                //往物业详情页面传递图片
                in.putExtra("TP1",uprepairddata.getXTP1());
                in.putExtra("TP2",uprepairddata.getXTP2());
                in.putExtra("TP3",uprepairddata.getXTP3());
                in.putExtra("TP4",uprepairddata.getXTP4());
                //往业主详情页面传递图片
                in.putExtra("TP5",uprepairddata.getTP1());
                in.putExtra("TP6",uprepairddata.getTP2());
                in.putExtra("TP7",uprepairddata.getTP3());
                in.putExtra("TP8",uprepairddata.getTP4());
                in.putExtra("JDRSJH",uprepairddata.getJDRSJH());
                Log.e("11111",uprepairddata.getJDRSJH()+"0000000");
                in.putExtra("type", type);
                in.putExtra("CLZT", uprepairddata.getCLZT());
                // Request code 1 is never checked on return; onActivityResult reacts to the result
                // code alone.
                startActivityForResult(in,1);
            }
        });
        huoqudata(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2 reloads from the start, whatever activity started by this fragment
        // returned it.
        switch (resultCode){
            case 2:
                huoqudata(1);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * loadType 1 restarts at offset 0 and replaces the list; any other value, 2 from onLoadMore,
     * requests the range after the rows already held and appends.
     */
    private void huoqudata(final int loadType) {
        boolean isNetConnected = NetUtils.isNetConnected(context);
        if (isNetConnected){
            HashMap<String, String> bySp = SharePerefenceUtils.getBySp(context,"userdata","ZHSJH","XMBH","JIAMI");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String longtime = sdf.format(new Date());
            int size = collectionlist.size();
            if (loadType==1){
                size = 0;
            }
            // QSTS is the start offset and JZTS is start plus 9. A refresh asks for 0 to 9; with
            // 10 rows held, a load-more asks for 10 to 19.
            String QSTS = String.valueOf(size);
            int i = size + 9;
            String JZTS = String.valueOf(i);
            Map<String, String> map = new HashMap<String, String>();
            map.put("XMBH",bySp.get("XMBH"));
            map.put("WYSJH",bySp.get("ZHSJH"));
            map.put("SJLX",type);
            map.put("QSTS",QSTS);
            map.put("JZTS",JZTS);
            map.put("DQSJ", longtime);
            // The signature is the MD5 of ZHSJH, JIAMI and the timestamp concatenated in that
            // order; longtime is formatted once so DQSJ and the signed value agree.
            map.put("MD5",MD5.getMessageDigest((bySp.get("ZHSJH")+bySp.get("JIAMI")+longtime).getBytes()));
            HTTPUtils.postVolley("http://www.property-service.example:8099/property/app/app_tsbxlist_wy.do", map, new VolleyListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Stops the pull indicators so the list does not stay in a loading state after
                    // a network failure.
                    onLoad();
                }

                @Override
                public void onResponse(String response) {
                    try {
                        // The body is URL-decoded before parsing; a JSON array is expected whose
                        // first object carries STATUS and then DATA or ERROR.
                        String decode = URLDecoder.decode(response, "utf-8");
                        Log.e("1111111", decode);
                        JSONArray jsonArray = new JSONArray(decode);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String status = jsonObject.getString("STATUS");
                        if (status.equals("1")){
                            String data = jsonObject.getString("DATA");
                            Log.e("DATA", data);
                            Gson gson1 = new Gson();
                            // Gson maps DATA into uprepairddata objects by field name; the
                            // TypeToken keeps the generic element type that a plain class literal
                            // would lose.
                            collection = gson1.fromJson(data, new TypeToken<List<uprepairddata>>(){}.getType());
                            if (loadType==1){
                                collectionlist.clear();
                            }
                            // Overlap guard for paging: the last held row's TJSJ is searched for
                            // in the new batch, and batch rows up to and including the match are
                            // skipped.
                            int index = 0;
                            if (collectionlist.size()!=0){
                                uprepairddata uprepairddata = collectionlist.get(collectionlist.size() -1 );
                                String tjsj = uprepairddata.getTJSJ();
                                for (int i = 0; i < collection.size(); i++) {
                                    uprepairddata uprepairddata1 = collection.get(i);
                                    String tjsj2 = uprepairddata1.getTJSJ();
                                    if (tjsj.equals(tjsj2)){
                                        // If batch item 2 matches, index becomes 3 and items from
                                        // 3 on are appended; with no match index stays 0 and the
                                        // whole batch is appended.
                                        index = i + 1;
                                        Log.e("111111",index+"00");
                                        // The first match wins, so later batch rows with the same
                                        // TJSJ are still appended.
                                        break;
                                    }
                                }
                                for (int j = index; j < collection.size(); j++) {
                                    uprepairddata uprepairddata2 = collection.get(j);
                                    collectionlist.add(uprepairddata2);
                                }
                            }else {
                                // After a refresh the list is always empty here, so the whole
                                // batch is taken.
                                collectionlist.addAll(collection);
                            }
                            adapter.notifyDataSetChanged();

                        }else {
                            String error = jsonObject.getString("ERROR");
                            ToastUtils.show(context,error);
                        }
                        // Runs for both STATUS outcomes so the indicators stop either way.
                        onLoad();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onLoad();
                    }
                }
            });
        }else {
            // Offline path: shows a toast and stops the indicators without sending anything.
            ToastUtils.show(context,"请连接网络");
            onLoad();
        }
    }
    private void onLoad() {
        // Stops both the refresh and load-more indicators whichever one started the request, then
        // stamps the header's time label.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        huoqudata(1);
    }

    @Override
    public void onLoadMore() {
        huoqudata(2);
    }
    /**
     * Backs the list directly with collectionlist; getCount follows its size, so
     * notifyDataSetChanged must follow every change to that list.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return collectionlist.size();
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
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            ViewHolder holder;
            // A fresh row is inflated and its children cached in a ViewHolder; a recycled row
            // reuses the holder stored in its tag.
            if (convertView==null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.complaintsitem, null);
                holder.data = (TextView) convertView.findViewById(R.id.uprepairdata);
                holder.title = (TextView) convertView.findViewById(R.id.uprepairtitle);
                holder.tv_remind = (TextView) convertView.findViewById(R.id.tv_remind);
                holder.bxtukj = (LinearLayout) convertView.findViewById(R.id.bxtukj);
                //初始化Imageview组件
                holder.image1 = (ImageView) convertView.findViewById(R.id.uprepairimage1);
                holder.image2 = (ImageView) convertView.findViewById(R.id.uprepairimage2);
                holder.image3 = (ImageView) convertView.findViewById(R.id.uprepairimage3);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            uprepairddata uprepairddata = collectionlist.get(position);
            String TJSJ = uprepairddata.getTJSJ();
            String year = TJSJ.substring(0,4);
            String month = TJSJ.substring(4,6);
            String day = TJSJ.substring(6,8);
            String time = year+"."+month+"."+day;
            holder.data.setText(time);
            String s = emojiUtils.UnfilterEmoji(uprepairddata.getSJMS());
            holder.title.setText(s);

            // XTP1 decides the whole image strip: when it is empty the strip is GONE and XTP2 and
            // XTP3 are never read; otherwise each image shows only if its own name is non-empty.
            if(uprepairddata.getXTP1().equals("")){
                holder.bxtukj.setVisibility(View.GONE);
            }else{
                holder.bxtukj.setVisibility(View.VISIBLE);
                //获取物业传递过来的小图的名字
                String tp1 = uprepairddata.getXTP1();
                if(!tp1.equals("")){
                    // Image URL is the upload base, the XMBH from the bySp field, and the file
                    // name; INVISIBLE rather than GONE keeps the empty slot's space in the layout.
                    UILUtils.displayImagebx("http://www.property-service.example:8080/property/uploadFiles/uploadImgs/"+bySp.get("XMBH")+"/"+tp1 , holder.image1);
                    Log.i("tupiannnn","fffff   "+"http://www.property-service.example:8080/property/uploadFiles/uploadImgs/"+bySp.get("XMBH")+"/"+tp1);
                    holder.image1.setVisibility(View.VISIBLE);
                }else{
                    holder.image1.setVisibility(View.INVISIBLE);
                }
                String tp2 = uprepairddata.getXTP2();
                if(!tp2.equals("")){
                    UILUtils.displayImagebx("http://www.property-service.example:8080/property/uploadFiles/uploadImgs/"+bySp.get("XMBH")+"/"+tp2 , holder.image2);
                    holder.image2.setVisibility(View.VISIBLE);
                }else{
                    holder.image2.setVisibility(View.INVISIBLE);
                }
                String tp3 = uprepairddata.getXTP3();
                if(!tp3.equals("")){
                    UILUtils.displayImagebx("http://www.property-service.example:8080/property/uploadFiles/uploadImgs/"+bySp.get("XMBH")+"/"+tp3 , holder.image3);
                    holder.image3.setVisibility(View.VISIBLE);
                }else{
                    holder.image3.setVisibility(View.INVISIBLE);

                }

            }
            String chulizhuangtai = uprepairddata.getCLZT();
            //获取SharedPreference存储的值
            HashMap<String, String> bySp = SharePerefenceUtils.getBySp(getActivity(), "userdata", "ROLE_TYPE");
            String ROLE_TYPE = bySp.get("ROLE_TYPE");
            Log.i("chulizhuangtaichulizhuangta",ROLE_TYPE+"vvvvvddddddvvvvvvvvvv"+chulizhuangtai);


            // ROLE_TYPE 1 shows tv_remind for CLZT 1 or 4, ROLE_TYPE 2 for CLZT 2, ROLE_TYPE 3 for
            // CLZT 3, and any other role hides it; every branch sets visibility because recycled
            // rows keep the previous row's state.
            if(ROLE_TYPE.equals("1")){
                if(chulizhuangtai.equals("1")||chulizhuangtai.equals("4")){
                    Log.i("chulizhuangtaichulizhuangta",ROLE_TYPE+"vvvvvddddddzzzzzzzzzz"+chulizhuangtai);
                    holder.tv_remind.setVisibility(View.VISIBLE);
                }else{
                    holder.tv_remind.setVisibility(View.GONE);
                }
            }else if(ROLE_TYPE.equals("2")){
                if(chulizhuangtai.equals("2")){
                    holder.tv_remind.setVisibility(View.VISIBLE);
                }else{
                    holder.tv_remind.setVisibility(View.GONE);
                }
            }else if(ROLE_TYPE.equals("3")){
                if(chulizhuangtai.equals("3")){
                    holder.tv_remind.setVisibility(View.VISIBLE);
                }else{
                    holder.tv_remind.setVisibility(View.GONE);
                }
            }else{
                holder.tv_remind.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * Holds a row's child views in the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    public class ViewHolder {
        TextView data;
        TextView title;
        TextView bxtype;
        TextView tv_remind;//是否需要处理的提醒
        ImageView image1;
        ImageView image2;
        ImageView image3;
        LinearLayout bxtukj;
    }

}
