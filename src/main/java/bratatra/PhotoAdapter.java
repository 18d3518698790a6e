/*
 * Adapter for a list of image paths in which each cell shows the image and a selection mark that
 * toggles on tap. Selection state lives in three position-keyed maps: a true/false flag per
 * position, the paths of chosen images, and the mark ImageView last bound to each position.
 * getView binds a cell from these maps. Its click listener flips the flag, redraws the mark,
 * updates the chosen-path map, and enables the send button only while at least one image is
 * chosen.
 */
package bratatra;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.socialize.utils.Log;
import com.pridarix.R;

import java.util.HashMap;
import java.util.List;

import util.UILUtils;

public class PhotoAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private List<String> list;
    private Context context;
    DisplayImageOptions options;
    /**
     * Maps position to path for every selected image. Its size drives the send button's state, and
     * it is public so it can be read from outside the adapter.
     */
    public HashMap<Integer, String> hash_imgChoose=new HashMap<Integer,String>(); 
    /**
     * Mark view that getView most recently bound to each position; the click handler uses it to
     * redraw the mark.
     */
    private HashMap<Integer, ImageView> hashimageview_choose=new HashMap<Integer, ImageView>(); 
    TextView tv_imgSend;
    /**
     * Selection flag per position; the click handler reads it as a primitive boolean.
     */
    HashMap<Integer, Boolean> hash_isimgChoose=new HashMap<Integer, Boolean>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    public PhotoAdapter(Context context, List<String> list,TextView tv_imgSend)
    {
        mInflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        this.tv_imgSend=tv_imgSend;
        options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.ic_launcher)
        .showImageOnFail(R.drawable.ic_launcher)
        .resetViewBeforeLoading(true)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new FadeInBitmapDisplayer(300))
        .build();
        // Every index of the initial list starts unselected, so the click handler finds a false
        // flag for each of these positions.
        for (int i = 0; i < list.size(); i++)
        {
            hash_isimgChoose.put(i, false);
        }
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        // ViewHolder pattern: a new cell is inflated once and its two image views are cached in
        // the tag, while recycled cells take them back from the tag.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.imgsend_item, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.img_list_item);
            viewHolder.img_choose=(ImageView) convertView.findViewById(R.id.img_choose);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Records this cell's mark view under its position so the click handler redraws the view
        // that is currently showing that item.
        hashimageview_choose.put(position, viewHolder.img_choose);
        boolean ischoose=false;
        if (hash_isimgChoose.get(position)!=null&&hash_isimgChoose.get(position)==true)
        {
        	ischoose=true;
        }//由于第一次时候，这个hash里面什么都没有，所以要进行非空判断，不然后面取值的时候会崩溃
        Log.i("ischoose", ischoose+"");
        // The mark drawable follows the stored flag, so a recycled cell shows the correct state
        // when it is rebound.
        viewHolder.img_choose.setBackgroundResource((ischoose?R.drawable.selected_picture:R.drawable.normal_picture));
        final String path =list.get(position);
        Log.i("又进来", path);
        UILUtils.displayImage(path, viewHolder.image);
        viewHolder.img_choose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	Log.i("第几个", position+"");
            	boolean b=hash_isimgChoose.get(position);//先取出之前是否选择
            	b=!b;//点击之后取反
                hash_isimgChoose.put(position, b);//之后保存在hash_isimgChoose中
                // Example: tapping position 2 while it is unselected sets its flag to true, shows
                // the selected mark and stores its path. Tapping it again shows the normal mark
                // and removes the path.
                if (hash_isimgChoose.get(position))
                {
                    hashimageview_choose.get(position).setBackgroundResource(R.drawable.selected_picture);
                	hash_imgChoose.put(position, path);
                }
                else
                {
                	hashimageview_choose.get(position).setBackgroundResource(R.drawable.normal_picture);
                	hash_imgChoose.remove(position);
                }
                //设置发送按钮变化
                if(hash_imgChoose.size()==0){
                	// With no image chosen, the send button turns gray and stops taking clicks.
                	// Selecting positions 0 and 3 gives a size of 2 and an orange, clickable
                	// button, and deselecting both brings the size back to 0.
                	tv_imgSend.setBackgroundResource(R.drawable.bg_btn_gray);
                	tv_imgSend.setClickable(false);
                }else{
                	tv_imgSend.setBackgroundResource(R.drawable.bg_yuanjiao_orange);
                	tv_imgSend.setClickable(true);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a cell's picture view and its selection mark view.
     */
    public class ViewHolder
    {
        public ImageView image;
        public ImageView img_choose;
    }

}
