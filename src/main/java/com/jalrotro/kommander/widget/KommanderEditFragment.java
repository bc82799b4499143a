/*
 * Provides a touch editor overlay that draws the selected program file's rotated rectangle over
 * the child views and lets the user move it, resize it from a corner or rotate it. Touch input is
 * converted from view pixels to canvas (world) coordinates using the scale and offset derived from
 * the project's CanvasPosition. On press, motionEventSelect picks a handle or the body, and
 * initSparseArray collects the other files' corners and edges as snap targets. On move, offset,
 * the moveXxTo methods and moveAngTo rewrite the selected PointRect in place, snapping through
 * parseMagnet, which sets horLine, vectLine and magnetPoint for dispatchDraw to highlight. On
 * release the PositionChanged listener receives the edited file.
 */
package com.jalrotro.kommander.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.model.CanvasPosition;
import com.jalrotro.kommander.model.PointRect;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.model.ProjectInfo;
import com.jalrotro.kommander.model.math.Line2D;
import com.jalrotro.kommander.model.math.MathHelper;
import com.jalrotro.kommander.model.math.Point2D;
import com.jalrotro.kommander.model.math.Vector2D;
import com.jalrotro.kommander.utils.TLog;

import java.util.ArrayList;
import java.util.List;

public class KommanderEditFragment extends FrameLayout {
    float radius = 20;
    float strokeWidth = 2;

    Paint bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint yellowHightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint redHightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint gBluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint horPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint vectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Which part of the current rectangle the active gesture drags; motionEventSelect only ever
     * yields NONE, the four corners, MIDDLE or ANGLE, so the pure edge constants are never
     * selected.
     */
    int currentSelect = -1;
    private static final int BORDER_SELECT_NONE = -1;
    private static final int BORDER_SELECT_LEFT = 0;
    private static final int BORDER_SELECT_LEFT_TOP = 1;
    private static final int BORDER_SELECT_TOP = 2;
    private static final int BORDER_SELECT_RIGHT_TOP = 3;
    private static final int BORDER_SELECT_RIGHT = 4;
    private static final int BORDER_SELECT_RIGHT_BOTTOM = 5;
    private static final int BORDER_SELECT_BOTTOM = 6;
    private static final int BORDER_SELECT_LEFT_BOTTOM = 7;
    private static final int BORDER_SELECT_MIDDLE = 8;

    private static final int BORDER_SELECT_ANGLE = 9;
    /**
     * Smallest extent, in world units, that a corner drag may leave along each of the rectangle's
     * own axes.
     */
    private static final float MIN_WIDTH = 40;
    private List<ProgramFile> programFiles;
    private CanvasPosition canvasPosition;
    /**
     * World coordinate shown at the view's top-left corner; subtracted after scaling in both
     * drawing and touch conversion.
     */
    private float canvasDx;
    private float canvasDy;

    /**
     * Pixels per world unit, chosen by reLoadScale so the whole canvas fits the view.
     */
    private float canvasScale;
    /**
     * Hit radius for handles in world units, recomputed so it stays a fixed size on screen.
     */
    private float dotRadius = 25;
    ArrayList<Line2D> horLines = new ArrayList<>();
    ArrayList<Line2D> vectLines = new ArrayList<>();
    ArrayList<Point2D> points = new ArrayList<>();
    ArrayList<Vector2D> vectors = new ArrayList<>();
    private long lastClickTime = 0;
    /**
     * Snap lines keyed by truncated world x (horArray) or y (vectArray), mapped to the rectangle
     * that owns each line; rebuilt on every press.
     */
    private SparseArray<PointRect> horArray = new SparseArray<>();
    private SparseArray<PointRect> vectArray = new SparseArray<>();
    /**
     * Corners of every unselected file, used for point snapping.
     */
    private List<Point2D> mPoint2DS = new ArrayList<>();
    /**
     * Snap distance in world units; reLoadScale replaces this default with 40.
     */
    private float magnetThreshold = 6f;
    /**
     * Current axis snap results; a non-null rect means dispatchDraw outlines that rectangle in
     * red.
     */
    private KeyValue horLine = new KeyValue(0);
    private KeyValue vectLine = new KeyValue(0);
    /**
     * Corner of another file the drag has snapped to, or null; while set it overrides the line
     * highlights.
     */
    private Point2D magnetPoint;
    PositionChanged mPositionChanged;

    public KommanderEditFragment(@NonNull Context context) {
        super(context);
        init();
    }

    public KommanderEditFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KommanderEditFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public KommanderEditFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setOnPositionChangedListener(PositionChanged changedListener) {
        mPositionChanged = changedListener;
    }

    private void init() {
        redPaint.setColor(Color.RED);
        redPaint.setStyle(Paint.Style.STROKE);

        redPaint.setStrokeWidth(20);
        bluePaint.setColor(Color.BLUE);
        bluePaint.setStrokeWidth(20);
    }

    private int windowWidth;
    private int windowHeight;

    /**
     * Picks the smaller of the two axis ratios so the canvas fits both dimensions, e.g. a 1000x500
     * view over a 4000x1000 canvas gives min(0.25, 0.5) = 0.25. dotRadius is 20 dp converted to
     * world units: with density 2 and scale 0.25 it is 160 world units, i.e. 40 screen pixels.
     */
    private void reLoadScale() {
        float scaleX = windowWidth / canvasPosition.getW();
        float scaleY = windowHeight / canvasPosition.getH();
        canvasScale = Math.min(scaleX, scaleY);
        //getResources().getDisplayMetrics().density  相当于一个dp的像素
        dotRadius = 20 * getResources().getDisplayMetrics().density / canvasScale;
        magnetThreshold = 40;
    }

    /**
     * Files are stored before the canvas position so the single invalidate sees both.
     */
    public void setProjectInfo(ProjectInfo projectInfo) {
        update(projectInfo.getProgramFiles());
        update(projectInfo.getCanvasPosition());
        invalidate();
    }

    /**
     * A null position is ignored and keeps the previous scale and offset.
     */
    public void update(CanvasPosition canvasPosition) {
        if (canvasPosition == null) {
            return;
        }
        this.canvasPosition = canvasPosition;
        canvasDx = this.canvasPosition.getX();
        canvasDy = this.canvasPosition.getY();
        reLoadScale();

        invalidate();
    }

    /**
     * The list is kept by reference, so later edits to its PointRects show up on the next draw.
     */
    public void update(List<ProgramFile> programFiles) {
        if (programFiles == null) {
            return;
        }
        this.programFiles = programFiles;
        invalidate();
    }

    /**
     * The scale depends on both view size and canvas size, so it is recomputed here only once a
     * canvas position is known; update(CanvasPosition) covers the opposite order.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        windowWidth = w;
        windowHeight = h;
        if (canvasPosition != null) {
            reLoadScale();
        }
    }

    /**
     * Children are drawn first so the selection overlay sits on top of them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (programFiles == null || canvasPosition == null) {

            return;
        }

        List<ProgramFile> programFiles = this.programFiles;

        // Scaling about the origin and then translating maps a world point p to (p - canvasDx) *
        // canvasScale, the same transform as toLocalX and toLocalY, so the rest of this method
        // draws directly in world coordinates.
        canvas.scale(canvasScale, canvasScale, 0, 0);
        canvas.translate(-canvasDx, -canvasDy);

        if (currentProgramFile != null) {
            drawRect(canvas, bluePaint, currentProgramFile.getPosition());
        }
        // A snapped corner and the line highlights are exclusive: parseMagnetPoint resets both
        // lines whenever it sets magnetPoint.
        if (magnetPoint == null) {
            if (vectLine.needDraw()) {
                drawRect(canvas, redPaint, vectLine.rect);

            }
            if (horLine.needDraw()) {
                drawRect(canvas, redPaint, horLine.rect);

            }
        } else {
            //画点
            canvas.drawCircle(magnetPoint.x, magnetPoint.y, dotRadius / 3, redPaint);
        }
    }

    /**
     * Draws the four edges through the corner fields, so rotated rectangles are drawn correctly.
     * Red outlines are snap targets and get no handles; the bluePaint outline also gets corner
     * icons and the rotation handle.
     */
    private void drawRect(Canvas canvas, Paint paint, PointRect rectF) {
        canvas.drawLine(rectF.lt_x, rectF.lt_y, rectF.rt_x, rectF.rt_y, paint);
        canvas.drawLine(rectF.lt_x, rectF.lt_y, rectF.lb_x, rectF.lb_y, paint);
        canvas.drawLine(rectF.rb_x, rectF.rb_y, rectF.rt_x, rectF.rt_y, paint);
        canvas.drawLine(rectF.lb_x, rectF.lb_y, rectF.rb_x, rectF.rb_y, paint);
        if (paint == redPaint) {
            return;
        }
        drawDot(canvas, rectF.lt_x, rectF.lt_y, R.drawable.ic_faq);

        drawDot(canvas, rectF.rt_x, rectF.rt_y);
        drawDot(canvas, rectF.lb_x, rectF.lb_y);

        drawDot(canvas, rectF.rb_x, rectF.rb_y, R.drawable.home_icon_offline);

        Vector2D rotateVector = rectF.getRotateVector();

        // 120 / canvasScale world units is 120 screen pixels at any zoom; motionEventSelect uses
        // the same length so the drawn handle and its hit point coincide.
        rotateVector = rotateVector.multiply(120 / canvasScale);
        float centerX = (rectF.lt_x + rectF.rb_x) / 2;
        float centerY = (rectF.lt_y + rectF.rb_y) / 2;
        canvas.drawLine(centerX, centerY, centerX + rotateVector.x, centerY + rotateVector.y, paint);
        drawDot(canvas, centerX, centerY);
        drawDot(canvas, centerX + rotateVector.x, centerY + rotateVector.y);
    }

    /**
     * Dividing the intrinsic size by the scale cancels the canvas scale, keeping the icon a
     * constant size on screen and centred on (x, y).
     */
    private void drawDot(Canvas canvas, float x, float y) {
        Drawable background = getResources().getDrawable(R.drawable.home_icon_sucaiselect);
        float w = background.getIntrinsicWidth() / canvasScale;
        float h = background.getIntrinsicHeight() / canvasScale;


        float halfW = w / 2;
        float halfH = h / 2;


        background.setBounds((int) (x - halfW), (int) (y - halfH), (int) (x + halfW), (int) (y + halfH));
        background.draw(canvas);

    }

    /**
     * Same as drawDot but with the drawable chosen by the caller, used to mark the lt and rb
     * corners differently.
     */
    private void drawDot(Canvas canvas, float x, float y, int res) {
        Drawable background = getResources().getDrawable(res);
        float w = background.getIntrinsicWidth() / canvasScale;
        float h = background.getIntrinsicHeight() / canvasScale;


        float halfW = w / 2;
        float halfH = h / 2;


        background.setBounds((int) (x - halfW), (int) (y - halfH), (int) (x + halfW), (int) (y + halfH));
        background.draw(canvas);

    }


    /**
     * tx and ty hold the press position in view pixels; tapX and tapY hold it in world units and
     * are the origin for every drag delta.
     */
    float tx;
    float ty;
    float tapX;
    float tapY;
    private ProgramFile currentProgramFile;
    View selectView;

    /**
     * Returns true for every event once files are present so the whole gesture stays with this
     * view; each event ends with a redraw.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (programFiles == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tx = event.getX();
                ty = event.getY();
                tapX = toWorldX(tx);
                tapY = toWorldY(ty);
                // The selected file is tested first so its handles win over any file stacked above
                // it.
                if (currentProgramFile != null) {
                    currentSelect = motionEventSelect(tapX, tapY, currentProgramFile.getPosition());
                }
                if (currentSelect == BORDER_SELECT_NONE) {
                    // Files are tested from the end of the list backwards, so the last one
                    // containing the point wins.
                    for (int i = programFiles.size() - 1; i >= 0; i--) {
                        ProgramFile p = programFiles.get(i);
                        PointRect position = p.getPosition();
                        currentSelect = motionEventSelect(tapX, tapY, position);
                        if (currentSelect != BORDER_SELECT_NONE) {
                            currentProgramFile = programFiles.get(i);
                            break;
                        }
                    }
                }

                if (currentSelect == BORDER_SELECT_NONE) {
                    currentProgramFile = null;
                    invalidate();
                    break;
                } else {
                    lastClickTime = System.currentTimeMillis();
                    // Snapshot of the rectangle at press time; drags apply the total delta to this
                    // copy, so repeated MOVE events never accumulate rounding or snapping.
                    mPointRect = new PointRect(currentProgramFile.getPosition());
                    initSparseArray();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                TLog.e("UP");
                //如果按下小于500ms且未移动，点中，执行下面
                if (currentSelect == BORDER_SELECT_MIDDLE && (System.currentTimeMillis() - lastClickTime) < 500
                        && currentProgramFile.getPosition().lt_x == mPointRect.lt_x && currentProgramFile.getPosition().lt_y == mPointRect.lt_y) {
                    for (int i = programFiles.size() - 1; i >= 0; i--) {
                        ProgramFile p = programFiles.get(i);
                        PointRect rectF = p.getPosition();
                        currentSelect = motionEventSelect(tapX, tapY, rectF);
                        if (rectF.contains(tapX, tapY)) {
                            currentProgramFile = programFiles.get(i);
                            break;
                        }
                    }
                } else {
                    if (currentProgramFile != null && mPositionChanged != null) {
                        mPositionChanged.onChange(currentProgramFile);
                    }
                }
                // Clearing the selection mode and snap markers ends the gesture and removes the
                // red highlights on the following redraw.
                currentSelect = BORDER_SELECT_NONE;

                vectLine.reset();
                horLine.reset();
                magnetPoint = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentProgramFile != null) {
                    // Moves in the first 200 ms after the press are ignored, so small jitter
                    // during a tap does not shift the rectangle.
                    if (System.currentTimeMillis() - lastClickTime < 200) {
                        break;
                    }
                    float x = toWorldX(event.getX());
                    float y = toWorldY(event.getY());
                    // Drag targets are clamped to non-negative world coordinates.
                    if (x < 0) {
                        x = 0;
                    }
                    if (y < 0) {
                        y = 0;
                    }
                    float dx = x - tapX;
                    float dy = y - tapY;
                    switch (currentSelect) {
                        case BORDER_SELECT_LEFT_TOP:
                            moveLtTo(currentProgramFile.getPosition(), mPointRect.lt_x + dx, mPointRect.lt_y + dy);
                            break;
                        case BORDER_SELECT_RIGHT_TOP:
                            moveRtTo(currentProgramFile.getPosition(), mPointRect.rt_x + dx, mPointRect.rt_y + dy);

                            break;
                        case BORDER_SELECT_LEFT_BOTTOM:
                            moveLbTo(currentProgramFile.getPosition(), mPointRect.lb_x + dx, mPointRect.lb_y + dy);

                            break;
                        case BORDER_SELECT_RIGHT_BOTTOM:
                            moveRbTo(currentProgramFile.getPosition(), mPointRect.rb_x + dx, mPointRect.rb_y + dy);
                            break;
                        case BORDER_SELECT_MIDDLE:
                            offset(currentProgramFile.getPosition(), mPointRect, dx, dy);
                            break;
                        case BORDER_SELECT_ANGLE:
                            // Rotation uses the absolute touch point rather than the delta, since
                            // only its direction from the centre matters.
                            moveAngTo(currentProgramFile.getPosition(), x, y);
                            break;
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Finds the nearest of the four corners and the rotation handle; that handle wins only when
     * closer than dotRadius, otherwise the body counts if it contains the point. Example: with
     * dotRadius 25, a tap 10 units from rt returns BORDER_SELECT_RIGHT_TOP even when it is inside
     * the rectangle; a tap 30 units from every handle but inside returns BORDER_SELECT_MIDDLE.
     */
    private int motionEventSelect(float tapX, float tapY, PointRect rectF) {
        Vector2D rotateVector = rectF.getRotateVector();

        rotateVector = rotateVector.multiply(120 / canvasScale);
        float centerX = (rectF.lt_x + rectF.rb_x) / 2;
        float centerY = (rectF.lt_y + rectF.rb_y) / 2;
        float[][] d = {
                {rectF.lt_x, rectF.lt_y},
                {rectF.rt_x, rectF.rt_y},
                {rectF.lb_x, rectF.lb_y},
                {rectF.rb_x, rectF.rb_y},
                {centerX + rotateVector.x, centerY + rotateVector.y}
        };
        int[] select = {BORDER_SELECT_LEFT_TOP, BORDER_SELECT_RIGHT_TOP, BORDER_SELECT_LEFT_BOTTOM, BORDER_SELECT_RIGHT_BOTTOM, BORDER_SELECT_ANGLE};
        int res = BORDER_SELECT_NONE;
        float minDistance = Float.MAX_VALUE;
        for (int i = 0; i < d.length; i++) {
            float v = Point2D.distance(tapX, tapY, d[i][0], d[i][1]);
            if (v < minDistance) {
                res = select[i];
                minDistance = v;
            }

        }
        if (minDistance < dotRadius) {

            return res;
        }
        if (rectF.contains(tapX, tapY)) {
            return BORDER_SELECT_MIDDLE;
        }
        return BORDER_SELECT_NONE;
    }

    /**
     * Called on release after a drag or resize, with the file whose PointRect has been changed in
     * place.
     */
    public interface PositionChanged {
        void onChange(ProgramFile programFile);
    }

    /**
     * Translates rect by (dx, dy) into desRect, letting the first corner that snaps correct the
     * delta. While no line snap has been found, i stays 0 and each corner is tried with full
     * point-and-line snapping; after a line snap, i becomes 1 and later corners try only point
     * snapping. A point snap replaces the delta and stops the loop, so the whole rectangle shifts
     * to make that corner meet the target.
     */
    public void offset(PointRect desRect, PointRect rect, float dx, float dy) {
        Point2D lt = new Point2D(rect.lt_x, rect.lt_y);
        Point2D lb = new Point2D(rect.lb_x, rect.lb_y);
        Point2D rt = new Point2D(rect.rt_x, rect.rt_y);
        Point2D rb = new Point2D(rect.rb_x, rect.rb_y);

        int i = 0;
        for (Point2D point2D : new Point2D[]{lt, lb, rt, rb}) {
            Point2D p;
            if (i == 0) {
                p = parseMagnet(point2D.x + dx, point2D.y + dy);
            } else {
                p = parseMagnetPoint(point2D.x + dx, point2D.y + dy);
            }

            if (magnetPoint != null || (i == 0 && (horLine.needDraw() || vectLine.needDraw()))) {
                // The correction is the snapped position minus the unsnapped corner; with line
                // snapping, an axis that did not snap still moves by the int truncation done in
                // parseMagnet.
                dx = p.x - point2D.x;
                dy = p.y - point2D.y;
                if (magnetPoint != null) {
                    break;
                }
                i = 1;
            }
        }
        desRect.lt_x = rect.lt_x + dx;
        desRect.lt_y = rect.lt_y + dy;
        desRect.lb_x = rect.lb_x + dx;
        desRect.lb_y = rect.lb_y + dy;
        desRect.rt_x = rect.rt_x + dx;
        desRect.rt_y = rect.rt_y + dy;
        desRect.rb_x = rect.rb_x + dx;
        desRect.rb_y = rect.rb_y + dy;
    }

    /**
     * Moves the lt corner to the snapped target while rb stays fixed and the rectangle keeps its
     * orientation. The diagonal lt to rb is split into its components along the rectangle's own
     * axes, each is held to at least MIN_WIDTH, and lt, rt and lb are rebuilt from rb. If the axes
     * are (1,0) and (0,1) and rb is (100,50), dragging lt to (80,30) gives components 20 and 20,
     * both raised to 40, so lt ends at (60,10).
     */
    public void moveLtTo(PointRect rect, float destX, float destY) {
        Vector2D xVector = rect.xAxis();
        Vector2D yVector = rect.yAxis();
        Point2D lt_mg = parseMagnet(destX, destY);
        rect.lt_x = lt_mg.x;
        rect.lt_y = lt_mg.y;

        Vector2D start2End = new Vector2D(rect.lt_x, rect.lt_y, rect.rb_x, rect.rb_y);
        float xParallel = start2End.dotProduct(xVector);
        float yParallel = start2End.dotProduct(yVector);

        // When an extent is forced up to MIN_WIDTH the corner no longer sits on the snapped line
        // or point, so those highlights are cleared.
        if (MathHelper.isZero(xParallel, MIN_WIDTH)) {
            xParallel = xParallel > 0 ? MIN_WIDTH : -MIN_WIDTH;
            horLine.reset();
            magnetPoint = null;
        }
        if (MathHelper.isZero(yParallel, MIN_WIDTH)) {
            yParallel = yParallel > 0 ? MIN_WIDTH : -MIN_WIDTH;
            vectLine.reset();
            magnetPoint = null;
        }

        Vector2D xVector2 = xVector.multiply(xParallel);
        Vector2D yVector2 = yVector.multiply(yParallel);
        Vector2D s2e = xVector2.add(yVector2);
        rect.lt_x = rect.rb_x - s2e.x;
        rect.lt_y = rect.rb_y - s2e.y;

        rect.rt_x = rect.lt_x + xVector2.x;
        rect.rt_y = rect.lt_y + xVector2.y;

        rect.lb_x = rect.lt_x + yVector2.x;
        rect.lb_y = rect.lt_y + yVector2.y;

    }

    /**
     * Mirror of moveLtTo for the lb corner: rt stays fixed, and lt and rb are rebuilt from the new
     * lb along the rectangle's axes.
     */
    public void moveLbTo(PointRect rect, float destX, float destY) {
        Vector2D xVector = rect.xAxis();
        Vector2D yVector = rect.yAxis();
        Point2D lb_mg = parseMagnet(destX, destY);
        rect.lb_x = lb_mg.x;
        rect.lb_y = lb_mg.y;

        Vector2D start2End = new Vector2D(rect.lb_x, rect.lb_y, rect.rt_x, rect.rt_y);
        float xParallel = start2End.dotProduct(xVector);
        float yParallel = start2End.dotProduct(yVector);

        if (MathHelper.isZero(xParallel, MIN_WIDTH)) {
            xParallel = xParallel > 0 ? MIN_WIDTH : -MIN_WIDTH;
            horLine.reset();
            magnetPoint = null;
        }
        if (MathHelper.isZero(yParallel, MIN_WIDTH)) {
            yParallel = yParallel > 0 ? MIN_WIDTH : -MIN_WIDTH;
            vectLine.reset();
            magnetPoint = null;
        }

        Vector2D xVector2 = xVector.multiply(xParallel);
        Vector2D yVector2 = yVector.multiply(yParallel);
        Vector2D s2e = xVector2.add(yVector2);
        rect.lb_x = rect.rt_x - s2e.x;
        rect.lb_y = rect.rt_y - s2e.y;

        rect.lt_x = rect.lb_x + yVector2.x;
        rect.lt_y = rect.lb_y + yVector2.y;

        rect.rb_x = rect.lb_x + xVector2.x;
        rect.rb_y = rect.lb_y + xVector2.y;

    }

    /**
     * Mirror of moveLtTo for the rt corner: lb stays fixed, and lt and rb are rebuilt from the new
     * rt.
     */
    public void moveRtTo(PointRect rect, float destX, float destY) {
        Vector2D xVector = rect.xAxis();
        Vector2D yVector = rect.yAxis();
        Point2D rt_mg = parseMagnet(destX, destY);
        rect.rt_x = rt_mg.x;
        rect.rt_y = rt_mg.y;

        Vector2D start2End = new Vector2D(rect.rt_x, rect.rt_y, rect.lb_x, rect.lb_y);
        float xParallel = start2End.dotProduct(xVector);
        float yParallel = start2End.dotProduct(yVector);

        if (MathHelper.isZero(xParallel, MIN_WIDTH)) {
            xParallel = xParallel > 0 ? MIN_WIDTH : -MIN_WIDTH;
            horLine.reset();
            magnetPoint = null;
        }
        if (MathHelper.isZero(yParallel, MIN_WIDTH)) {
            yParallel = yParallel > 0 ? MIN_WIDTH : -MIN_WIDTH;
            vectLine.reset();
            magnetPoint = null;
        }

        Vector2D xVector2 = xVector.multiply(xParallel);
        Vector2D yVector2 = yVector.multiply(yParallel);
        Vector2D s2e = xVector2.add(yVector2);
        rect.rt_x = rect.lb_x - s2e.x;
        rect.rt_y = rect.lb_y - s2e.y;

        rect.lt_x = rect.rt_x + xVector2.x;
        rect.lt_y = rect.rt_y + xVector2.y;

        rect.rb_x = rect.rt_x + yVector2.x;
        rect.rb_y = rect.rt_y + yVector2.y;

    }

    /**
     * Mirror of moveLtTo for the rb corner: lt stays fixed, and lb and rt are rebuilt from the new
     * rb.
     */
    public void moveRbTo(PointRect rect, float destX, float destY) {
        Vector2D xVector = rect.xAxis();
        Vector2D yVector = rect.yAxis();
        Point2D rb_mg = parseMagnet(destX, destY);
        rect.rb_x = rb_mg.x;
        rect.rb_y = rb_mg.y;

        Vector2D start2End = new Vector2D(rect.rb_x, rect.rb_y, rect.lt_x, rect.lt_y);
        float xParallel = start2End.dotProduct(xVector);
        float yParallel = start2End.dotProduct(yVector);

        if (MathHelper.isZero(xParallel, MIN_WIDTH)) {
            xParallel = xParallel > 0 ? MIN_WIDTH : -MIN_WIDTH;
            horLine.reset();
            magnetPoint = null;
        }
        if (MathHelper.isZero(yParallel, MIN_WIDTH)) {
            yParallel = yParallel > 0 ? MIN_WIDTH : -MIN_WIDTH;
            vectLine.reset();
            magnetPoint = null;
        }

        Vector2D xVector2 = xVector.multiply(xParallel);
        Vector2D yVector2 = yVector.multiply(yParallel);
        Vector2D s2e = xVector2.add(yVector2);
        rect.rb_x = rect.lt_x - s2e.x;
        rect.rb_y = rect.lt_y - s2e.y;

        rect.lb_x = rect.rb_x + xVector2.x;
        rect.lb_y = rect.rb_y + xVector2.y;

        rect.rt_x = rect.rb_x + yVector2.x;
        rect.rt_y = rect.rb_y + yVector2.y;

    }

    /**
     * Rotates the rectangle about its centre so that its direction toward the handle points at the
     * touch, keeping the current width and height. The direction snaps to the nearest of the four
     * world axis directions within PI/60 (3 degrees), otherwise to any entry of vectors that
     * isParallelTo accepts.
     */
    public void moveAngTo(PointRect rectF, float destX, float destY) {
        float centerX = (rectF.lt_x + rectF.rb_x) / 2;
        float centerY = (rectF.lt_y + rectF.rb_y) / 2;
        float w = rectF.getWidth();
        float h = rectF.getHeight();
        Vector2D vector2D = new Vector2D(centerX, centerY, destX, destY);
        vector2D = vector2D.normalize();
        float length = vector2D.length();
        // A zero-length direction leaves the rectangle unchanged.
        if (length == 0) {
            return;
        }
        float angle1 = vector2D.angleTo(Vector2D.yAxis);

        if (MathHelper.equals(angle1, (float) Math.PI, (float) Math.PI / 60)) {
            vector2D = Vector2D.yAxis.multiply(-1);
        } else if (MathHelper.isZero(angle1, (float) (Math.PI / 60))) {
            vector2D = Vector2D.yAxis.multiply(1);
        } else {
            float angle2 = vector2D.angleTo(Vector2D.xAxis);

            if (MathHelper.equals(angle2, (float) Math.PI, (float) Math.PI / 60)) {
                vector2D = Vector2D.xAxis.multiply(-1);
            } else if (MathHelper.isZero(angle2, (float) (Math.PI / 60))) {
                vector2D = Vector2D.xAxis.multiply(1);
            } else {
                for (Vector2D vector2D1 : vectors) {
                    if (vector2D.isParallelTo(vector2D1, canvasScale * 100)) {
                        vector2D = vector2D1.multiply(vector2D.isParallelDirTo(vector2D1, canvasScale * 100) ? 1f : -1f);
                        break;
                    }
                }
            }
        }

        // (-y, x) is the direction turned a quarter turn, giving the rectangle's width axis; the
        // corners are the centre plus or minus half-width along it and half-height along the
        // handle direction.
        Vector2D xVector2D = new Vector2D(-vector2D.y, vector2D.x);
        TLog.e("angle", w, h);
        xVector2D = xVector2D.multiply(w / 2);
        vector2D = vector2D.multiply(h / 2);
        rectF.lt_x = centerX - xVector2D.x + vector2D.x;
        rectF.lt_y = centerY - xVector2D.y + vector2D.y;

        rectF.lb_x = centerX - xVector2D.x - vector2D.x;
        rectF.lb_y = centerY - xVector2D.y - vector2D.y;

        rectF.rt_x = centerX + xVector2D.x + vector2D.x;
        rectF.rt_y = centerY + xVector2D.y + vector2D.y;

        rectF.rb_x = centerX + xVector2D.x - vector2D.x;
        rectF.rb_y = centerY + xVector2D.y - vector2D.y;


    }

    /**
     * Inverse of the transform in dispatchDraw: with scale 0.5 and canvasDx 100, view x 40 becomes
     * world x 180.
     */
    private float toWorldX(float x) {
        return x / canvasScale + canvasDx;
    }

    private float toWorldY(float y) {
        return y / canvasScale + canvasDy;
    }

    /**
     * Maps a world coordinate back to view pixels, undoing toWorldX.
     */
    private float toLocalX(float x) {
        return (x - canvasDx) * canvasScale;
    }

    private float toLocalY(float y) {
        return (y - canvasDy) * canvasScale;
    }


    /***
     * 初始化其他区域的顶点坐标及吸附线
     */
    private void initSparseArray() {
        // Rebuilds all snap targets from the other files' current positions; must run after
        // currentProgramFile is set, since its axes are read below.
        if (currentSelect == BORDER_SELECT_NONE) {
            return;
        }
        vectLine.reset();
        horLine.reset();
        magnetPoint = null;
        horArray.clear();
        vectArray.clear();
        mPoint2DS.clear();
        Vector2D xVector = currentProgramFile.getPosition().xAxis();

        Vector2D yVector = currentProgramFile.getPosition().yAxis();
        // Line snapping is enabled only when the selected rectangle's x axis is reported as
        // parallel in direction to a world axis; corner snapping always applies.
        boolean lineSnap = xVector.isParallelDirTo(Vector2D.xAxis) || xVector.isParallelDirTo(Vector2D.yAxis);

        for (ProgramFile programFile : programFiles) {
            if (programFile == currentProgramFile) {
                continue;
            }
            PointRect pointRect = programFile.getPosition();

            Point2D lt = new Point2D(pointRect.lt_x, pointRect.lt_y);
            Point2D rt = new Point2D(pointRect.rt_x, pointRect.rt_y);
            Point2D lb = new Point2D(pointRect.lb_x, pointRect.lb_y);
            Point2D rb = new Point2D(pointRect.rb_x, pointRect.rb_y);

            mPoint2DS.add(lt);
            mPoint2DS.add(rt);
            mPoint2DS.add(lb);
            mPoint2DS.add(rb);
            if (!lineSnap) {
                continue;
            }

            Vector2D xAxis = pointRect.xAxis();
            if (xAxis.isParallelDirTo(xVector) || xAxis.isParallelDirTo(yVector)) {
                // Only rectangles whose axes match the selected one contribute lines, keyed by the
                // truncated x and y of the opposite corners lt and rb, which lie on both vertical
                // and both horizontal edges whichever way the rectangle is turned.
                // SparseArray.put replaces an existing key, so of two rectangles sharing an edge
                // coordinate only the later one is kept.
                horArray.put((int) (pointRect.lt_x), pointRect);
                horArray.put((int) (pointRect.rb_x), pointRect);

                vectArray.put((int) (pointRect.lt_y), pointRect);
                vectArray.put((int) (pointRect.rb_y), pointRect);
            }


        }

    }


    /***
     * 查找最近的区间连接值及其所在的PointRect
     * @param value
     * @param array
     * @return 返回值见 KeyValue
     */
    private KeyValue findClosestValue(int value, SparseArray<PointRect> array) {


        // Without a match the result keeps the input as key and a null rect. An exact key hit also
        // returns a null rect, so a coordinate already on a line keeps its value but is not
        // highlighted.
        KeyValue keyValue = new KeyValue(value);
        int size = array.size();

        if (size == 0) {
            return keyValue;
        }
        int index = array.indexOfKey(value);
        int key1, key2;
        if (index >= 0) {
            return keyValue;
        }
        // A negative result from indexOfKey is the bitwise complement of the insertion point, so
        // index becomes the position of the first key greater than value.
        index = ~index;
        if (index == 0) {
            //取index的key和value
            key1 = array.keyAt(index);
            if (Math.abs(key1 - value) < magnetThreshold) {
                keyValue.key = key1;
                keyValue.rect = array.valueAt(index);
                return keyValue;
            }

        } else if (index >= size) {
            //取最后一个的key和value
            index--;
            key1 = array.keyAt(index);
            if (Math.abs(key1 - value) < magnetThreshold) {
                keyValue.key = key1;
                keyValue.rect = array.valueAt(index);
                return keyValue;
            }
        } else {
            //取index -1 和 index的key和value
            key1 = array.keyAt(index - 1);
            key2 = array.keyAt(index);

            // Moves to the upper neighbour when it is strictly closer. Example: keys 100 and 200,
            // value 170, threshold 40: index 1, 70 > 30, so index becomes 2 and key1 is 200; |200
            // - 170| = 30 < 40, so the key is 200 and the rect is valueAt(1), the owner of 200.
            if (value - key1 > key2 - value) {
                index++;
                key1 = key2;
            }
            if (Math.abs(key1 - value) < magnetThreshold) {
                keyValue.key = key1;
                keyValue.rect = array.valueAt(index - 1);
                return keyValue;
            }
        }
        return keyValue;
    }


    /**
     * Replaces the shared vectLine with the search result, so the highlight drawn reflects the
     * latest query.
     */
    private int parseMagnetVect(int value) {
        vectLine = findClosestValue(value, vectArray);
        return vectLine.key;
    }

    private int parseMagnetHor(int value) {
        horLine = findClosestValue(value, horArray);
        return horLine.key;
    }


    /**
     * Corner snapping takes precedence; only when no corner is near are y and x snapped separately
     * to the nearest horizontal and vertical edge lines. Both coordinates are truncated to int
     * even when they do not snap.
     */
    private Point2D parseMagnet(float destX, float destY) {
        Point2D p = parseMagnetPoint(destX, destY);
        if (p != null) {
            return p;
        }
        p = new Point2D(destX, destY);
        p.y = parseMagnetVect((int) destY);  //纵改
        p.x = parseMagnetHor((int) destX);
        return p;
    }

    /**
     * Clears magnetPoint first, so a failed search also removes any earlier point snap. The search
     * starts at twice the threshold but only a distance below the threshold is accepted, and the
     * returned point is the stored corner from mPoint2DS.
     */
    private Point2D parseMagnetPoint(float destX, float destY) {
        magnetPoint = null;
        Point2D p = new Point2D(destX, destY);
        float min = magnetThreshold * 2;
        Point2D minPoint = null;
        for (Point2D point2D : mPoint2DS) {
            float d = point2D.distanceTo(p);
            if (d < min) {
                minPoint = point2D;
                min = d;
            }
        }

        if (min < magnetThreshold) {
            vectLine.reset();
            horLine.reset();
            magnetPoint = minPoint;
            return minPoint;
        }
        return null;
    }

    /***
     * key 为吸附后的坐标，rect 为吸附到的区域
     */
    private static class KeyValue {
        int key;  //吸附的坐标
        PointRect rect;

        KeyValue(int key) {
            this.key = key;
        }

        KeyValue(int key, PointRect rect) {
            this.key = key;
            this.rect = rect;
        }

        /**
         * Only the rect is cleared, hiding the highlight; key keeps its last value.
         */
        void reset() {
            this.rect = null;
        }

        boolean needDraw() {
            return rect != null;
        }
    }

    /**
     * Press-time copy of the selected rectangle, the base for every drag in the current gesture.
     */
    private PointRect mPointRect;

}
