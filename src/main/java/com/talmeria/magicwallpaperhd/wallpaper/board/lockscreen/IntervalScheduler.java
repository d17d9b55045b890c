/*
 * Predicts when a charge level will next reach its end (0 or 100) and books an alarm for that
 * time. update() is fed each reading, a position 0–100 plus status and mode. It records when each
 * position was reached in timestamps and blends the measured time per step into one of four
 * per-slot running intervals. computeInterval() picks an estimate by mode; forwardTime() or
 * backwardTime() turns that estimate into an absolute time; scheduleNext() passes the time to
 * ce.alarm. The chosen interval is kept as lastInterval. While the position has not moved,
 * needsRefresh() compares it with the elapsed time to decide whether the booked time must move
 * later.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.lockscreen;

import android.os.BatteryManager;

/*
 * Estimates the time per step from recorded timestamps and schedules the next update.
 */
class IntervalScheduler {
  /**
   * Milliseconds per one-position step for each slot, used until real measurements are blended in.
   */
  private static final int[] DEFAULT_INTERVALS = {864 * 1000, 108 * 1000, 144 * 1000, 216 * 1000};

  /**
   * Selects the estimator in computeInterval(); the starting value -3 uses the median strategy.
   */
  private int mode = -3;
  private long nextTime;
  private boolean reverse;
  /**
   * +1 when status is not 2 (position falls toward 0), -1 when status is 2 (position rises toward
   * 100); it points from the current position back toward older entries.
   */
  private int direction;
  /**
   * Position where the current run began; estimator loops walk from the current position back to
   * it.
   */
  private int targetPosition;
  /**
   * Arrival time of each position 0–100, indexed by position.
   */
  private long[] timestamps = new long[101];
  private double[] intervals = new double[4];

  private int lastPosition;
  private int lastType = -1;
  private int lastMode;
  private double lastInterval;
  int slot;

  private ChargeTimeEstimator ce;
  private long now;
  /**
   * Set on each reset so that the first step measured after it can be dropped.
   */
  private boolean pendingReset;

  /**
   * Passing -1 selects the default for that slot. Slots are indexed by the value resolveSlot()
   * returns.
   */
  IntervalScheduler(float shutdown, float ac, float idle, float usb) {
    intervals[0] = shutdown == -1 ? DEFAULT_INTERVALS[0] : shutdown;
    intervals[1] = ac == -1 ? DEFAULT_INTERVALS[1] : ac;
    intervals[2] = idle == -1 ? DEFAULT_INTERVALS[2] : idle;
    intervals[3] = usb == -1 ? DEFAULT_INTERVALS[3] : usb;
  }

  /**
   * Estimates milliseconds per step from the steps covered by the last `by` ms, counting a partial
   * step as a fraction and filling any time left over with the slot interval. Example: by=300000
   * and newest steps of 100000, 150000 and 200000 ms count 1 + 1 + 50000/200000 = 2.25 steps,
   * giving about 133333 ms per step.
   */
  private double calcRate(double by) {
    double diff = by;
    int pos = this.ce.position;
    if (reverse) pos -= direction;
    double percentDiff = 0;
    for (int i = pos; i != targetPosition; i += direction) {
      if (i < 0) i = 0;
      if (i > 100) i = 100;
      double timeDiff;
      // The newest step, when reverse marks it as still open, and any step past the array ends use
      // the time elapsed since the current position was reached.
      if (reverse && i == pos || i + direction > 100 || i + direction < 0) {
        timeDiff = now - timestamps[this.ce.position];
      } else {
        timeDiff = timestamps[i] - timestamps[i + direction];
      }
      if (timeDiff > diff) {
        percentDiff += diff / timeDiff;
        diff = 0;
        break;
      } else {
        percentDiff += 1;
        diff -= timeDiff;
      }
    }
    if (diff > 0) {
      percentDiff += diff / intervals[slot];
    }
    return by / percentDiff;
  }

  /**
   * Middle value of three, for example median(5, 3, 9) returns 5.
   */
  private double median(double a, double b, double c) {
    if (a >= b && b >= c || c >= b && b >= a) {
      return b;
    }
    if (b >= a && a >= c || c >= a && a >= b) {
      return a;
    }
    return c;
  }

  /**
   * Evaluates computeTime() with reverse forced to the argument and restores the field afterwards,
   * so callers can probe without changing state.
   */
  private long timeFor(boolean reverse) {
    boolean old = this.reverse;
    this.reverse = reverse;
    long time = computeTime();
    this.reverse = old;
    return time;
  }

  /**
   * Averages the durations of the last `by` steps, counting any step beyond the target as one slot
   * interval. It returns the slot interval when there is no step or by is below 1.
   */
  private double calcAverageRate(double by) {
    int pos = this.ce.position;
    if (reverse) pos -= direction;
    if (pos == targetPosition || by < 1) return intervals[slot];
    double diff = by;
    double percentDiff = 0;
    for (int i = pos; i != targetPosition && diff > 0; diff -= 1, i += direction) {
      double timeDiff;
      if (reverse && i == pos || i + direction > 100 || i + direction < 0) {
        timeDiff = now - timestamps[this.ce.position];
      } else {
        timeDiff = timestamps[i] - timestamps[i + direction];
      }
      percentDiff += timeDiff;
    }
    if (diff > 0) {
      percentDiff += diff * intervals[slot];
    }
    return percentDiff / by;
  }

  private boolean needsRefresh() {
    if (reverse) return true;
    // Once more time has passed at this position than lastInterval, the open step is counted as
    // elapsed; a refresh is needed only if that moves the estimate later than nextTime.
    if (now - timestamps[lastPosition] > lastInterval) {
      long t = computeReverseTime();
      return t > nextTime;
    } else {
      return false;
    }
  }

  private long computeReverseTime() {
    return timeFor(true);
  }

  private void updateState() {
    nextTime = computeTime();
    scheduleNext();
    saveState();
  }

  private void scheduleNext() {
    // Never books an alarm less than a minute ahead.
    if (nextTime < now + 60 * 1000) {
      nextTime = now + 60 * 1000;
    }
    ce.alarm.schedule(nextTime);
  }

  /**
   * Status 2 counts the steps up to 100 and status 0 the steps down to 0; any other status yields
   * 0, which scheduleNext() lifts to now plus one minute.
   */
  private long computeTime() {
    if (ce.status == 2) {
      return backwardTime();
    } else if (ce.status == 0) {
      return forwardTime();
    }
    return 0;
  }

  private long forwardTime() {
    int d = ce.position;
    long now = timestamps[ce.position];
    if (reverse) {
      d -= direction;
      now = this.now;
    }
    return now + (long) (computeInterval() * d);
  }

  private long backwardTime() {
    int d = ce.position;
    long now = timestamps[ce.position];
    if (reverse) {
      d -= direction;
      now = this.now;
    }
    // Steps left to 100, plus one more; at position 99 this gives 2 intervals.
    return now + (long) ((100 + 1 - d) * computeInterval());
  }

  private void saveState() {
    lastPosition = ce.position;
    lastType = ce.status;
    lastMode = ce.mode;
    lastInterval = computeInterval();
  }

  private double computeInterval() {
    double interval = 0;
    // Mode above 100 is a time window in ms, 1–100 is a step count, -1 averages over the whole run
    // since targetPosition, -3 takes the median of a 5-minute window, 5 steps and the slot
    // interval, and any other mode uses the slot interval.
    if (mode > 100) {
      interval = calcRate(mode);
    } else if (mode > 0) {
      interval = calcAverageRate(mode);
    } else if (mode == -1) {
      interval = averageInterval();
    } else if (mode == -3) {
      interval = median(calcRate(5 * 60 * 1000), calcAverageRate(5), intervals[slot]);
    } else {
      interval = intervals[slot];
    }
    return interval;
  }

  private double averageInterval() {
    double dT = 0;
    double dD = 0;

    if (reverse) {
      dT += now - timestamps[ce.position];
      dD += 1;
    }

    dT += timestamps[ce.position] - timestamps[targetPosition];
    dD += (targetPosition - ce.position) * direction;

    double interval;
    // A run with no completed step has nothing to divide by, so the slot interval is used.
    if (dD < 1) {
      interval = intervals[slot];
    } else {
      interval = dT / dD;
    }

    return interval;
  }

  private int resolveSlot() {
    if (ce.status == 2) {
      if (ce.mode == BatteryManager.BATTERY_PLUGGED_USB) {
        return 3;
      } else if (ce.mode == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
        return 2;
      } else {
        return 1;
      }
    } else {
      return 0;
    }
  }

  double getInterval() {
    return intervals[slot];
  }

  void setMode(int mode) {
    // Before the first update() there is no reading, so the mode is only stored.
    if (mode == this.mode) return;
    this.mode = mode;
    if (ce == null) return;
    reverse = false;
    nextTime = computeTime();
    if (timestamps[lastPosition] != now && needsRefresh()) {
      reverse = true;
      nextTime = computeTime();
    }
    scheduleNext();
  }

  void update(ChargeTimeEstimator ce, long now) {
    // Readings with status 1 are ignored entirely.
    if (ce.status == 1) return;
    this.ce = ce;
    this.slot = resolveSlot();
    this.now = now;
    if (this.nextTime < this.now + 60 * 1000) {
      this.nextTime = this.now + 60 * 1000;
      ce.alarm.schedule(this.nextTime);
    }
    // Status or mode changes, status 5, or a move past the run start against the expected
    // direction start a new run.
    if (ce.status != this.lastType
        || ce.mode != this.lastMode
        || ce.status == 5
        || (ce.status == 2 && ce.position < targetPosition)
        || (ce.status == 0 && ce.position > targetPosition)) {

      pendingReset = true;
      reverse = false;
      targetPosition = ce.position;
      direction = ce.status == 2 ? -1 : 1;

      timestamps[ce.position] = this.now;
      updateState();
    } else if ((ce.status == 2 && ce.position < this.lastPosition)
        || (ce.status != 2 && ce.position > this.lastPosition)) {
      reverse = false;
      timestamps[ce.position] = this.now;
      updateState();
    } else {
      int dP = Math.abs(this.lastPosition - ce.position);

      if (dP == 0) {
        if (!needsRefresh()) {
          return;
        }
        reverse = true;
      } else {
        reverse = false;
        // Spreads the elapsed time evenly over the skipped steps. Example: lastPosition 50 stamped
        // at 0 and a reading of 48 at 120000 give an interval of 60000, so timestamps[48]=120000
        // and timestamps[49]=60000.
        double interval = (this.now - timestamps[lastPosition]) / (double) dP;

        for (int i = 0; i < dP; i++) {
          timestamps[ce.position + (direction * i)] = this.now - (long) (i * interval);
        }

        // A first step after a reset that is shorter than expected began part-way, so the run
        // restarts here and the step is not blended in.
        if (pendingReset && interval < lastInterval) {
          pendingReset = false;
          targetPosition = ce.position;
          saveState();
          return;
        }

        pendingReset = false;

        // blend the measured interval into the running average, once per step
        for (int i = 0; i < dP; i++) {
          // Each step moves the average 0.2% toward the measured value; for example 100000 with
          // 120000 measured becomes 100040.
          intervals[slot] = intervals[slot] * .998 + interval * (1 - .998);
        }
      }
      updateState();
    }
  }
}
