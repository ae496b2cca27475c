/*
 * Hands the URL to the shared Universal Image Loader instance and, once a bitmap arrives, wraps it
 * in a drawable made with the target view's resources, then passes it, the view and the URL to the
 * callback. The caller decides what to do with the image.
 */
package com.ixberix.tiku.kjtk.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 异步加载图片，through the image loader the application sets up (with its memory and disk cache).
 * The image arrives through the callback on the main thread; nothing is called back for a
 * missing URL or an image that fails to load.
 */
public class AsyncImageLoader {

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, CircleImageView iv_user_head, String imageUrl);
	}

	/**
	 * @return always null: the image comes only through the callback
	 */
	public Drawable loadDrawable(final String imageUrl, final CircleImageView view,
			final ImageCallback callback) {
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		// Only onLoadingComplete is overridden, so failures and cancellations fall to
		// SimpleImageLoadingListener's empty defaults.
		ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
				if (bitmap != null) {
					// The view's resources give the drawable that display's density for scaling.
					callback.imageLoaded(new BitmapDrawable(view.getResources(), bitmap), view,
							imageUrl);
				}
			}
		});
		return null;
	}
}
