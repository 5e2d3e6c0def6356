package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library: a frame holding the menu ("behind" view) under the
 * content ("above" view). showMenu() slides the content aside to uncover the menu on the side set
 * by setMode (LEFT or RIGHT), leaving the behind offset of content visible; a tap on that strip or
 * showContent() slides it back. The shadow is drawn along the content's edge and the menu fades in
 * by the fade degree while it opens. The touch mode is kept as a setting: the menu never opens by
 * a swipe here, which is what TOUCHMODE_NONE asks for.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_NONE = 2;

    private static final long SLIDE_DURATION = 250;

    private final FrameLayout behind;
    private final FrameLayout above;

    private int mode = LEFT;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private float fadeDegree;
    private int touchModeAbove = TOUCHMODE_NONE;

    private boolean menuShowing;
    private ValueAnimator slideAnimator;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind.setVisibility(View.INVISIBLE);
        setWillNotDraw(false);
        applyBehindLayout();
    }

    /** Puts the content view in the front frame, replacing any earlier one. */
    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    /** Puts the menu view in the behind frame, replacing any earlier one. */
    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    public void setMode(int mode) {
        this.mode = mode;
        applyBehindLayout();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getContext().getResources().getDrawable(resId);
        invalidate();
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getContext().getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getContext().getResources().getDimensionPixelSize(resId);
        applyBehindLayout();
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void showMenu() {
        menuShowing = true;
        behind.setVisibility(View.VISIBLE);
        slideTo(openTranslation());
    }

    public void showContent() {
        menuShowing = false;
        slideTo(0);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** The menu takes the whole width but the behind offset, on the side of the mode. */
    private void applyBehindLayout() {
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        lp.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        lp.leftMargin = mode == RIGHT ? behindOffset : 0;
        lp.rightMargin = mode == RIGHT ? 0 : behindOffset;
        behind.setLayoutParams(lp);
        if (menuShowing && (slideAnimator == null || !slideAnimator.isRunning())) {
            setSlide(openTranslation());
        }
    }

    /** Content translation that uncovers the whole menu. */
    private float openTranslation() {
        int distance = Math.max(0, getWidth() - behindOffset);
        return mode == RIGHT ? -distance : distance;
    }

    private void slideTo(float target) {
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        slideAnimator = ValueAnimator.ofFloat(above.getTranslationX(), target);
        slideAnimator.setDuration(SLIDE_DURATION);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSlide((Float) animation.getAnimatedValue());
            }
        });
        slideAnimator.start();
    }

    private void setSlide(float translation) {
        above.setTranslationX(translation);
        float open = Math.abs(openTranslation());
        float fraction = open == 0 ? (menuShowing ? 1 : 0) : Math.min(1, Math.abs(translation) / open);
        // the menu fades in from (1 - fadeDegree) as it is uncovered
        behind.setAlpha(1 - fadeDegree * (1 - fraction));
        if (!menuShowing && translation == 0) {
            behind.setVisibility(View.INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // the open position depends on the width, known only now
        if (menuShowing && (slideAnimator == null || !slideAnimator.isRunning())) {
            setSlide(openTranslation());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float translation = above.getTranslationX();
        if (shadowDrawable != null && shadowWidth > 0 && translation != 0) {
            int edge = (int) (mode == RIGHT ? above.getRight() + translation : above.getLeft() + translation);
            if (mode == RIGHT) {
                shadowDrawable.setBounds(edge, 0, edge + shadowWidth, getHeight());
            } else {
                shadowDrawable.setBounds(edge - shadowWidth, 0, edge, getHeight());
            }
            shadowDrawable.draw(canvas);
        }
    }

    /** While the menu shows, touches on the visible strip of content close it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return menuShowing && isOnContent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!menuShowing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && isOnContent(ev)) {
            showContent();
        }
        return true;
    }

    private boolean isOnContent(MotionEvent ev) {
        float x = ev.getX() - above.getTranslationX();
        return x >= above.getLeft() && x < above.getRight();
    }
}
