package com.talmeria.magicwallpaperhd.wallpaper.board.video.events;

/**
 * Posted when new wallpaper paths are applied while the live wallpaper is already active.
 */
public class ThemeChangeEvent {
}
