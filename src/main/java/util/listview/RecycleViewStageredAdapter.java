/*
 * Feeds a staggered grid whose positions run: the header if one was inflated, then one card per
 * post, then the footer if any. head() shifts post indices by one when a header exists, and
 * getItemViewType maps positions to the three kinds. onCreateViewHolder reuses the single header
 * and footer views at full span and builds item cards in code. Binding loads the post's picture
 * using the stored project number, shows its unescaped text, and makes a tap start HelpActivity
 * with the post's ids.
 */
package util.listview;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import data.photodata;
import tab2.HelpActivity;
import util.SharePerefenceUtils;
import util.UILUtils;
import util.emojiUtils;

/**
 * The neighbour waterfall: an optional header and footer spanning every column, and between them
 * one card per post (its first picture and its text); tapping a card opens the post.
 */
public class RecycleViewStageredAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * View-type codes shared by getItemViewType and onCreateViewHolder.
	 */
	private static final int HEAD = 0, ITEM = 1, FOOT = 2;
	private Context context;
	private ArrayList<photodata> list;
	private View headView, footView;

	public RecycleViewStageredAdapter(Context context, ArrayList<photodata> list) {
		this.context = context;
		this.list = list;
	}

	/** Inflates the header at once, so getheandview() has it before the list is laid out. */
	public void addHeadView(int layout) {
		headView = LayoutInflater.from(context).inflate(layout, null);
	}

	public void addFootView(int layout) {
		footView = LayoutInflater.from(context).inflate(layout, null);
	}

	public View getheandview() {
		return headView;
	}

	public View getfootview() {
		return footView;
	}

	/**
	 * Swaps only the list reference and notifies no observers; the grid redraws only after a
	 * separate notify call.
	 */
	public void setdata(ArrayList<photodata> list) {
		this.list = list;
	}

	/**
	 * 1 when a header exists, else 0; subtracting it turns an adapter position into a list index.
	 */
	private int head() {
		return headView == null ? 0 : 1;
	}

	@Override
	public int getItemCount() {
		// Example: a header, 5 posts and no footer give 1 + 5 + 0 = 6 positions.
		return head() + list.size() + (footView == null ? 0 : 1);
	}

	@Override
	public int getItemViewType(int position) {
		if (position < head()) {
			return HEAD;
		}
		// With a header and 5 posts, position 3 gives index 2, so ITEM; position 6 gives index 5,
		// past the list, so FOOT.
		return position - head() < list.size() ? ITEM : FOOT;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType != ITEM) {
			View v = viewType == HEAD ? headView : footView;
			// Each header or footer holder gets the same view object, so it is detached from any
			// earlier parent first; adding a view that still has a parent throws
			// IllegalStateException.
			if (v.getParent() != null) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Full span stretches the header or footer across all columns instead of placing it in
			// one.
			lp.setFullSpan(true);
			v.setLayoutParams(lp);
			return new RecyclerView.ViewHolder(v) {
			};
		}
		// 4dp in pixels; at density 2.0 this is 8px.
		int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
		LinearLayout card = new LinearLayout(context);
		card.setOrientation(LinearLayout.VERTICAL);
		card.setPadding(pad, pad, pad, pad);
		card.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ImageView image = new ImageView(context);
		image.setAdjustViewBounds(true);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		card.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView text = new TextView(context);
		text.setMaxLines(3);
		text.setPadding(0, pad, 0, pad);
		card.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The holder keeps the image and text views, so binding needs no findViewById.
		return new ItemHolder(card, image, text);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Header and footer holders are plain ViewHolders and have nothing to bind.
		if (!(holder instanceof ItemHolder)) {
			return;
		}
		final photodata data = list.get(position - head());
		ItemHolder h = (ItemHolder) holder;
		String tp = data.getXTP1();
		// A post with no first picture hides the image, so the card shrinks to its text.
		if (tp == null || tp.equals("")) {
			h.image.setVisibility(View.GONE);
		} else {
			h.image.setVisibility(View.VISIBLE);
			// The picture path includes the project number, read from the "userdata" preferences
			// on each bind.
			String xmbh = SharePerefenceUtils.getBySp(context, "userdata", "XMBH").get("XMBH");
			UILUtils.displayImage("http://api.neighbor.example:8080/service/uploadFiles/uploadImgs/" + xmbh + "/" + tp, h.image);
		}
		// Post text is stored with emoji escaped; unescaping restores the characters for display.
		h.text.setText(emojiUtils.UnfilterEmoji(data.getSSPNR()));
		// The listener is replaced on each bind, so a recycled card opens the post it currently
		// shows.
		h.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HelpActivity.class);
				intent.putExtra("SSPBH", data.getSSPBH());
				intent.putExtra("SSPLB", data.getSSPLB());
				context.startActivity(intent);
			}
		});
	}

	static class ItemHolder extends RecyclerView.ViewHolder {
		ImageView image;
		TextView text;

		ItemHolder(View v, ImageView image, TextView text) {
			super(v);
			this.image = image;
			this.text = text;
		}
	}
}
