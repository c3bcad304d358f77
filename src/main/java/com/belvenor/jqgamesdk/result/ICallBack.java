/*
 * Two-outcome callback used inside the SDK for server requests and screen results, with any error
 * given as text.
 */
package com.belvenor.jqgamesdk.result;

/**
 * Result of an SDK screen, handed to GameSdkController.
 */
public interface ICallBack<T> {

    void onSuccess(T data);

    void onFail(String errorMsg);
}
