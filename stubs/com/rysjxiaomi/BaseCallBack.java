// Stand-in for the channel SDK (com.rysjxiaomi, QuickSDK-style; not served by any registry): called members only.
package com.rysjxiaomi;

public interface BaseCallBack {
    void onSuccess(Object... object);

    void onFailed(Object... object);
}
