/*
 * Fragment that shows one remote image, whose URL joins the stored project code (XMBH) with a name
 * passed in through setimage; the inflated view is built once and reused.
 */
package com.pridarix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;

import util.SharePerefenceUtils;
import util.UILUtils;

public class lifeitemfragment extends Fragment {
	private ImageView image1;
	private View inflate;
	private String imageName;

	/**
	 * Detaches the cached view from its old container so a later onCreateView can return it and
	 * attach it again, since a View can have only one parent.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ViewGroup parent = (ViewGroup) inflate.getParent();
		parent.removeView(inflate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (inflate == null) {
			HashMap<String, String> bySp = SharePerefenceUtils.getBySp(
					getActivity(), "userdata", "XMBH", "ZHSJH");
			inflate = inflater.inflate(R.layout.lifeyue, null);
			image1 = (ImageView) inflate.findViewById(R.id.imageView1);
			String image = "http://www.estate-app.example:8080/estate/uploadFiles/uploadImgs/"
					+ bySp.get("XMBH") + "/"
					+ imageName;
			UILUtils.displayImage(image, image1);
		}
		return inflate;
	}

	/**
	 * Must be called before the first onCreateView, because the URL is built only once.
	 */
	public void setimage(String string) {
		imageName = string;
	}

}
