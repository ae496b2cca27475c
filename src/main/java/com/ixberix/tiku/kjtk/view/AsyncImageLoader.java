package com.ixberix.tiku.kjtk.view;

import android.graphics.drawable.Drawable;

/**
 * 异步加载图片
 */
public class AsyncImageLoader {

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, CircleImageView iv_user_head, String imageUrl);
	}

	public Drawable loadDrawable(String imageUrl, CircleImageView view, ImageCallback callback) {
		return null;
	}
}
