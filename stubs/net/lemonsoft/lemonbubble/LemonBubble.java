/*
 * Stand-in for the bubble library (served by no registry here): a small working replacement.
 * showBubbleInfo shows the info's title in its colour and font size, with a dot in the icon colour
 * beside or above it, at its width and location over the activity, and removes it after the given time.
 */
package net.lemonsoft.lemonbubble;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.lemonsoft.lemonbubble.enums.LemonBubbleLayoutStyle;
import net.lemonsoft.lemonbubble.enums.LemonBubbleLocationStyle;

/**
 * In this stub getRightBubbleInfo and getErrorBubbleInfo return the same blank info, unlike the
 * library, whose presets already carry their own success or error icon and colours; callers here
 * must set the title, colours and size themselves.
 */
public class LemonBubble {

    public static LemonBubbleInfo getRightBubbleInfo() {
        return new LemonBubbleInfo();
    }

    public static LemonBubbleInfo getErrorBubbleInfo() {
        return new LemonBubbleInfo();
    }

    public static void showBubbleInfo(Context context, LemonBubbleInfo info, int millis) {
        final ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        float density = context.getResources().getDisplayMetrics().density;

        final TextView bubble = new TextView(context);
        bubble.setText(info.title);
        bubble.setTextColor(info.titleColor);
        bubble.setTextSize(info.titleFontSize);
        bubble.setGravity(Gravity.CENTER);
        int padding = (int) (8 * density);
        bubble.setPadding(padding, padding, padding, padding);
        bubble.setCompoundDrawablePadding(padding);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(padding);
        bubble.setBackground(background);

        GradientDrawable icon = new GradientDrawable();
        icon.setShape(GradientDrawable.OVAL);
        icon.setColor(info.iconColor);
        int iconSize = (int) (info.titleFontSize * density);
        icon.setBounds(0, 0, iconSize, iconSize);
        if (info.layoutStyle == LemonBubbleLayoutStyle.ICON_LEFT_TITLE_RIGHT) {
            bubble.setCompoundDrawables(icon, null, null, null);
        } else {
            bubble.setCompoundDrawables(null, icon, null, null);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                info.bubbleWidth > 0 ? (int) (info.bubbleWidth * density) : ViewGroup.LayoutParams.WRAP_CONTENT,
                info.bubbleHeight > 0 ? (int) (info.bubbleHeight * density) : ViewGroup.LayoutParams.WRAP_CONTENT,
                info.locationStyle == LemonBubbleLocationStyle.TOP
                        ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
        params.topMargin = (int) (context.getResources().getDisplayMetrics().heightPixels * info.proportionOfDeviation);
        decor.addView(bubble, params);

        bubble.postDelayed(new Runnable() {
            @Override
            public void run() {
                decor.removeView(bubble);
            }
        }, millis);
    }
}
