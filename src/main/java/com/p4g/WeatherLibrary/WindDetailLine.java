/*
 * Plain holder for one detail row: a field label, its value text and an optional image, each read
 * and set without checks.
 */
package com.p4g.WeatherLibrary;

import android.graphics.Bitmap;

public class WindDetailLine {
    private String dlField;

    public String getDlField() {
        return dlField;
    }

    public void setDlField(String dlField) {
        this.dlField = dlField;
    }

    public String getDlValue() {
        return dlValue;
    }

    public void setDlValue(String dlValue) {
        this.dlValue = dlValue;
    }

    private String dlValue;
    private Bitmap image;

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }
}
