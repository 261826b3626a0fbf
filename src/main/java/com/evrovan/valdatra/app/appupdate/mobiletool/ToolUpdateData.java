package com.evrovan.valdatra.app.appupdate.mobiletool;

import java.util.List;

/** What the tool update screen offers: its two choices and a note shown before or after the text. */
public class ToolUpdateData {
	private final List<ToolUpdateItem> items;
	private final String note;
	private final boolean noteAtEnd;

	public ToolUpdateData(List<ToolUpdateItem> items, String note, boolean noteAtEnd) {
		this.items = items;
		this.note = note;
		this.noteAtEnd = noteAtEnd;
	}

	public List<ToolUpdateItem> getItems() {
		return items;
	}

	public String getNote() {
		return note;
	}

	public boolean isNoteAtEnd() {
		return noteAtEnd;
	}
}
