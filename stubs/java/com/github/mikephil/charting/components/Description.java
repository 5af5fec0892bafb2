// Stand-in for MPAndroidChart's Description (no registry here serves MPAndroidChart). The text the
// chart shows in its bottom right corner.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    /**
     * This starts empty, while MPAndroidChart starts with a default label text.
     */
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
