/*
 * One media library of a project as Gson reads it: a type code, a display name and its media
 * items. Type 8 marks the plan library.
 */
package com.jalrotro.kommander.model;

import java.util.List;

public class MediaLib {
    private int type;
    private String name;
    private List<Media> data;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, which may be null when the server sent no items.
     */
    public List<Media> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MediaLib{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", data=" + data +
                '}';
    }
}
