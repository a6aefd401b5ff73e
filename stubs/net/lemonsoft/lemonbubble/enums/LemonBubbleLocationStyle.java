/*
 * Stand-in for the bubble library's location style (the library is served by no registry here):
 * where on the screen the bubble shows. Only the values this project uses.
 */
package net.lemonsoft.lemonbubble.enums;

public enum LemonBubbleLocationStyle {
    TOP,
    CENTER
}
