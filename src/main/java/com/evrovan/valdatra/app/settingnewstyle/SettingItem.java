package com.evrovan.valdatra.app.settingnewstyle;

import android.view.View;

import com.evrovan.valdatra.app.util.SharedPrefs;

/**
 * One row of a settings list. Its type picks the row view ItemRenderer builds: 1 group title, 2 entry
 * with icon (arrow, or switch), 3 switch, 5 tip text, 6 row with subtitle, 7 header, 8 gray divider.
 * A switch shows the boolean setting under its key (its handler writes it); an entry runs its action
 * when tapped, or hands its key to the screen.
 */
public class SettingItem {
	static final int TYPE_GROUP_TITLE = 1;
	static final int TYPE_ENTRY = 2;
	static final int TYPE_SWITCH = 3;
	static final int TYPE_TIP = 5;
	static final int TYPE_SUB_ENTRY = 6;
	static final int TYPE_HEADER = 7;
	static final int TYPE_DIVIDER = 8;

	private final int type;
	private String title;
	private String subTitle;
	private int iconId = -1;
	private String key;
	private SettingAction action;
	private View.OnClickListener switchHandler;
	private String checkedKey;
	private boolean defaultChecked;
	private boolean newSignVisible;
	private boolean switchVisible;
	private boolean bottomLine = true;

	private SettingItem(int type, String title) {
		this.type = type;
		this.title = title;
	}

	public static SettingItem createGroupTitle(String title) {
		return new SettingItem(TYPE_GROUP_TITLE, title);
	}

	public static SettingItem createHeader(String title) {
		return new SettingItem(TYPE_HEADER, title);
	}

	public static SettingItem createDivider() {
		return new SettingItem(TYPE_DIVIDER, null);
	}

	public static SettingItem createTip(String text) {
		SettingItem item = new SettingItem(TYPE_TIP, null);
		item.subTitle = text;
		return item;
	}

	/** An entry with an icon that runs {@code action}; {@code showNew} shows the new sign until it is tapped. */
	public static SettingItem createEntry(int iconId, String title, boolean showNew, String key,
			SettingAction action) {
		SettingItem item = new SettingItem(TYPE_ENTRY, title);
		item.iconId = iconId;
		item.newSignVisible = showNew;
		item.key = key;
		item.action = action;
		return item;
	}

	/** As above; {@code last} ends its group, so it has no bottom line. */
	public static SettingItem createEntry(int iconId, String title, boolean showNew, String key,
			SettingAction action, boolean last) {
		SettingItem item = createEntry(iconId, title, showNew, key, action);
		item.bottomLine = !last;
		return item;
	}

	/** A row with a subtitle whose tap hands {@code key} to the screen. */
	public static SettingItem createEntry(String title, String subTitle, String key) {
		SettingItem item = new SettingItem(TYPE_SUB_ENTRY, title);
		item.subTitle = subTitle;
		item.key = key;
		return item;
	}

	/** An entry with an icon and a switch for the setting {@code checkedKey}. */
	public static SettingItem createSwitchEntry(int iconId, String title, boolean showNew, String key,
			View.OnClickListener switchHandler, String checkedKey, boolean defaultChecked, boolean last) {
		SettingItem item = createEntry(iconId, title, showNew, key, null, last);
		item.switchVisible = true;
		item.switchHandler = switchHandler;
		item.checkedKey = checkedKey;
		item.defaultChecked = defaultChecked;
		return item;
	}

	/** A switch for the setting {@code key}; its handler hears the taps on the switch. */
	public static SettingItem createSwitch(String title, String subTitle, View.OnClickListener switchHandler,
			String key, boolean defaultChecked) {
		SettingItem item = new SettingItem(TYPE_SWITCH, title);
		item.subTitle = subTitle;
		item.switchHandler = switchHandler;
		item.key = key;
		item.checkedKey = key;
		item.defaultChecked = defaultChecked;
		return item;
	}

	/** A row with a subtitle that runs {@code action}. */
	public static SettingItem createAction(String title, String subTitle, SettingAction action) {
		SettingItem item = new SettingItem(TYPE_SUB_ENTRY, title);
		item.subTitle = subTitle;
		item.action = action;
		return item;
	}

	public static SettingItem createAction(int iconId, String title, String subTitle, SettingAction action) {
		SettingItem item = createAction(title, subTitle, action);
		item.iconId = iconId;
		return item;
	}

	public static SettingItem createAction(int iconId, String title, String subTitle, SettingAction action,
			boolean last) {
		SettingItem item = createAction(iconId, title, subTitle, action);
		item.bottomLine = !last;
		return item;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getSimpleSubTitle() {
		return subTitle;
	}

	public int getIconId() {
		return iconId;
	}

	public String getKey() {
		return key;
	}

	public SettingAction getAction() {
		return action;
	}

	public View.OnClickListener getSwitchHandler() {
		return switchHandler;
	}

	/** The stored value of the switch's setting. */
	public boolean isChecked() {
		return checkedKey != null && SharedPrefs.getInstance().getBoolean(checkedKey, defaultChecked);
	}

	public boolean isNewSignVisible() {
		return newSignVisible;
	}

	public boolean isSwitchVisible() {
		return switchVisible;
	}

	public boolean isArrowVisible() {
		return !switchVisible;
	}

	public boolean hasBottomLine() {
		return bottomLine;
	}

	/** The row was tapped: its new sign goes. */
	public void onClicked() {
		newSignVisible = false;
	}
}
