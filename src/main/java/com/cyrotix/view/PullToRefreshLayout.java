package com.cyrotix.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotix.android.R;

/**
 * Layout from XML wrapping one pullable child (a view implementing Pullable, e.g.
 * PullToRefreshList or PullableStaggeredGridView). When the child says it may be pulled down, a
 * downward drag moves it down and uncovers a header above it; released past the header's height,
 * the header stays in view and the OnRefreshListener is told. The caller ends the refresh with
 * refreshFinish(0) on success or refreshFinish(1) on failure; the result shows briefly and the
 * child slides back up.
 */
public class PullToRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);
    }

    /** Header height in dp; the pull must reach it to start a refresh. */
    private static final int HEADER_HEIGHT_DP = 56;
    /** The child moves by the drag distance divided by this. */
    private static final float RESISTANCE = 2f;
    /** How long the refresh result stays in view. */
    private static final long RESULT_SHOW_TIME = 800;
    private static final long SLIDE_DURATION = 200;

    private static final int STATE_PULL = 0;
    private static final int STATE_RELEASE_TO_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_DONE = 3;

    private int state = STATE_PULL;
    private OnRefreshListener onRefreshListener;

    private final TextView headerView;
    private final int headerHeight;
    private final int touchSlop;

    private float pullDistance;
    private float downX, downY, lastY;
    private boolean pulling;
    private ValueAnimator slideAnimator;

    private final Runnable hideResult = new Runnable() {
        @Override
        public void run() {
            slideTo(0);
        }
    };

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        headerHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        headerView.setTextSize(14);
        headerView.setText(R.string.pull_to_refresh);
        // The header comes first; the pullable child from XML is added after it.
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /**
     * Ends a refresh: 0 shows success, anything else (1) failure; then the child slides back.
     * Called when no refresh is showing, it just puts the layout back at rest.
     */
    public void refreshFinish(int result) {
        removeCallbacks(hideResult);
        if (state == STATE_REFRESHING) {
            setState(STATE_DONE);
            headerView.setText(result == 0 ? R.string.refresh_succeed : R.string.refresh_fail);
            postDelayed(hideResult, RESULT_SHOW_TIME);
        } else if (!pulling) {
            slideTo(0);
        }
    }

    /** The first child that is not the header. */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != headerView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean canPullDown() {
        View content = getContentView();
        return content instanceof Pullable && ((Pullable) content).canPullDown();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContentView();
        int width = 0;
        int height = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        headerView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // At rest the header is just above the top edge, out of sight; the pull moves both down.
        headerView.layout(0, -headerHeight, headerView.getMeasuredWidth(), 0);
        View content = getContentView();
        if (content != null) {
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        }
        applyPull();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = lastY = ev.getY();
            pulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float y = ev.getY();
            if (!pulling && state == STATE_PULL && y - downY > touchSlop
                    && y - downY > Math.abs(ev.getX() - downX) && canPullDown()) {
                pulling = true;
                lastY = y;
                if (slideAnimator != null) {
                    slideAnimator.cancel();
                }
                // The child stops handling this gesture (no scroll, no click).
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            if (pulling) {
                pullDistance = Math.max(0, pullDistance + (y - lastY) / RESISTANCE);
                lastY = y;
                setState(pullDistance >= headerHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL);
                applyPull();
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (pulling) {
                pulling = false;
                if (state == STATE_RELEASE_TO_REFRESH) {
                    setState(STATE_REFRESHING);
                    slideTo(headerHeight);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                } else {
                    slideTo(0);
                }
                return true;
            }
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setState(int newState) {
        state = newState;
        switch (newState) {
        case STATE_PULL:
            headerView.setText(R.string.pull_to_refresh);
            break;
        case STATE_RELEASE_TO_REFRESH:
            headerView.setText(R.string.release_to_refresh);
            break;
        case STATE_REFRESHING:
            headerView.setText(R.string.refreshing);
            break;
        default:
            break;
        }
    }

    private void applyPull() {
        headerView.setTranslationY(pullDistance);
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(pullDistance);
        }
    }

    private void slideTo(final float target) {
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        slideAnimator = ValueAnimator.ofFloat(pullDistance, target);
        slideAnimator.setDuration(SLIDE_DURATION);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pullDistance = (Float) animation.getAnimatedValue();
                applyPull();
                // Back at rest after a refresh or an aborted pull: ready for the next pull.
                if (target == 0 && pullDistance == 0 && !pulling) {
                    setState(STATE_PULL);
                }
            }
        });
        slideAnimator.start();
    }
}
