/*
 * Stand-in for the bubble library's bubble description (the library is served by no registry here).
 * Holds what LemonBubble.showBubbleInfo draws; only the setters this project calls.
 */
package net.lemonsoft.lemonbubble;

import net.lemonsoft.lemonbubble.enums.LemonBubbleLayoutStyle;
import net.lemonsoft.lemonbubble.enums.LemonBubbleLocationStyle;

public class LemonBubbleInfo {

    String title;
    int titleColor;
    int iconColor;
    int titleFontSize;
    LemonBubbleLayoutStyle layoutStyle = LemonBubbleLayoutStyle.ICON_TOP_TITLE_BOTTOM;
    LemonBubbleLocationStyle locationStyle = LemonBubbleLocationStyle.CENTER;
    int bubbleWidth;
    int bubbleHeight;
    float proportionOfDeviation;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public void setTitleFontSize(int titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    public void setLayoutStyle(LemonBubbleLayoutStyle layoutStyle) {
        this.layoutStyle = layoutStyle;
    }

    public void setLocationStyle(LemonBubbleLocationStyle locationStyle) {
        this.locationStyle = locationStyle;
    }

    /** Width and height in dp; 0 height wraps the title. */
    public void setBubbleSize(int width, int height) {
        this.bubbleWidth = width;
        this.bubbleHeight = height;
    }

    public void setBubbleWidth(int width) {
        this.bubbleWidth = width;
    }

    /** Offset from the location, as a part of the screen's height. */
    public void setProportionOfDeviation(float proportionOfDeviation) {
        this.proportionOfDeviation = proportionOfDeviation;
    }
}
