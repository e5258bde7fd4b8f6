/*
 * An immutable-by-interface stack entry holding an image resource id, a name and a count that is
 * kept as text. All three are set once in the constructor, and there are no setters.
 */
package com.dratebex.data;

import java.io.Serializable;

/**
 * A stack of books shown in the organizer tab.
 */
public class Stack implements Serializable {
    private int imageRID;
    private String stackName;
    private String stackCount;

    public Stack(int imageRID, String stackName, String stackCount) {
        this.imageRID = imageRID;
        this.stackName = stackName;
        this.stackCount = stackCount;
    }

    public int getImageRID() {
        return imageRID;
    }

    public String getStackName() {
        return stackName;
    }

    public String getStackCount() {
        return stackCount;
    }
}
