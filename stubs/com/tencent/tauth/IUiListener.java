package com.tencent.tauth;

/** Stand-in for the QQ open SDK (a sign-in and share service, not rebuilt): hears how a QQ request ends. */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
