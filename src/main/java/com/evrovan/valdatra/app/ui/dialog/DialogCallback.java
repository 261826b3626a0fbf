package com.evrovan.valdatra.app.ui.dialog;

/** Answer of a {@link ConfirmDialog} for screens that handle it themselves. */
public interface DialogCallback {
	/** OK was pressed; gets the dialog's tag. */
	void onDialogResult(Object tag);

	/** The dialog closed without OK. */
	void onDialogCancel();
}
