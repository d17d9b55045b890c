/*
 * Carries no fields, so a subscriber learns something only from the event's type.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video.events;

public class PreviewResumedEvent {
}
