// Stand-in for the channel SDK (com.rysjxiaomi, QuickSDK-style; not served by any registry): called members only.
package com.rysjxiaomi.notifier;

import com.rysjxiaomi.entity.UserInfo;

public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFailed(String message, String trace);
}
