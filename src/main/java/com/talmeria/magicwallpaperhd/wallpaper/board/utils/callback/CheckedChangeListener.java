/*
 * Callback reporting that the item at a position was toggled on or off.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.utils.callback;

public interface CheckedChangeListener {

    void onItemToggled(int position, boolean checked);
}
