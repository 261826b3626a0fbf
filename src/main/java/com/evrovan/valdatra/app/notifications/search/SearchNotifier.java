/*
 * Keeps the search notification filled with five items and swaps in updated item sets that come
 * through the update framework. On initialization, if the downloaded record is newer than the
 * built-in one, it loads the downloaded XML and icons from dataDir; otherwise it uses a bundled
 * XML resource. matches checks a downloaded XML and fetches any remote icons into tempDir. It then
 * moves the XML there and renames tempDir to dataDir before reloading and redrawing. synchronized
 * methods keep refreshes and this install step from overlapping.
 */
package com.evrovan.valdatra.app.notifications.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.util.NumberParser;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.FileLoader;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.framework.acts.schemes.SchemeIntents;
import com.evrovan.valdatra.framework.update.AbstractUpdater;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * 搜索逻辑
 */
public class SearchNotifier extends AbstractUpdater {

	private Context context;
	private List<SearchNotificationItem> defaultItems;
	private List<SearchNotificationItem> updatedItems;
	private NotificationItemParser parser;
	
	private SearchHistory notification;
	
	/**
	 * dataDir holds the installed XML and icons; tempDir is a staging area that matches fills and
	 * deletes in its finally block.
	 */
	private final String dataDir, tempDir;

	public SearchNotifier(Context ctx, SmsRecord record) {
		super(record);
		this.context = ctx;
		dataDir = FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "notifData");
		tempDir = FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "notifData_temp");
		parser = new NotificationItemParser(context);
	}
	
	/**
	 * 取消通知显示
	 */
	synchronized public void disable() {
		if (notification != null) {
			notification.cancel();
			notification = null;
		} else {
			// When no instance is held, for example in a fresh process, the notification is
			// cancelled through the static helper instead.
			SearchHistory.cancelNotification(context, 0);
		}
	}
	
	/**
	 * 刷新notification
	 * @return
	 */
	synchronized public void refreshNotification() {
		// The setting defaults to true, so the notification shows unless the user has turned it
		// off.
		if (!SharedPrefs.getInstance().getBoolean("key_search_notification_setting_state", true)) {
			return ;
		}
		
		try {
			if (!checkInitAndUpgrade()) {
				return ;
			}
			
			List<SearchNotificationItem> items = null;
			// Downloaded items are used instead of the bundled defaults whenever they loaded.
			if (updatedItems != null) {
				items = updatedItems;
			} else {
				items = defaultItems;
			}
			
			if (items == null || items.size() != 5) {
				return ;
			}
			
			// In both branches the old notification is cancelled and a new SearchHistory is shown,
			// so the layout choice and the block counts are read again on every refresh.
			if (notification == null) {
				notification = new SearchHistory(this.context, getLayoutId());
				notification.cancel();
			} else {
				notification.cancel();
				notification = new SearchHistory(this.context, getLayoutId());
			}
			notification.updateItems(items);
			notification.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private int getLayoutId(){
		return isExtendedBrand() ? R.layout.search_notification_ex_layout : R.layout.search_notification_layout;
	}
	
	/**
	 * 小米、华为、荣耀品牌使用扩展布局
	 * @return
	 */
	private boolean isExtendedBrand(){
		return matchesBrand("xiaomi")||matchesBrand("huawei")||matchesBrand("honor");
	}

	public boolean matchesBrand(String keyWord) {
		String text = Build.BRAND;
		if(TextUtils.isEmpty(text)){
			return false;
		}
		// This is a substring match on the lower-cased brand, so any brand that contains the
		// keyword counts.
		return text.toLowerCase().contains(keyWord);
	}
	
	/**
	 * 异步更新notification
	 */
	public void refreshAsync() {
		// Starts a new thread on each call; because refreshNotification is synchronized,
		// overlapping calls run one after another.
		new Thread(new Runnable() {
			@Override
			public void run() {
				refreshNotification();
			}
		}).start();
	}

	@Override
	public boolean matches(SmsTask task) {
		// The task's tag is treated as the path of the downloaded XML file.
		String dataFile = task.getTag();
		List<SearchNotificationItem> items = null;
		
		if (!TextUtils.isEmpty(dataFile) && FileUtils.isFile(dataFile)) {
			FileInputStream is = null;
			try {
				is = new FileInputStream(new File(dataFile));
				items = parser.parseStream(is);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				FileLoader.close(is);
			}
		}
		
		// Only a file that yields exactly five items goes further; anything else leaves the
		// installed data as it is.
		if (items == null || items.size() != 5) {
			return false;
		}
		
		try {
			if (!FileUtils.isDirectory(tempDir)) {
				FileUtils.makeDirs(tempDir);
			}
			
			String[] iconFiles = new String[5];
			if (!prepareIcons(items, iconFiles)) {
				return false;
			}
			
			// Holding the lock keeps refreshNotification out while dataDir is being replaced.
			synchronized (this) {
				// Moving the XML into tempDir first means the directory rename installs the XML
				// and the icons in one step.
				if (!FileUtils.renameFile(dataFile, tempUpdatedXmlPath())) {
					return false;
				}
				if (FileUtils.renameDirectory(tempDir, dataDir)) {
					// The record is saved only after the directory rename succeeds; the
					// notification is then refreshed from the new data.
					saveRecord(task.getResult());
					setUnInited();
					refreshNotification();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtils.deleteDirectory(tempDir);
		}
		
		return false;
	}
	
	/**
	 * For each slot, a bundled icon resource needs nothing more. Otherwise icon_uri and desc must
	 * be non-empty, and the image is downloaded into tempDir, reusing a file already staged there.
	 * A missing URL, a failed download or a failed write rejects the whole set.
	 */
	private boolean prepareIcons(List<SearchNotificationItem> items, String[] iconFiles) {
		for (int i = 0; i < iconFiles.length; i++) {
			SearchNotificationItem item = items.get(i);
			String iconUrl = item.getIconUri();
			String iconDesc = item.getDesc();
			
			if (loadIcon(item, false)) {
				continue ;
			}
			
			//无有效图片
			if (TextUtils.isEmpty(iconUrl) || TextUtils.isEmpty(iconDesc)) {
				return false;
			}
			
			String path = tempIconPath(i);
			iconFiles[i] = path;
			if (FileUtils.isFile(path)) {
				continue ;
			}
			
			InputStream in = null;
			try {
				iconUrl = SchemeIntents.decodeAmpersands(iconUrl);
				URLConnection conn = (new URL(iconUrl)).openConnection();
				conn.setConnectTimeout(20000);
				conn.connect();
				in = conn.getInputStream();
				if (!FileUtils.writeBytes(path, FileUtils.readStreamBytes(in))) {
					return false;
				}
			} catch (Exception e) {
				return false;
			} finally {
				FileLoader.close(in);
			}
		}
		
		return true;
	}
	
	@Override
	public void onSvcUpgrade(int oldVersion, int newVersion) {
		SmsRecord record = getDownloadedRecord();
		
		// Data downloaded with a higher amountValue than the built-in record survives the upgrade;
		// otherwise dataDir is deleted and the bundled defaults are used.
		if (record != null && record.amountValue() > getBuiltinRecord().amountValue()) {
			//下载过新版本号的数据
			return ;
		}
		
		//没有下载过新版本
		FileUtils.deleteDirectory(dataDir);
	}

	private String updatedXmlPath() {
		return FilePaths.joinPath(dataDir, "search_notify_updated.xml");
	}

	private String tempUpdatedXmlPath() {
		return FilePaths.joinPath(tempDir, "search_notify_updated.xml");
	}

	private String iconPath(int i) {
		return FilePaths.joinPath(dataDir, "search_notification_icon_"+i);
	}

	private String tempIconPath(int i) {
		return FilePaths.joinPath(tempDir, "search_notification_icon_"+i);
	}

	/**
	 * 从本地资源加载图标:
	 * 
	 * @param item {@link SearchNotificationItem} 
	 * @param setToItem  : true表示需要将图片资源 写入{@link SearchNotificationItem}对象
	 * 
	 * @return 成功获取到图片返回{@code true}
	 */
	private boolean loadIcon(SearchNotificationItem item, boolean setToItem) {
		// A missing or non-integer icon_id throws here and falls through to false. Otherwise the
		// resolved id must be non-negative, and true is returned even if decoding gives null,
		// since bmp is checked only before it is stored on the item.
		int resId = -1;
		
		try {
			//如果是本地资源中的icon
			resId = NumberParser.resolveIcon(Integer.parseInt(item.getIconId()));
			if (resId >= 0) {
				Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
				if (setToItem && bmp != null) {
					item.setIcon(bmp);
				}
				return true;
			}
		} catch (Exception e) {
			// 不是本地资源图标
		}
		
		return false;
	}

	private void loadUpdatedItems() {
		//如果下载好过updated xml,直接加载
		List<SearchNotificationItem> items = parser.parseFile(updatedXmlPath());
		if(items==null || items.size() != 5){
			return ;
		}
		
		// Each slot tries a bundled resource first, then the downloaded file iconPath(i). A slot
		// with neither keeps no bitmap, but the list is still used.
		for (int i = 0; i < 5; i++) {
			SearchNotificationItem item = items.get(i);
			if (loadIcon(item, true)) {
				continue ;
			}
			
			String filename = iconPath(i);
			if (!FileUtils.isFile(filename)) {
				continue ;
			}
			
			Bitmap bmp = BitmapFactory.decodeFile(filename);
			if (bmp == null) {
				continue ;
			}
			
			item.setIcon(bmp);
		}
		
		updatedItems = items;
	}

	private void loadDefaultItems() {
		// Defaults are parsed once and cached; onClearInitedState clears only updatedItems.
		if (defaultItems == null) {
			defaultItems = parser.parseResource(R.xml.search_notify_default_items);
			if (defaultItems != null) {
				for (SearchNotificationItem item : defaultItems) {
					loadIcon(item, true);
				}
			}
		}
	}
	
	@Override
	public void onInitialize() {
		super.onInitialize();

		SmsRecord record = getDownloadedRecord();
		// This is the same newer-than-built-in check as in onSvcUpgrade, so downloads that are not
		// newer are not loaded.
		if (record != null && record.amountValue() > getBuiltinRecord().amountValue()) {
			loadUpdatedItems();
		}
		
		if (updatedItems == null) {
			//如果没有updatedItems,加载默认本地item
			loadDefaultItems();
		}
	}

	@Override
	public void onClearInitedState() {
		// Defaults are kept; the next initialization reloads the updated items from disk.
		updatedItems = null;
	}

	@Override
	public void reset() {
		// Once the record and the updated XML are gone, the next initialization falls back to the
		// bundled defaults.
		synchronized (this) {
			//清除新版本信息
            clearRecord();
            FileUtils.deleteFile(updatedXmlPath());
            setUnInited();
		}
	}
}
