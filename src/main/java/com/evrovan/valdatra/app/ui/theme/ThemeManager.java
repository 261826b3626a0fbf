package com.evrovan.valdatra.app.ui.theme;

/**
 * The launcher theme the app follows (ThemeReceiver keeps its id). Theme "0" is the app's own look.
 * The launcher's skins hold no colours the app can read, so every key answers {@link #NO_COLOR} and
 * callers keep their own colours.
 */
public final class ThemeManager {
	public static final int NO_COLOR = 0;

	private static final ThemeManager instance = new ThemeManager();

	public static ThemeManager getInstance() {
		return instance;
	}

	private ThemeManager() {
	}

	public static boolean isDefaultTheme() {
		return "0".equals(ThemeReceiver.getThemeId());
	}

	public int getColor(ThemeColorKey key) {
		return NO_COLOR;
	}

	/** Called when the launcher switches theme. */
	public void reloadTheme() {
	}
}
