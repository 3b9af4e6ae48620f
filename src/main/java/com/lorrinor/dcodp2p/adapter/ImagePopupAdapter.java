/*
 * Pages through a list of image URLs, one page per entry, for a ViewPager. Each page inflates
 * image_popup, Glide loads the URL into its ImageView, and the inflated view is both added to the
 * container and returned as the page key. isViewFromObject therefore matches a view against that
 * key, and destroyItem removes the same view. No state is saved or restored.
 */
package com.lorrinor.dcodp2p.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.lorrinor.dcodp2p.AdsImageActivity;
import com.lorrinor.dcodp2p.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ImagePopupAdapter extends PagerAdapter {

	private ArrayList<String> urls;
	private LayoutInflater inflater;
	private Context context;

	public ImagePopupAdapter(AdsImageActivity activity, ArrayList<String> images) {
		this.context = activity;
		this.urls = images;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// Page count follows the list passed in, so an empty list gives an empty pager.
		return urls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		View imageLayout = inflater.inflate(R.layout.image_popup, view, false);

		final ImageView imageView = imageLayout.findViewById(R.id.image);
		// Glide fetches and decodes the image asynchronously; the page appears at once and the
		// image fills in when it loads.
		Glide.with(context).load(urls.get(position)).into(imageView);

		// The page view is attached to the container before it is returned, as the PagerAdapter
		// contract requires.
		view.addView(imageLayout, 0);

		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager has no adapter state to restore, which matches the empty
		// restoreState.
		return null;
	}
}
