// Stand-in for the QQ open SDK sign-in (com.tencent.tauth; not served by any registry): called members only.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
