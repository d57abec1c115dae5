/*
 * Displays one zoomable image downloaded from the URL in its arguments, with a progress bar shown
 * until the image arrives. onCreateView inflates the layout and keeps the root in mView.
 * onActivityCreated runs after it, finds the views in mView and starts the download.
 */
package com.telrevia.catalog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import uk.co.senab.photoview.PhotoView;

public class FullScreenImageFragment extends Fragment {

	/**
	 * Argument key under which FullScreenImageActivity stores the image URL.
	 */
	public static final String KEY_IMAGE_URL = "FullScreenImageFragment";

	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = inflater.inflate(R.layout.fragment_full_image, container, false);
		
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final ProgressBar mPending = (ProgressBar) mView.findViewById(R.id.image_loading);
		PhotoView mPhotoView = (PhotoView) mView.findViewById(R.id.image);
		UrlImageViewHelper.setUrlDrawable(mPhotoView, super.getArguments().getString(KEY_IMAGE_URL), new UrlImageViewCallback() {

			@Override
			public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
				// The image is shown, zoom is turned on and the spinner is hidden only when the
				// callback carries a URL.
				if(url != null){
					imageView.setVisibility(View.VISIBLE);
					((PhotoView)imageView).setZoomable(true);
					imageView.setImageBitmap(loadedBitmap);
					mPending.setVisibility(View.GONE);
				}
			}
		});
	}
}
