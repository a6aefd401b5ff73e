/*
 * Draws a red rounded TextView over the top-right corner of a target. When the text is empty it
 * measures as an 8dp square dot; otherwise it uses normal text measurement with 4dp side padding.
 * setTargetView wraps the target in a tagged FrameLayout the first time and reuses that layout
 * afterwards, so each target carries at most one badge.
 */
package org.prineno.apps.sc.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 消息徽标：显示在目标控件的右上角；没有文字时为一个小红点
 */
public class PrineNoBadgeView extends TextView {

    private final int dotSize;

    public PrineNoBadgeView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are dp times density. At density 2 the dot is 16 pixels square with a 16-pixel
        // corner radius, which rounds it fully.
        dotSize = (int) (8 * density);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(8 * density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        setPadding((int) (4 * density), 0, (int) (4 * density), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getText().length() == 0) {
            setMeasuredDimension(dotSize, dotSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 把徽标放到目标控件的右上角：目标先被包进一个 FrameLayout（已包过则沿用，并换下旧徽标）
     */
    public void setTargetView(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container;
        // Only a FrameLayout made by this method carries the class object as its tag, so only that
        // layout is reused. The target must already have a parent.
        if (parent instanceof FrameLayout && parent.getTag() == PrineNoBadgeView.class) {
            container = (FrameLayout) parent;
            // Walking backwards keeps the remaining indices valid while badges are removed.
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                if (container.getChildAt(i) instanceof PrineNoBadgeView) {
                    container.removeViewAt(i);
                }
            }
        } else {
            // The container takes over the target's index and layout params, so it keeps the
            // target's place in the parent.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            container = new FrameLayout(getContext());
            container.setTag(PrineNoBadgeView.class);
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            parent.addView(container, index, params);
        }
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }
}
