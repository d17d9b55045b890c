/*
 * Animates a wave view and swaps it for a content view as a level value rises, so the two views
 * are never shown together. A constructor builds one set that runs two endless property animations
 * together. updateWaterLevel() feeds the level in, and startWave() and stopWave() start and end
 * that set.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class WaveAnimator {

  private AnimatorSet animatorSet;
  private WaveView waveView;
  private View contentView;

  public WaveAnimator(WaveView waveView, View contentView) {
    this.waveView = waveView;
    this.contentView = contentView;
    // The animator set is built once here and reused by every start and stop.
    setupAnimators();
  }

  private void setupAnimators() {
    List<Animator> animators = new ArrayList<>();

    // Water flow animations
    ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
    // Without a repeat mode the shift restarts from 0 every 2 seconds, giving continuous one-way
    // motion.
    waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
    waveShiftAnim.setDuration(2000);
    waveShiftAnim.setInterpolator(new LinearInterpolator());
    animators.add(waveShiftAnim);

    // Wave height animation
    ObjectAnimator heightAnim = ObjectAnimator.ofFloat(waveView, "amplitudeRatio", 0.01f, 0.02f);
    heightAnim.setRepeatCount(ValueAnimator.INFINITE);
    // REVERSE makes the amplitude swing 0.01 to 0.02 and back, one leg every 8 seconds.
    heightAnim.setRepeatMode(ValueAnimator.REVERSE);
    heightAnim.setDuration(8000);
    heightAnim.setInterpolator(new LinearInterpolator());
    animators.add(heightAnim);

    animatorSet = new AnimatorSet();
    animatorSet.playTogether(animators);
  }

  public void startWave() {
    waveView.setShowWave(true);
    if (animatorSet != null && waveView.getVisibility() == View.VISIBLE) {
      animatorSet.start();
    }
  }

  public void updateWaterLevel(float level) {
    // Levels at or below 0 leave the water level unchanged but still bring the wave back, moving
    // again, if it was hidden.
    if (level > 0 && level < 0.99f) {
      waveView.setWaterLevelRatio(level);
    }
    // At 0.99 or above the content replaces the wave. stopWave() runs before the wave is hidden
    // because it only ends the animations while the wave is visible.
    if (level >= 0.99f) {
      if (contentView.getVisibility() == View.INVISIBLE) {
        contentView.setVisibility(View.VISIBLE);
        stopWave();
        waveView.setVisibility(View.INVISIBLE);
      }
    } else if (waveView.getVisibility() == View.INVISIBLE) {
      contentView.setVisibility(View.INVISIBLE);
      waveView.setVisibility(View.VISIBLE);
      startWave();
    }
  }

  public void stopWave() {
    if (animatorSet != null && waveView.getVisibility() == View.VISIBLE) {
      // end() jumps both animations to their end values and stops them.
      animatorSet.end();
    }
  }
}
