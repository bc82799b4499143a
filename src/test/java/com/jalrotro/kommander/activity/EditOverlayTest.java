package com.jalrotro.kommander.activity;

import android.view.MotionEvent;

import com.google.gson.JsonObject;
import com.jalrotro.kommander.AppStart;
import com.jalrotro.kommander.model.PointRect;
import com.jalrotro.kommander.model.math.Vector2D;
import com.jalrotro.kommander.widget.KommanderEditFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@Config(qualifiers = "w1280dp-h800dp-land")
public class EditOverlayTest extends MainTestBase {
    private static final String[] CORNERS = {"leftTop.x", "leftTop.y", "rightTop.x", "rightTop.y",
            "leftBottom.x", "leftBottom.y", "rightBottom.x", "rightBottom.y"};
    private KommanderEditFragment edit;
    private float scale;
    private final float canvasX = -200;

    @Test
    public void serverPushesReachTheOverlayAndItsEditsAreSentBack() {
        main = startToMain();
        edit = main.mKommanderEditFragment;
        edit.setEnabled(true);
        // The server moves its canvas, and then sends the files back over a drifted copy.
        server.pushCanvasPosition((int) canvasX, 0, 1920, 1080);
        await(() -> main.mProjectInfo.getCanvasPosition().getX() == canvasX);
        PointRect video = main.mProjectInfo.getProgramFiles().get(0).getPosition();
        PointRect picture = main.mProjectInfo.getProgramFiles().get(1).getPosition();
        video.setX(5000);
        server.pushProgramFile("video-1");
        await(() -> video.getX() == 100);
        picture.setX(5000);
        server.pushProgramFileList();
        await(() -> picture.getX() == 1100);
        scale = Math.min(edit.getWidth() / 1920f, edit.getHeight() / 1080f);

        // Its right-bottom corner dragged near picture-1's left-bottom corner snaps onto it.
        drag(900, 550, 1090, 890, 300);
        assertSent(100, 100, 1100, 100, 100, 900, 1100, 900);
        // The body moves the whole file, also when released within 500 ms of the press.
        drag(300, 300, 200, 300, 50);
        assertSent(0, 100, 1000, 100, 0, 900, 1000, 900);
        // The rotation handle, 120 px above the centre, turned to point right turns the file.
        drag(500, 500 - 120 / scale, 800, 500, 300);
        assertSent(900, 0, 900, 1000, 100, 0, 100, 1000);
    }

    @Test
    public void sizeSettersKeepTheEdgeDirectionsAndOnlyAlignedVectorsAreParallel() {
        PointRect rect = new PointRect();
        rect.rt_x = rect.rb_x = 4;
        rect.lb_y = rect.rb_y = 2;
        rect.setWidth(10);
        rect.setHeight(5);
        assertArrayEquals(new float[]{10, 0, 0, 5, 10, 5},
                new float[]{rect.rt_x, rect.rt_y, rect.lb_x, rect.lb_y, rect.rb_x, rect.rb_y}, 1e-4f);
        assertTrue(new Vector2D(1, 1).isParallelTo(new Vector2D(-2, -2)));
        assertFalse(new Vector2D(1, 1).isParallelTo(new Vector2D(1, -1)));
    }

    /** Drags on the overlay between two canvas points, releases holdMillis after the move, and waits for the edit to be sent. */
    private void drag(float fromX, float fromY, float toX, float toY, long holdMillis) {
        long sent = sentEdits();
        touch(edit, MotionEvent.ACTION_DOWN, (fromX - canvasX) * scale, fromY * scale);
        AppStart.pause(250); // moves in the first 200 ms after a press are ignored
        touch(edit, MotionEvent.ACTION_MOVE, (toX - canvasX) * scale, toY * scale);
        AppStart.pause(holdMillis);
        touch(edit, MotionEvent.ACTION_UP, (toX - canvasX) * scale, toY * scale);
        await(() -> sentEdits() > sent);
    }

    private long sentEdits() {
        return server.getReceived().stream().filter("KommanderMsg_filePositionChanged"::equals).count();
    }

    private void assertSent(float... corners) {
        JsonObject position = server.getState().getAsJsonArray("programFiles").get(0).getAsJsonObject().getAsJsonObject("position");
        float[] actual = new float[CORNERS.length];
        for (int i = 0; i < CORNERS.length; i++) actual[i] = position.get(CORNERS[i]).getAsFloat();
        assertArrayEquals(corners, actual, 1f);
    }
}
