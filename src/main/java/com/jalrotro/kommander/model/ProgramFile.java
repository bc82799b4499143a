/*
 * One program file on the canvas: its id and its rotated rectangle under the JSON key "position".
 * update copies another instance's corners into this one, keeping the same PointRect object so
 * views holding it see the change.
 */
package com.jalrotro.kommander.model;

public class ProgramFile {
    private String id;
    private PointRect position;

    public String getId() {
        return id;
    }

    public PointRect getPosition() {
        return position;
    }

    /**
     * Takes the corners of other; a null position on either side is handled by copying or
     * leaving this one as it is.
     */
    public void update(ProgramFile other) {
        PointRect src = other.position;
        if (src == null) return;
        if (position == null) {
            position = new PointRect(src);
            return;
        }
        position.lt_x = src.lt_x;
        position.lt_y = src.lt_y;
        position.lb_x = src.lb_x;
        position.lb_y = src.lb_y;
        position.rt_x = src.rt_x;
        position.rt_y = src.rt_y;
        position.rb_x = src.rb_x;
        position.rb_y = src.rb_y;
    }

    @Override
    public String toString() {
        return "ProgramFile{" +
                "id='" + id + '\'' +
                ", position=" + position +
                '}';
    }
}
