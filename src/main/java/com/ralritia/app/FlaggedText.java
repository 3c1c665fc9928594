/*
 * Immutable pair of a text value and a boolean flag.
 */
package com.ralritia.app;

public final class FlaggedText {
    public final String text;
    public final boolean flag;

    public FlaggedText(String text, boolean flag) {
        this.text = text;
        this.flag = flag;
    }
}
