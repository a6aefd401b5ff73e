/*
 * Stand-in for the bubble library's layout style (the library is served by no registry here):
 * where the icon stands beside the title. Only the values this project uses.
 */
package net.lemonsoft.lemonbubble.enums;

public enum LemonBubbleLayoutStyle {
    ICON_LEFT_TITLE_RIGHT,
    ICON_TOP_TITLE_BOTTOM
}
