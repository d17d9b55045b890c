package com.talmeria.magicwallpaperhd.wallpaper.board.video;

/**
 * Which layers the applied wallpaper has and which carry a displacement mask.
 */
public class ThemeConfig {
    public boolean defaultTheme;
    public boolean firstHasMask;
    public boolean hasSecond;
    public boolean secondHasMask;
    public boolean hasThird;
    public boolean thirdHasMask;
}
