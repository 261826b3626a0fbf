package com.evrovan.valdatra.app.appupdate.mobiletool;

/** One choice of the tool update screen: its button label, and whether it is the one taken. */
public class ToolUpdateItem {
	public String label;
	public boolean checked;
}
