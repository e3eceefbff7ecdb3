/*
 * Animates a position from a start to an end over a duration by reposting itself to a View or a
 * Handler. Each run computes an ease-out position and reports it through the abstract
 * onScrollUpdate. The start overloads derive the target from a velocity, the duration from a
 * target and velocity, or both from a deceleration, and every path ends in start(from, to,
 * duration). That method resets the shared start, distance, duration, clock and current-location
 * fields. stop() cancels silently, while end() jumps to the target and reports it as finished.
 */
package com.priravan.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;

import com.priravan.common.util.LogUtils;

public abstract class ScrollRunnable implements Runnable {
    
    protected Handler mHandler;
    
    /**
     * Only one of the view or the handler is set, by the constructor used; post() prefers the
     * view.
     */
    protected View mHandlerView;
    
    protected int mStartLocation;
    
    protected int mDistance;
    
    protected long mDuration;
    
    protected long mStartTime;
    
    protected int mCurrentLocation;
    
    private boolean mScrolling;

    public ScrollRunnable(Handler handler) {
        mHandler = handler;
        mScrolling = false;
    }
    
    public ScrollRunnable(View handlerView) {
        mHandlerView = handlerView;
        mScrolling = false;
    }
    
    public boolean isScrolling() {
        return mScrolling;
    }
    
    public void start(int from, float initialVelocity) {
        start(from, initialVelocity, 300L);
    }

    public void start(int from, float initialVelocity, long duration) {
        int to;
        if (initialVelocity > 0) {
            // A positive velocity travels 1.5 × velocity × duration, e.g. 0.5 px/ms over 300 ms
            // gives from + 225.
            to = from + (int) (duration * initialVelocity * 3f / 2);
        } else {
            to = from + (int) (-initialVelocity * duration / 2);
        }
        start(from, to, duration);
    }
    
    public void start(int from, int to, float initialVelocity) {
        if (initialVelocity != 0) {
            long duration;
            if (initialVelocity > 0) {
                // Inverts the rule above: 225 px at 0.5 px/ms gives 2 × 225 / 1.5 = 300 ms. A zero
                // velocity starts nothing.
                duration = (long) ((to - from) * 2 / (3f * initialVelocity));
            } else {
                duration = (long) ((to - from) * 2 / -initialVelocity);
            }
            start(from, to, duration);
        }
    }

    public void start(int from, int to) {
        start(from, to, 300L);
    }

    public void startDeceleration(int from, float initialVelocity, float deceleration) {
        if (initialVelocity != 0) {
            if ((initialVelocity > 0 && deceleration >= 0) || (initialVelocity < 0 && deceleration <= 0)) {
                // Only logs a mismatched sign; the computation still proceeds.
                LogUtils.e("The friction's sign should be contrary to the initial velocity's.");
            }
            // Duration is velocity / -deceleration and distance is the area under a linear
            // slowdown, e.g. 2 px/ms at -0.01 gives 200 ms and 200 px.
            long duration = (long) (initialVelocity / -deceleration);
            int to = from + (int) (initialVelocity * duration / 2);
            start(from, to, duration);
        }
    }

    public void startDeceleration(int from, float initialVelocity, Context context) {
        if (initialVelocity != 0) {
            // Scales a friction coefficient by screen density and the platform scroll friction,
            // then flips it to oppose the velocity's sign.
            float mPhysicalCoeff = 386.0878f * (context.getResources().getDisplayMetrics().density * 160.0f)
                    * ViewConfiguration.getScrollFriction() / 2000000;
            if (initialVelocity > 0) {
                mPhysicalCoeff = -mPhysicalCoeff;
            }
            startDeceleration(from, initialVelocity, mPhysicalCoeff);
        }
    }

    public void start(int from, int to, long duration) {
        mScrolling = true;
        mStartLocation = from;
        mCurrentLocation = from;
        mDistance = to - from;
        // Negative durations clamp to 0; the next run then lands straight on the target.
        mDuration = duration < 0 ? 0 : duration;
        mStartTime = SystemClock.uptimeMillis();
        // Clears any pending frame so that two chains of this runnable never run at once.
        removeCallbacks();
        if (mDistance == 0) {
            // A zero distance ends at once, without any onScrollUpdate call.
            mScrolling = false;
        } else {
            post();
        }
    }

    /**
     * Cancels without a final callback, so mCurrentLocation stays at the last reported frame.
     */
    public void stop() {
        if (mScrolling) {
            mScrolling = false;
            removeCallbacks();
        }
    }

    public void end() {
        if (mScrolling) {
            mScrolling = false;
            removeCallbacks();
            int oldLocation = mCurrentLocation;
            mCurrentLocation = mStartLocation + mDistance;
            // Reports elapsed time capped at the duration, the jump from the last frame and
            // finished = true.
            onScrollUpdate(Math.min(mDuration, SystemClock.uptimeMillis() - mStartTime), mCurrentLocation - oldLocation,
                           mCurrentLocation, mStartLocation, mCurrentLocation, true);
        }
    }

    protected int computeOffset(int timeElapsed) {
        // offset = D(2t/T − t²/T²), a quadratic reaching D at t = T with zero speed, e.g. D = 100,
        // T = 300, t = 150 gives 100 − 25 = 75. Long math keeps the products from overflowing int.
        return (int) (2L * mDistance * timeElapsed / mDuration - (long)mDistance * timeElapsed * timeElapsed / (mDuration * mDuration));
    }

    @Override
    public void run() {
        long now = SystemClock.uptimeMillis();
        long elapsed = now - mStartTime;

        if (elapsed < mDuration) {
            int oldLocation = mCurrentLocation;
            mCurrentLocation = mStartLocation + computeOffset((int) elapsed);
            onScrollUpdate(elapsed, mCurrentLocation - oldLocation, mCurrentLocation, mStartLocation,
                           mStartLocation + mDistance, false);
            // onScrollUpdate may call stop(), so a frame is reposted only while still scrolling.
            if (mScrolling) {
                post();
            }
        } else {
            mScrolling = false;
            removeCallbacks();
            int oldLocation = mCurrentLocation;
            // The last frame snaps exactly to start + distance so rounding never leaves a gap.
            mCurrentLocation = mStartLocation + mDistance;
            onScrollUpdate(mDuration, mCurrentLocation - oldLocation, mCurrentLocation, mStartLocation,
                           mCurrentLocation, true);
        }
    }

    /**
     * With neither a view nor a handler, nothing is posted and the scroll never advances.
     */
    private void post() {
        if (mHandlerView != null) {
            mHandlerView.post(this);
        } else if (mHandler != null) {
            mHandler.post(this);
        }
    }

    private void removeCallbacks() {
        if (mHandlerView != null) {
            mHandlerView.removeCallbacks(this);
        } else if (mHandler != null) {
            mHandler.removeCallbacks(this);
        }
    }

    /**
     * deltaLocation is the change since the previous callback; on finished calls endLocation
     * equals the current location.
     */
    public abstract void onScrollUpdate(long elapsedTime, int deltaLocation, int currentLocation, int startLocation,
                                        int endLocation, boolean finished);

}
