/*
 * Single no-argument callback signalling that some action has finished.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.utils.callback;

public interface ActionCallback {

    void onDone();
}
