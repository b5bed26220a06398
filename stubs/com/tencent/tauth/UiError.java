// Stand-in for the QQ open SDK sign-in (com.tencent.tauth; not served by any registry): called members only.
package com.tencent.tauth;

/**
 * The real QQ SDK class also carries errorCode and errorMessage.
 */
public class UiError {
    public String errorDetail;

    public UiError(String errorDetail) {
        this.errorDetail = errorDetail;
    }
}
