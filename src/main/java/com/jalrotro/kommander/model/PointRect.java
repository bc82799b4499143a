/*
 * Holds a possibly rotated rectangle as four corner points and derives position, size and rotation
 * from them. Width is the left-top to right-top distance and height the left-top to left-bottom
 * distance, and unit axes along those two edges drive resizing and hit testing. Setters move
 * corners in place, so each call works from the corners the previous call left behind; setAngle
 * rebuilds all four corners from the current center, width and height.
 */
package com.jalrotro.kommander.model;

import com.google.gson.annotations.SerializedName;
import com.jalrotro.kommander.model.math.Vector2D;

/**
 * 点表示位置（矩形）
 */
public class PointRect {
    /**
     * Gson reads and writes these fields under the dotted JSON keys in the annotations rather than
     * under the field names.
     */
    @SerializedName("leftTop.x") public float lt_x;
    @SerializedName("leftTop.y") public float lt_y;
    @SerializedName("leftBottom.x") public float lb_x;
    @SerializedName("leftBottom.y") public float lb_y;
    @SerializedName("rightTop.x") public float rt_x;
    @SerializedName("rightTop.y") public float rt_y;
    @SerializedName("rightBottom.x") public float rb_x;
    @SerializedName("rightBottom.y") public float rb_y;

    public PointRect(){}

    public PointRect(PointRect rect){
        lt_x = rect.lt_x;
        lt_y = rect.lt_y;
        lb_x = rect.lb_x;
        lb_y = rect.lb_y;
        rt_x = rect.rt_x;
        rt_y = rect.rt_y;
        rb_x = rect.rb_x;
        rb_y = rect.rb_y;
    }

    /**
     * Angle in radians, from 0 to π, between the left edge pointing from left-bottom to left-top
     * and the y axis; acos carries no sign, so turning either way by the same amount yields the
     * same value.
     */
    private float _angle(){
        return (new Vector2D(lb_x, lb_y, lt_x, lt_y)).angleTo(Vector2D.yAxis);
    }

    public float getWidth(){
        return (float) Math.sqrt((rt_x-lt_x)*(rt_x-lt_x)+ (rt_y-lt_y)*(rt_y-lt_y));
    }

    public float getHeight(){
        return (float) Math.sqrt((lb_x-lt_x)*(lb_x-lt_x) + (lb_y-lt_y)*(lb_y-lt_y));
    }

    public Vector2D xAxis(){
        return new Vector2D(lt_x, lt_y, rt_x, rt_y).normalize();
    }

    public Vector2D yAxis(){
        return new Vector2D(lt_x, lt_y, lb_x, lb_y).normalize();
    }

    public float getX() {
        return lt_x;
    }

    public float getY() {
        return lt_y;
    }

    /**
     * Shifts all four corners by the same offset, so size and rotation are kept and only the
     * position changes until left-top sits at x.
     */
    public void setX(float x) {
        float offset = x-getX();
        lt_x += offset;
        rt_x += offset;
        lb_x += offset;
        rb_x += offset;
    }

    public void setY(float y) {
        float offset = y-getY();
        lt_y += offset;
        rt_y += offset;
        lb_y += offset;
        rb_y += offset;
    }

    /**
     * rt and rb are placed at the same offset from lt and lb, so the right edge stays parallel to
     * the left edge.
     */
    public void setWidth(float width) {
        Vector2D vec = this.xAxis();
        vec = vec.multiply(width);
        rt_x = lt_x + vec.x; rt_y = lt_y + vec.y;
        rb_x = lb_x + vec.x; rb_y = lb_y + vec.y;
    }

    public void setHeight(float height) {
        Vector2D vec = this.yAxis();
        vec = vec.multiply(height);
        lb_x = lt_x + vec.x; lb_y = lt_y + vec.y;
        rb_x = rt_x + vec.x; rb_y = rt_y + vec.y;
    }

    /**
     * 绕中心旋转
     *
     * @param angle 角度
     */
    public void setAngle(double angle) {
        // The input is in degrees while getAngle returns radians. Example with angle 0, center
        // (0,0), width 4 and height 2: vecW becomes (0,-2) and vecH (1,0), giving lt (1,2), rt
        // (1,-2), lb (-1,2), rb (-1,-2), so lt to rt still spans 4 and lt to lb spans 2.
        double radian = Math.toRadians(360 - angle);
        float cx = (lt_x + rb_x) / 2f, cy = (lt_y + rb_y) / 2f;
        Vector2D vecW = new Vector2D((float) Math.cos(radian - Math.PI / 2), (float) Math.sin(radian - Math.PI / 2));
        Vector2D vecH = new Vector2D((float) Math.cos(radian), (float) Math.sin(radian));
        // Width and height must be read before any corner is overwritten below, because both are
        // computed from the current corners.
        float w = this.getWidth(), h = this.getHeight();
        vecW = vecW.multiply(w / 2);
        vecH = vecH.multiply(h / 2);
        lt_x = cx - vecW.x + vecH.x;
        lt_y = cy - vecW.y + vecH.y;
        lb_x = cx - vecW.x - vecH.x;
        lb_y = cy - vecW.y - vecH.y;
        rt_x = cx + vecW.x + vecH.x;
        rt_y = cy + vecW.y + vecH.y;
        rb_x = cx + vecW.x - vecH.x;
        rb_y = cy + vecW.y - vecH.y;
    }

    public float getAngle() {
        return _angle();
    }

    /**
     * 判断点位是否在矩状范围内
     *
     * @param x 点的x坐标
     * @param y 点的y坐标
     */
    public boolean contains(float x, float y) {
        // Projects the offset from left-top onto the unit edge axes; the point is inside only when
        // both projections fall strictly between 0 and the edge lengths, so points on an edge
        // count as outside. Example: lt (0,0), rt (4,0), lb (0,2): (1,1) gives px 1 and py 1 and
        // is inside, while (0,1) gives px 0 and is not.
        Vector2D vecP = new Vector2D(lt_x, lt_y, x, y);
        Vector2D vecX = xAxis();
        Vector2D vecY = yAxis();
        float w = this.getWidth(), h = this.getHeight();
        float px = vecP.dotProduct(vecX), py = vecP.dotProduct(vecY);
        return px > 0 && px < w && py > 0 && py < h;
    }

    @Override
    public String toString() {
        return "PointRect{" +
                "lt_x=" + lt_x +
                ", lt_y=" + lt_y +
                ", lb_x=" + lb_x +
                ", lb_y=" + lb_y +
                ", rt_x=" + rt_x +
                ", rt_y=" + rt_y +
                ", rb_x=" + rb_x +
                ", rb_y=" + rb_y +
                '}' + "\n [x:"+getX()+" y:"+getY()+" w:"+getWidth()+" h:"+getHeight()+"]";
    }

    /**
     * Unit vector along the same left edge, from left-bottom to left-top, that getAngle measures
     * against the y axis.
     */
    public Vector2D getRotateVector() {
        return new Vector2D(lb_x, lb_y, lt_x, lt_y).normalize();
    }
}
