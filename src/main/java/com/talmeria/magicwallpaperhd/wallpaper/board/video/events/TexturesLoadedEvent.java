package com.talmeria.magicwallpaperhd.wallpaper.board.video.events;

/**
 * Posted by the renderer once it has loaded the layer textures.
 */
public class TexturesLoadedEvent {
}
