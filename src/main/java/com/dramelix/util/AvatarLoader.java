/*
 * Supplies round avatar bitmaps for ImageViews from one shared LruCache bounded in bytes, falling
 * back to bundled default images. loadAvatar tags the view with its TelNode, shows a group or
 * cached bitmap, and on a miss starts an AvatarLoadTask. That task's AsyncDrawable placeholder
 * ties the view to it, so a later load for a different node cancels the earlier one. The
 * background step reads a contact photo, a face file or a generated avatar, rounds it and caches
 * it under getCacheKey. loadFaceImage instead decodes a face file on the executor and posts the
 * result through handler only if the view still shows that node.
 */
package com.dramelix.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.dramelix.SmsHelper;
import com.dramelix.bean.TelNode;
import com.dramelix.kernel.PubNumRecognizer;
import com.dramelix.report.KpiManager;
import com.dramelix.update.FaceImageDownLoad;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AvatarLoader
{

	/**
	 * Set once in the constructor from 40dp and passed as both the required width and height when
	 * contact photos are subsampled.
	 */
	private static int mThumbSize;

	/**
	 * Handler message codes: Msg_Load_Face and Msg_Create_Face both draw an ImageBitmapHolder, and
	 * Msg_Clean_Cache trims the cache.
	 */
	private static final int	                  Msg_Load_Face		 = 1001;
	private static final int	                  Msg_Create_Face	 = 1002;
	private static final int	                  Msg_Clean_Cache	 = 1000;

	private static Context                        appContext;
	/**
	 * Built eagerly when the class initializes, so the constructor and its resource decoding run
	 * on whichever thread first touches AvatarLoader.
	 */
	private static AvatarLoader                   instance = new AvatarLoader();
	/**
	 * Keys are the decimal string of getCacheKey, and values are bitmaps that are already rounded.
	 */
	private LruCache<String, Bitmap>         bitmapCache;

	private static Bitmap loadingBitmap;
	private static Bitmap defaultBitmap;
	private static Bitmap defaultFaceBitmap;
	private static Bitmap groupBitmap;
	private static Bitmap todoBitmap;
	private static Bitmap serviceBitmap;

	/**
	 * Used only by loadFaceImage; AvatarLoadTask runs through AsyncTask instead.
	 */
	ExecutorService executor = Executors.newCachedThreadPool();

	public static class LoadRequest
	{
		/**
		 * Weak, so a queued face load does not keep a discarded view alive.
		 */
		public WeakReference<ImageView>	viewRef;
		public TelNode					node;
	}

	public static class FaceNameResult
	{
		public int		status;
		public String	name;
	}

	/**
	 * Carries a view and its bitmap from a worker thread to handler in Message.obj.
	 */
	public static class ImageBitmapHolder{
		public ImageView view;
		public Bitmap bitmap;
	}
	/**
	 * 处理Handler中的消息
	 */
	private final Handler	      handler	    = new Handler()
	                                        {

		                                        // A Handler built with no Looper argument binds to
		                                        // the looper of the constructing thread, so view
		                                        // updates run on that thread.
		                                        public void handleMessage(Message msg)
		                                        {
			                                        switch (msg.what) {
				                                        //刷新用户所看到的头像
				                                        case Msg_Create_Face:
				                                        {
				                                        	Logger2.warn("FaceBook","mFaceHandler handleMessage Msg_Create_Face");
				                                        	updateImageView(msg);
				                                        }
					                                        break;
					                                    case Msg_Load_Face:
					                                    {
					                                    	Logger2.warn("FaceBook","mFaceHandler handleMessage Msg_Load_Face");
					                                    	updateImageView(msg);
					                                    }
					                                    	break;
				                                        //清理缓存
				                                        case Msg_Clean_Cache:
					                                    {
				                                        	Logger2.warn("FaceBook","mFaceHandler handleMessage Msg_Clean_Cache");
				                                        	cleanCache();
				                                        }
					                                        break;
			                                        }
		                                        }


	                                        };

	/**
	 * msg.obj must be an ImageBitmapHolder; any other object makes this cast throw
	 * ClassCastException.
	 */
	protected void updateImageView(Message msg) {
		ImageBitmapHolder holder = (ImageBitmapHolder)msg.obj;
		holder.view.setImageBitmap(holder.bitmap);
	}


	public final static synchronized AvatarLoader getInstance()
	{
		if (instance == null) {
			instance = new AvatarLoader();
		}
		return instance;
	}


	private AvatarLoader()
	{
		appContext = SmsHelper.getAppContext();

		// Each drawable is converted and rounded once here and then shared by every view; loading
		// and default come from the same resource but are kept as separate bitmaps.
		Drawable loadingDrawable = appContext.getResources().getDrawable(R.drawable.avatar_default);
		Drawable defDrawable = appContext.getResources().getDrawable(R.drawable.avatar_default);
		Drawable defFaceDrawable = appContext.getResources().getDrawable(R.drawable.avatar_default_1);
		Drawable groupDrawable = appContext.getResources().getDrawable(R.drawable.avatar_group);
		Drawable todoDrawable = appContext.getResources().getDrawable(R.drawable.avatar_todo);
		Drawable fuwuDrawable = appContext.getResources().getDrawable(R.drawable.avatar_fuwu);

		loadingBitmap = BitmapUtil.toCircleBitmap(BitmapUtil.drawableToBitmap(loadingDrawable));
		defaultBitmap = BitmapUtil.toCircleBitmap(BitmapUtil.drawableToBitmap(defDrawable));
		defaultFaceBitmap = BitmapUtil.toCircleBitmap(BitmapUtil.drawableToBitmap(defFaceDrawable));
		groupBitmap = BitmapUtil.toCircleBitmap(BitmapUtil.drawableToBitmap(groupDrawable));
		todoBitmap = BitmapUtil.toCircleBitmap(BitmapUtil.drawableToBitmap(todoDrawable));
		serviceBitmap = BitmapUtil.toCircleBitmap(BitmapUtil.drawableToBitmap(fuwuDrawable));

		mThumbSize = DensityUtil.dpToPx(appContext, 40.0F);

		int maxMemory = (int)Runtime.getRuntime().maxMemory();
		// bitmap缓存
		bitmapCache = new LruCache<String, Bitmap>(20 * 1024 * 1024 )
		{

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
			{
				handleEntryRemoved(evicted, key, oldValue, newValue);
			}

			@Override
			protected int sizeOf(String key, Bitmap value)
			{
				return bitmapSize(key, value);
			}

			protected int bitmapSize(String key, Bitmap value)
			{
				final int bitmapSize;

				// Bitmap.getByteCount only exists from API 12, so older releases multiply row
				// bytes by height to get the same figure.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
					bitmapSize = value.getRowBytes() * value.getHeight();
				} else {
					bitmapSize = value.getByteCount();
				}
				return bitmapSize;
			}

			protected void handleEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
			{
				Logger2.error("FaceBook", "entryRemoved key=" + key + " num="
				        + bitmapCache.snapshot().size()+" size="+bitmapCache.size());
				// Removed bitmaps are not recycled here, because a view may still be drawing them.
				// The garbage collector frees them once no view holds them.
			}
		};
	}

	/**
	 * 存储入缓存
	 */
	public synchronized void putBitmap(String key, Bitmap bitmap)
	{
		// Null keys or bitmaps are dropped quietly, since LruCache.put throws NullPointerException
		// on null.
		if (key != null && bitmap != null) {
			bitmapCache.put(key, bitmap);
		}
	}

	/**
	 * 存储不存在的缓存
	 */
	public synchronized void putBitmapIfAbsent(String key, Bitmap bitmap)
	{
		if (key != null && bitmap != null) {
			// Keeps whatever is already cached, so when two loads race for one key the first
			// bitmap stored stays. The lock is reentrant, so this check and the put happen under
			// one hold of the lock.
			if (getBitmapByKey(key) == null) {
				bitmapCache.put(key, bitmap);
			}
		}
	}

	/**
	 * 获取bitmap
	 */
	public synchronized Bitmap getBitmap(TelNode node)
	{
		// Returns null on a cache miss.
		int id = getCacheKey(node);
		return bitmapCache.get(String.valueOf(id));
	}

	private synchronized Bitmap getBitmapByKey(String key)
	{
		return bitmapCache.get(key);
	}

	/**
	 * Reads the PHOTO blob of the Data row with this photo id and decodes it subsampled toward
	 * mThumbSize. Returns null when photoID is 0, the cursor is null, no row is found or the blob
	 * is null.
	 */
	private Bitmap loadContactPhoto(int contact, int photoID)
	{
		Bitmap oriBitValue = null;
		if (photoID != 0) {
			Uri photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoID);
			Cursor cur = appContext.getContentResolver().query(photoUri, new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
			if (cur == null) {
				return null;
			}
			byte[] data = null;
			try {
				if (cur.moveToFirst()) {
					data = cur.getBlob(0);
				}
			} finally {
				cur.close();
			}
			if (data != null) {
				final BitmapFactory.Options options = new BitmapFactory.Options();
				// This first pass fills only outWidth and outHeight, without allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);

				options.inSampleSize = calculateInSampleSize(options, mThumbSize, mThumbSize);
				options.inJustDecodeBounds = false;
				oriBitValue = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			}
		}
		return oriBitValue;
	}

	/**
	 * Picks the smaller of the two rounded ratios, so the decoded image stays at least about the
	 * requested size. For a 200x160 photo and an 80x80 request, the width ratio rounds 2.5 to 3
	 * and the height ratio is 2, so the result is 2 and the decode gives 100x80.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		int outHeight = options.outHeight;
		int outWidth = options.outWidth;
		int inSampleSize = 1;

		if (outHeight > reqHeight || outWidth > reqWidth) {
			final int heightRatio = Math.round((float)outHeight / (float)reqHeight);
			final int widthRatio = Math.round((float)outWidth / (float)reqWidth);

			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Does nothing when the request, its viewRef or its node is null, or when name is empty.
	 * facePath is stored on the node before the work is queued, so the worker decodes that path
	 * and later loadAvatar calls see it.
	 */
	public void loadFaceImage(String faceName, final String name, final LoadRequest request)
	{
		if (request != null && request.viewRef != null) {
			if (request.node != null) {
				if (!TextUtils.isEmpty(name)) {
					final TelNode node = request.node;
					node.facePath = name;
					executor.execute(new Runnable()
					{

						@Override
						public void run()
						{
							Bitmap src = decodeBitmapFile(node.facePath);
							if (src != null) {
								int key = getCacheKey(node);
								Bitmap round = BitmapUtil.toCircleBitmap(src);
								putBitmap(String.valueOf(key), round);
								ImageView view = request.viewRef.get();
								if (view != null) {
									Object tag = view.getTag();
									// The view may have been rebound to another node while the
									// file decoded; the bitmap is still cached but is drawn only
									// if the tag equals the request's node.
									if (tag != null && tag instanceof TelNode) {
										TelNode tNode = (TelNode)tag;
										if (tNode.equals(request.node)) {
											if (round != null) {
												ImageBitmapHolder holder = new ImageBitmapHolder();
												holder.view = view;
												holder.bitmap = round;
												// The bitmap is posted rather than set here because
												// this runs on an executor thread.
												Message msg = handler.obtainMessage(Msg_Load_Face);
												msg.obj = holder;
												handler.sendMessage(msg);
											}
										}
									}
								}
							}
						}
					});
				}
			}
		}
	}

	public void showServiceImage(ImageView headView)
	{
		headView.setImageBitmap(serviceBitmap);
	}

	public void clearAvatar(ImageView headView)
	{
		headView.setImageBitmap(defaultBitmap);
	}

	/**
	 * Returns at once for a null node, leaving the view as it was.
	 */
	public void loadAvatar(final TelNode node, final ImageView headView)
	{
		if (node == null) {
			return;
		}

		Logger2.error("FaceBook", "LoadFace name=" + node.name + " addr=" + node.address);

		//在这里尝试载入服务器头像
		headView.setTag(node);
		if (node.isGroup()) {
			// 群组
			headView.setImageBitmap(groupBitmap);
		} else {

			Bitmap bm = getBitmapByKey(String.valueOf(getCacheKey(node)));
			// A recycled cache entry is removed through refresh and then handled as a miss.
			if (bm == null || bm.isRecycled()) {
				if (bm != null && bm.isRecycled()) {
					refresh(node);
					bm = null;
				}
				if (node.isCompany() || node.isPublicNumber()) {
					if (TextUtils.isEmpty(node.facePath)) {
						WeakReference<ImageView> reference = new WeakReference<ImageView>(headView);
						LoadRequest request = new LoadRequest();
						request.node = node;
						request.viewRef = reference;
						// When the result has status 1 and a non-empty name, facePath is filled at
						// once; the request gives the downloader the view and node.
						FaceNameResult result = FaceImageDownLoad.getInstance().getFaceName(node.name, request);

						if (result != null && result.status == 1 && !TextUtils.isEmpty(result.name)) {
							node.facePath = result.name;
						}
					}
				}
				// 联系人且有头像id时，异步加载联系人头像
				if ((node.isContact() && node.photoId > 0)
				        || ((node.isCompany() || node.isPublicNumber()) && !TextUtils.isEmpty(node.facePath))) {
					if (bm == null) {
						startAsyncLoad(node, headView);
					}
				} else {
					headView.setImageBitmap(defaultFaceBitmap);
				}
			} else {
				headView.setImageBitmap(bm);
			}
		}
	}

	/**
	 * @function description:根据TelNode头像请求生成bitmap缓存的Key
	 */

	public int getCacheKey(TelNode node)
	{
		int cacheKey = 0;
		if (node.isContact() || node.isPerson()) {
			if (node.photoId > 0) { // 有头像id的情况
				cacheKey = 100000 + node.photoId;
			} else {
				boolean isdl = PubNumRecognizer.getInstance().isPublicRecog(node.getNumber());
				if (!isdl) {
					cacheKey = 400000 + node.getNumberHash();
				} else if (isdl) {
					cacheKey = 500000 + node.getNumberHash();
				}
			}
		} else if(node.isCompany()) {
			cacheKey = 300000 + node.name.hashCode();
		} else {
			if (node.isPublicNumber()) {
				cacheKey = 500000 + node.getNumberHash();
			} else {
				cacheKey = 200000 + node.getNumberHash();
			}
		}
		return cacheKey;
	}

	/**
	 * The placeholder is installed before execute so getAsyncTask can find this task through the
	 * view, while loadingBitmap shows until the result arrives.
	 */
	private void startAsyncLoad(TelNode node, ImageView imageView)
	{
		if (needsLoad(node, imageView)) {
			AvatarLoadTask task = new AvatarLoadTask(imageView);
			AsyncDrawable asyncDrawable = new AsyncDrawable(appContext.getResources(), loadingBitmap, task);
			imageView.setImageDrawable(asyncDrawable);
			task.execute(node);
		}
	}

	/**
	 * Drops the cached entry so the next loadAvatar for this node reloads it.
	 */
	public void refresh(TelNode node)
	{
		int key = getCacheKey(node);
		bitmapCache.remove(String.valueOf(key));
	}

	/** Stops the load running for that view, if any. */
	public void cancelLoad(ImageView imageView)
	{
		AvatarLoadTask task = getAsyncTask(imageView);
		if (task != null) {
			task.cancel(true);
		}
	}

	/**
	 * Result is delivered by onPostExecute on the UI thread, and the view is held weakly so a
	 * scrolled-away view can be collected.
	 */
	class AvatarLoadTask extends AsyncTask<TelNode, Void, Bitmap>
	{
		private final WeakReference<ImageView>	viewRef;
		private TelNode							node;

		public AvatarLoadTask(ImageView view)
		{
			viewRef = new WeakReference<ImageView>(view);
		}

		@Override
		protected Bitmap doInBackground(TelNode... params)
		{
			return loadAvatar(params);
		}

		protected Bitmap loadAvatar(TelNode... nodes)
		{
			// node stays null until the background step starts, and needsLoad treats a null node
			// as a different node and cancels the task.
			node = nodes[0];
			Bitmap bmp = loadBitmapForNode(node);
			if (bmp != null) {
				bmp = BitmapUtil.toCircleBitmap(bmp);
				int key = getCacheKey(node);
				// The rounded bitmap is returned even when another one already holds the key.
				putBitmapIfAbsent(String.valueOf(key), bmp);
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap value)
		{
			applyResult(value);
		}

		protected void applyResult(Bitmap value)
		{
			// A cancelled task's bitmap is dropped, so it never overwrites the view.
			if (isCancelled()) {
				value = null;
			}

			if (viewRef != null && value != null) {
				final ImageView imageView = viewRef.get();
				final AvatarLoadTask task = getAsyncTask(imageView);
				// Change bitmap only if this process is still associated with it
				if (this == task && imageView != null) {
					if (!value.isRecycled()) {
						imageView.setImageBitmap(value);
					}
				}
			}
		}
	}

	/**
	 * Returns true if the current download has been canceled or if there was no download in progress on this image view. Returns false if the download in progress deals with the same
	 * node. The download is not stopped in that case.
	 */
	private static boolean needsLoad(TelNode node, ImageView imageView)
	{
		final AvatarLoadTask oldTask = getAsyncTask(imageView);

		if (oldTask != null) {
			if (!node.equals(oldTask.node)) {
				// Cancel previous task
				oldTask.cancel(true);
			}
			// The same node is already being loaded
			else {
				return false;
			}
		}
		// No task was associated with this ImageView
		return true;
	}

	/**
	 * Shows loadingBitmap while holding its task weakly, so the drawable does not keep a finished
	 * task alive.
	 */
	static class AsyncDrawable extends BitmapDrawable
	{
		private final WeakReference<AvatarLoadTask>	taskRef;

		public AsyncDrawable(Resources res, Bitmap bm, AvatarLoadTask task)
		{
			super(res, bm);
			taskRef = new WeakReference<AvatarLoadTask>(task);
		}

		public AvatarLoadTask getTask()
		{
			return taskRef.get();
		}
	}


	/**
	 * Returns the AvatarLoadTask associated with an ImageView. Implemented by peeking an AsyncDrawable from the imageViews Drawable and returning the result of getTask().
	 */
	private static AvatarLoadTask getAsyncTask(ImageView imageView)
	{
		// Returns null for a null view or for any other drawable, including after applyResult has
		// set the real bitmap.
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable downloadedDrawable = (AsyncDrawable)drawable;
				return downloadedDrawable.getTask();
			}
		}
		return null;
	}

	/**
	 * Returns null when BitmapFactory cannot decode the file or when decoding throws an exception.
	 */
	public Bitmap decodeBitmapFile(String fileName)
	{
		Bitmap temp = null;
		try {
			temp = BitmapFactory.decodeFile(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	public void cleanCache()
	{
		Logger2.warn("FaceBook", "cleanCache In");
		// The argument is in bytes, so this trims down to roughly one entry or none at all.
		// Bitmaps evicted this way are left to the garbage collector.
		bitmapCache.trimToSize(10);
		Logger2.warn("FaceBook", "cleanCache Out");
	}

	/**
	 * Runs on the AsyncTask background thread. Contacts and persons take the photo-or-generated
	 * path, other nodes with no facePath get a generated avatar, and the rest decode their face
	 * file.
	 */
	private Bitmap loadBitmapForNode(TelNode node)
	{
		Bitmap bitmap;
		if (node.isContact() || node.isPerson()) {
			bitmap = loadBitmap(node);
		} else if (TextUtils.isEmpty(node.facePath)) {
			bitmap = BitmapUtil.createAvatar(node);
		} else {
			KpiManager.getInstance();
			KpiManager.removeKpiAsync("AEY");
			bitmap = decodeBitmapFile(node.facePath);
		}

		return bitmap;
	}

	/**
	 * function descriptor:有头像id时取联系人头像，否则生成默认头像。
	 */
	public Bitmap loadBitmap(TelNode item)
	{

		// loadContactPhoto can return null; only the generated-avatar branch is left to
		// BitmapUtil.
		Bitmap bmp = null;
		if (item.photoId > 0) {
			KpiManager.getInstance();
			KpiManager.removeKpiAsync("AEY");
			bmp = loadContactPhoto(item.type, item.photoId);
		} else {
			KpiManager.getInstance();
			KpiManager.removeKpiAsync("AEZ");
			bmp = BitmapUtil.createAvatar(item);
		}

		return bmp;
	}


}
