/*
 * Counterpart of ICallBack on the game's side, with the same success-or-failure shape and an error
 * given as text.
 */
package com.belvenor.jqgamesdk.result;

/**
 * Result of a JqGame call, handed to the game.
 */
public interface IResult<T> {

    void onSuccess(T data);

    void onFail(String error);
}
