// Stand-in for the SlidingMenu library, which no registry serves. It holds the activity's content
// and a menu (the behind view) in the activity's window; the menu is shown over the content, up to
// the behind offset, and hidden again. With sliding enabled and touch mode FULLSCREEN, a horizontal
// swipe anywhere on it opens the menu (left to right) or closes it (right to left); with sliding
// disabled or TOUCHMODE_NONE a swipe does nothing. Dragging, shadow and fading are not drawn.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    private final FrameLayout above;
    private final FrameLayout behind;
    private CanvasTransformer transformer;
    private boolean slidingEnabled;
    private int touchModeAbove;
    private float downX;
    private float downY;

    public SlidingMenu(Context context) {
        super(context);
        above = new FrameLayout(context);
        behind = new FrameLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                if (transformer != null) {
                    // percentOpen is always 1 here; the library calls the transformer while the
                    // menu slides, with the fraction open from 0 to 1.
                    transformer.transformCanvas(canvas, 1f);
                }
                super.dispatchDraw(canvas);
            }
        };
        behind.setBackgroundColor(Color.WHITE);
        behind.setVisibility(View.GONE);
        addView(above);
        addView(behind);
    }

    public FrameLayout getContent() {
        return above;
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    private boolean slides() {
        return slidingEnabled && touchModeAbove == TOUCHMODE_FULLSCREEN;
    }

    private boolean isSwipe(MotionEvent event) {
        float dx = Math.abs(event.getX() - downX);
        return dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > Math.abs(event.getY() - downY);
    }

    // A swipe is taken from the views below once it moves past the touch slop sideways.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        return slides() && isSwipe(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!slides()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && isSwipe(event)) {
            if (event.getX() > downX) {
                showMenu();
            } else {
                showContent();
            }
        }
        return true;
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setBehindOffsetRes(int resId) {
        ((LayoutParams) behind.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
    }

    public void setBehindScrollScale(float scale) {
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        this.transformer = transformer;
    }

    /**
     * The menu appears at once; the library animates the slide.
     */
    public void showMenu() {
        behind.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        behind.setVisibility(View.GONE);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return behind.getVisibility() == View.VISIBLE;
    }
}
