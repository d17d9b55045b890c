/*
 * Reports whether a gyroscope and an accelerometer are available.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation;

public interface SensorSupport
{
    boolean hasGyroscope();
    boolean hasAccelerometer();
}
