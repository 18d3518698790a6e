package util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pridarix.R;

/**
 * Shows pictures through universal-image-loader (set up in Application.onCreate), with the app
 * icon while loading and for an empty address or a failed load.
 */
public class UILUtils {
	private static DisplayImageOptions options, bxoptions, txoptions;

	private static DisplayImageOptions.Builder builder() {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);
	}

	public static void displayImage(String url, ImageView imageView) {
		if (options == null) {
			options = builder().build();
		}
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/** Ticket thumbnails, scaled to the view. */
	public static void displayImagebx(String url, ImageView imageView) {
		if (bxoptions == null) {
			bxoptions = builder().imageScaleType(ImageScaleType.EXACTLY).build();
		}
		ImageLoader.getInstance().displayImage(url, imageView, bxoptions);
	}

	/** Avatars; the view is cleared before each load so a recycled row never shows another's face. */
	public static void displayImagetx(String url, ImageView imageView) {
		if (txoptions == null) {
			txoptions = builder().resetViewBeforeLoading(true).build();
		}
		ImageLoader.getInstance().displayImage(url, imageView, txoptions);
	}
}
