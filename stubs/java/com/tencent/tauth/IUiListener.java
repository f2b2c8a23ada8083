// Stand-in for the QQ Connect SDK's IUiListener (the real SDK is not served by Maven Central): the result of
// Tencent.login and UnionInfo.getUnionId.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
