/*
 * Immutable event whose only field, spent, is set once in the constructor.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video.events;

public class CoinsChangedEvent {
    public final boolean spent;

    public CoinsChangedEvent(boolean spent) {
        this.spent = spent;
    }
}
