/*
 * Keeps downloaded images keyed by URL at three levels: a map of entries holding weak references
 * to decoded bitmaps, files on disk named from a hash of the URL, and background downloads.
 * getBitmap answers from memory or disk when it can. Otherwise it registers an empty entry,
 * returns null and queues a DownloadTask, which fetches the bytes, writes the file, marks the
 * entry loaded and calls the caller's listener. The listener carries no bitmap, so the caller
 * calls getBitmap again, which now decodes the saved file. The permanent flag picks the directory
 * for both writing and reading, and clearCache empties only the non-permanent one.
 */
package com.evrovan.valdatra.framework.search;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.core.util.codec.HttpCallback;
import com.evrovan.valdatra.core.util.codec.HashUtil;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.core.util.io.FilePaths;

public class BitmapCache {

	private static final String merchantLogoDir = FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "merchantlogo");
	private static final String navigationPicDir = FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "navigationpic");
	private static final String permanentDir = FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "permanent");
	
	/**
	 * Created lazily by getExecutor and set back to null by shutdownExecutor, so the first
	 * download after clearCache starts a fresh pool.
	 */
	private ExecutorService executor;
	private ExecutorService getExecutor(){
		if(executor == null){
			executor = Executors.newCachedThreadPool();
		}
		return executor;
	}
	
	private void shutdownExecutor(){
		if(executor != null){
			executor.shutdown();
			executor = null;
		}
	}
	
	public static interface OnCompleteListener{
		void onComplete();
	}
	
	/**
	 * Per-URL record. state moves from S_EMPTY to S_LOADED or S_ERR_FORMAT in DownloadTask, or
	 * straight to S_LOADED when getBitmap finds the file already on disk. The weak reference lets
	 * the bitmap be collected while the entry stays, in which case the file is decoded again.
	 */
	public static class CacheEntry{
		
		private int state = S_EMPTY;
		private WeakReference<Bitmap> bitmapRef = null;
		
	}
	
	private Map<String, CacheEntry> bitmapMap = new ConcurrentHashMap<String, CacheEntry>();
	
	public BitmapCache(){
		
	}
	
	public Bitmap getBitmap(String url, boolean permanent, OnCompleteListener callback){
		Bitmap bitmap = null;
		if(!TextUtils.isEmpty(url)){
			
			CacheEntry existing = bitmapMap.get(url);
			// An existing entry that is not S_LOADED yields null and starts no new download, so a
			// pending or failed URL is not fetched again until clearCache empties the map.
			if(existing != null){
				if(existing.state == S_LOADED){
					if (existing.bitmapRef != null
							&& existing.bitmapRef.get() != null) {
						bitmap = existing.bitmapRef.get();
					} else {
						// The weak reference was cleared, so the file is decoded again and the new
						// reference kept; if decoding yields null, the entry holds a reference to
						// null and later calls retry the decode.
						bitmap = loadBitmap(url, permanent);
						existing.bitmapRef = new WeakReference<Bitmap>(bitmap);
					}
				}
			} else {
				
				CacheEntry entry = new CacheEntry();
				// The entry goes in before the disk check and the download, so a repeated call for
				// the same URL takes the branch above instead of starting a second download.
				bitmapMap.put(url, entry);
				
				boolean cached = isCached(url, permanent);
				if(cached){
					bitmap = loadBitmap(url, permanent);
					if(bitmap != null){
						entry.bitmapRef = new WeakReference<Bitmap>(bitmap);
						entry.state = S_LOADED;
						// The file was already on disk, so no download is needed. If the file
						// exists but does not decode, control falls through and the URL is
						// downloaded again.
						return bitmap;
					}
				}
				
				DownloadTask task = new DownloadTask(url, permanent, callback);
				getExecutor().execute(task);
			}
		}
		
		return bitmap;
	}
	
	private boolean isCached(String url, boolean permanent){
		return FileUtils.isFile(getFilePath(url, permanent));
	}
	
	/**
	 * saveToFile and loadBitmap share the instance lock, so a decode does not run while a file is
	 * being written. The directory is created on each save because clearCache may have moved it
	 * away.
	 */
	private synchronized void saveToFile(String url, byte[] data, boolean permanent){
		
		FileUtils.makeDirs(permanent ? permanentDir : merchantLogoDir);
		
		String filePath = getFilePath(url, permanent);
		FileUtils.writeBytes(filePath, data);
	}
	
	private synchronized Bitmap loadBitmap(String url, boolean permanent){
		return decodeFile(getFilePath(url, permanent));
	}
	
	private String getFilePath(String url, boolean permanent){
		// The name comes from HashUtil.md5 of the URL's bytes, so a URL maps to the same file name
		// under either directory.
		String fileName = HashUtil.md5(url.getBytes());
		String filePath = FilePaths.joinPath(permanent ? permanentDir : merchantLogoDir, fileName);
		
		return filePath;
	}
	
	public void clearCache(){
		// Stopping the pool lets already queued downloads run, but the map is cleared next, so a
		// download that looks up its entry after this finds none and saves nothing.
		shutdownExecutor();
		
		bitmapMap.clear();
		
		// move the directory aside and delete it in the background
		final String tempDir = String.format("%s%s",merchantLogoDir, String.valueOf(System.currentTimeMillis()));
		FileUtils.renameDirectory(merchantLogoDir, tempDir);
		
		TaskExecutor executor = ServiceLocator.getInstance().getService(TaskExecutor.class);
		executor.submit(new ClearCacheTask(tempDir));
	}
	
	private class ClearCacheTask extends BackgroundTask{

		private String path;
		
		public ClearCacheTask(String path){
			this.path = path;
			setIsOnewayTask(true);
		}
		protected Void clearDirectory() throws Exception{
			FileUtils.deleteDirectory(path);
			return null;
		}
		@Override
		protected Object doWork() throws Exception {
			return clearDirectory();
		}
		
	}

	private static final int S_EMPTY = 1;
	private static final int S_LOADED = 5;
	private static final int S_ERR_FORMAT = 10;
	
	private class DownloadTask extends BackgroundTask{

		private String url;
		private boolean saveToCache;
		private OnCompleteListener callback;
		
		public DownloadTask(String url, boolean saveToCache, OnCompleteListener callback){
			this.url = url;
			this.saveToCache = saveToCache;
			this.callback = callback;
		}
		
		protected CacheEntry fetchBytes() throws Exception{
			// Looked up again rather than passed in, so the result reflects a clearCache that ran
			// after the task was queued.
			CacheEntry entry = bitmapMap.get(url);
			
			byte[] buf = download(url);
			// A null entry means the map was cleared, and the bytes are then discarded. A null or
			// empty download marks S_ERR_FORMAT and nothing is saved, so getBitmap keeps returning
			// null for that URL.
			if(entry != null){
				if(buf != null && buf.length != 0){
					entry.state = S_LOADED;
					saveToFile(url, buf, saveToCache);
				} else {
					entry.state = S_ERR_FORMAT;
				}
			}
			
			return entry;
		}
		
		/**
		 * The listener fires only for an uncancelled result whose entry reached S_LOADED. Errors,
		 * ex and S_ERR_FORMAT produce no call.
		 */
		protected void notifyResult(CacheEntry entry, Throwable ex, boolean cancelled){
			if(entry != null && !cancelled){
				if(entry.state == S_LOADED && callback != null){
					callback.onComplete();
				}
			}
		}
		
		@Override
		protected Object doWork() throws Exception {
			return fetchBytes();
		}
		
		@Override
		protected void onCompletion(Object result, Throwable ex, boolean cancelled){
			notifyResult((CacheEntry)result, ex, cancelled);
		}
		
	}
	
	private Bitmap decodeFile(String filePath) {
		Bitmap bitmap = null;
		// The isFile check skips BitmapFactory for a missing path; a file that is not a valid
		// image still yields null from decodeFile.
		if(FileUtils.isFile(filePath)){
			bitmap = BitmapFactory.decodeFile(filePath);
		}
		return bitmap;
	}
	
    /**
     * Returns null on an I/O error or an unparsable URL, and fetchBytes treats that the same as an
     * empty body.
     */
    private byte[] download(String url) {
    	
    	byte[] result = null;
    	
    	HttpClient2 httpClient = ServiceLocator.getInstance().getService(HttpClient2.class);
    	try {
			result = httpClient.getBytesDecoded(new URI(url), new HttpCallback());
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} catch (URISyntaxException e) {
			e.printStackTrace();
			result = null;
		}
    	
    	return result;
    }
}
