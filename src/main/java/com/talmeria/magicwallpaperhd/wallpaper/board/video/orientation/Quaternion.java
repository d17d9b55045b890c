/*
 * Mutable four-float container with x, y, z, w at indices 0 to 3 of values, readable within the
 * package and settable publicly; the constructor sets all four to zero.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation;

class Quaternion {

    /**
     * Index 3 holds w; toString prints in the same order.
     */
    final float[] values = {0.0f, 0.0f, 0.0f, 0.0f };

    Quaternion()
    {
        this.values[0] = 0f;
        this.values[1] = 0f;
        this.values[2] = 0f;
        this.values[3] = 0f;
    }

    float getX() {
        return this.values[0];
    }

    public void setW( float w ) {
        this.values[3] = w;
    }

    float getY() {
        return this.values[1];
    }

    public void setZ( float z ) {
        this.values[2] = z;
    }

    float getZ() {
        return this.values[2];
    }

    public void setY( float y ) {
        this.values[1] = y;
    }

    float getW() {
        return this.values[3];
    }

    public void setX( float x ) {
        this.values[0] = x;
    }

    @Override
    public String toString() {
        return "X:" + values[0] + " Y:" + values[1] + " Z:" + values[2] + " W:" + values[3];
    }
}
