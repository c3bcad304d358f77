/*
 * A single method with no arguments, so the listener learns only that the exit was confirmed.
 */
package com.belvenor.jqgamesdk.result;

/**
 * Called when the player confirms the exit dialog.
 */
public interface OnExitListener {

    void onExit();
}
