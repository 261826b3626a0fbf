package com.evrovan.valdatra.app.ui.theme;

/** The colours a theme may set. */
public enum ThemeColorKey {
	HIGHLIGHT_TEXT, HIGHLIGHT_LINE, TITLE_BACKGROUND, TITLE_LINE, TITLE_TEXT
}
