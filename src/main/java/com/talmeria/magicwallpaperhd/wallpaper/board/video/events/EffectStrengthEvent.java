package com.talmeria.magicwallpaperhd.wallpaper.board.video.events;

/**
 * Posted when the stored parallax strength changes.
 */
public class EffectStrengthEvent {
}
