package com.evrovan.valdatra.app.ui.dialog;

/** Answer of a {@link ConfirmDialog}; both get the dialog's tag. */
public interface ConfirmListener {
	void onOk(Object tag);

	void onCancel(Object tag);
}
