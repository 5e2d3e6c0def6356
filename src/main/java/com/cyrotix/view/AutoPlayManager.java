package com.cyrotix.view;

/**
 * Flips an ImageIndicatorView's pages on a timer: the first flip after the first interval, then
 * one every interval. It runs only when enabled, pauses while the banner is out of a window, and
 * stops when another manager takes the same banner.
 */
public class AutoPlayManager {

    private final ImageIndicatorView indicatorView;
    private boolean broadcastEnable = false;
    private long firstTime = 3000;
    private long intervalTime = 5000;
    private boolean playing = false;

    private final Runnable flip = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                indicatorView.showNext();
                indicatorView.postDelayed(this, intervalTime);
            }
        }
    };

    public AutoPlayManager(ImageIndicatorView indicatorView) {
        this.indicatorView = indicatorView;
    }

    public void setBroadcastEnable(boolean broadcastEnable) {
        this.broadcastEnable = broadcastEnable;
    }

    /**
     * @param firstTime milliseconds before the first flip
     * @param intervalTime milliseconds between later flips
     */
    public void setBroadcastTimeIntevel(long firstTime, long intervalTime) {
        this.firstTime = firstTime;
        this.intervalTime = intervalTime;
    }

    /** Starts flipping, if enabled. */
    public void loop() {
        if (!broadcastEnable) {
            return;
        }
        indicatorView.setAutoPlayManager(this);
        playing = true;
        indicatorView.removeCallbacks(flip);
        indicatorView.postDelayed(flip, firstTime);
    }

    void stop() {
        playing = false;
        indicatorView.removeCallbacks(flip);
    }

    void pause() {
        indicatorView.removeCallbacks(flip);
    }

    void resume() {
        if (playing) {
            indicatorView.removeCallbacks(flip);
            indicatorView.postDelayed(flip, intervalTime);
        }
    }
}
