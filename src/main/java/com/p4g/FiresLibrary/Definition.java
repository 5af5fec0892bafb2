package com.p4g.FiresLibrary;

/**
 * Class used to store an item definition
 */
public class Definition {
    /**
     * Fields are public; unset ones default to null, or 0 for imageName.
     */
    public String text;
    public int imageName;
    public String type;
}
