/*
 * Shows an image taken from a bundled resource, a '#' color string, a cached file or a download,
 * tried in that order. load stamps the request time and asks createDrawable for an image. If one
 * is at hand it is applied at once. Otherwise a PicLoadCallback carrying that stamp goes to the
 * downloader, and it applies the saved file only if no newer load has started since. applyDrawable
 * sets the image and notifies the optional ImageLoadListener, and subclasses override it to change
 * how the image is shown.
 */
package com.evrovan.valdatra.app.search.new_navigation.itemviews;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evrovan.valdatra.app.util.ImageDownloader;
import com.evrovan.valdatra.app.util.ImageDownloader.ImageDownloadCallback;
import com.evrovan.valdatra.app.util.NumberParser;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.core.util.codec.HashUtil;
import com.evrovan.valdatra.core.util.io.FilePaths;

public class AutoImageView extends ImageView{

	protected ImageLoadListener imageLoadListener;
	/**
	 * Time of the latest load call, read by download callbacks to tell whether their request is
	 * still the newest; volatile because it is compared outside the load call that wrote it.
	 */
	private volatile long requestTime;
	private int imageType;
	/**
	 * Folder for cached downloads; load replaces it when given a non-empty subDir, and that folder
	 * then stays in use for later calls that pass an empty one.
	 */
	private String picDir = FilePaths.joinPath(ServiceLocator.getInstance().getStoragePath(), "YP_PICs");

	public AutoImageView(Context context) {
		super(context);
	}
	
	public AutoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void load(int imageType, int imageId, String subDir, String url){
		this.imageType = imageType;
		if(!TextUtils.isEmpty(subDir)){
			picDir = FilePaths.joinPath(ServiceLocator.getInstance().getStoragePath(), subDir);
		}
		
		// The stamp is taken before createDrawable so the callback built here carries it and can
		// be compared against any later load.
		requestTime = System.currentTimeMillis();
		Drawable drawable =  createDrawable(imageId, url, new PicLoadCallback(requestTime));
		if(drawable!=null){
			applyDrawable(drawable);
		}
	}
	
	public String buildPicPath(String url){
		// The cache file name is the MD5 of the url bytes, so within one picDir the same url maps
		// to the same file; an empty url yields an empty path.
		return TextUtils.isEmpty(url) ? "" : FilePaths.joinPath(picDir, HashUtil.md5(url.getBytes()));
	}
	
	// Returns a drawable right away when it is available locally; otherwise starts a download and returns null.
	protected Drawable createDrawable(int imageId, String url, ImageDownloadCallback callback){
		// A non-negative result means a bundled resource is used and the url is ignored.
		int resId = NumberParser.resolveIcon(imageId, this.imageType);
		Drawable drawable = null;
		if(resId >= 0){
			drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), resId));
		}else{
			if(!TextUtils.isEmpty(url)){
				try{
					// A url starting with '#' is parsed as a color; if parsing throws, null is
					// returned and no download is tried.
					if(url.startsWith("#")){
						return new ColorDrawable(Color.parseColor(url));
					}
				}catch(Exception e){
					e.printStackTrace();
					return null;
				}
				String localPath = buildPicPath(url);
				drawable = ImageDownloader.getInstance().loadDrawableFromPath(localPath);
				if(drawable != null){
					return drawable;
				}else{
					TaskExecutor taskExecutor = ServiceLocator.getInstance().get(TaskExecutor.class);
					// No cached file exists, so the download runs on the shared TaskExecutor and
					// saves to localPath; null is returned, and nothing is shown until the
					// callback applies the file.
					ImageDownloader.getInstance().downloadBitmap(taskExecutor, url, localPath, callback);
				}
			}
		}
		return drawable;
	}
	
	public void setOnImageRadyListener(ImageLoadListener listener){
		this.imageLoadListener = listener;
	}
	
	protected void applyDrawable(Drawable drawable){
		setImageDrawable(drawable);
		if(imageLoadListener!=null){
			imageLoadListener.onImageReady(this, drawable);
		}
	}
	
	/**
	 * Carries the request time of one load call so a late download can be matched against the
	 * newest request.
	 */
	class PicLoadCallback implements ImageDownloadCallback{
		private long requestTime;

		public PicLoadCallback(long requestTime) {
			this.requestTime = requestTime;
		}

		@Override
		public void onSuccess(String saveFilePath) {
			// Only apply the result of the most recent load request.
			if(requestTime==AutoImageView.this.requestTime && !TextUtils.isEmpty(saveFilePath)){
				Drawable drawable = BitmapDrawable.createFromPath(saveFilePath);
				applyDrawable(drawable);
			}
		}

		@Override
		public void onError(int retCode) {
			
		}
	}
	
	/**
	 * Implemented by item views that react once an image is set, for example to hide a placeholder
	 * or to attach a click handler.
	 */
	public interface ImageLoadListener{
		void onImageReady(AutoImageView imageView, Drawable drawable);
	}
}
