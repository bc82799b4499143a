/*
 * Describes one media item by id, name, type code, in-use flag and thumbnail path, and maps some
 * type codes to a list icon and background color. The type constants are single bits, and a static
 * table built once at class load links a code to a MediaRes holding a color and a drawable.
 * loadImage reads that table to style an ImageView and returns false when no entry applies.
 */
package com.jalrotro.kommander.model;

import android.util.SparseArray;
import android.widget.ImageView;

import com.jalrotro.kommander.R;

/**
 * Media包括：图片，视频，音频，屏截，ppt,pdf word,计时器等
 */
public class Media {
    /**
     * Each code except MT_NULL is a distinct power of two, so codes can be combined with bitwise
     * OR and tested with AND, as loadImage does for MT_VIDEOFILE.
     */
    public static final int MT_NULL = 0x00;
    public static final int MT_VIDEOFILE = 0x01;
    public static final int MT_AUDIOFILE = 0x02;
    public static final int MT_PICTUREFILE = 0x04;
    public static final int MT_SCREENSHOT = 0x08; //屏幕截图
    public static final int MT_SUBTITLE = 0x10; //字幕
    public static final int MT_CAPTUREDEV = 0x20; //采集
    public static final int MT_PPT = 0x40; //ppt power point
    public static final int MT_WORD = 0x2000;
    public static final int MT_PDF = 0x4000;
    public static final int MT_EXCEL = 0x8000;
    public static final int MT_HTTP = 0x80;
    public static final int MT_CLOCK = 0x800;
    public static final int MT_SIMULATECLOCK = 0x200000;
    public static final int MT_PROGRAM = 0x100; //节目
    public static final int MT_MONITOR = 0x200;
    public static final int MT_PLAYLIST = 0x400;
    public static final int MT_BROWSER = 0x1000; //网页浏览
    public static final int MT_TABLEFORM = 0x80000;
    public static final int MT_COUNTDOWN = 0x40000;// 倒计时

    public static final int MT_ENTRANCE = 0x10000;
    public static final int MT_PREVPLAN = 0x20000; //上一次计划
    public static final int MT_WEATHER = 0x100000; //天气
    public static final int MT_POSITIVETIME = 0x400000; // 正计时
    public static final int MT_LOTTERY = 0x1000000;
    public static final int MT_EFFECT = 0x2000000;
    public static final int MT_NDI = 0x00800000;

    public static final int MT_ALL = 0x10000000;
    // 按类型对应的背景色与图标
    private static final SparseArray<MediaRes> resMaps = new SparseArray<>();

    static {
        // Only the codes put here get a look, and keys are exact codes, so a combined value such
        // as MT_PPT | MT_WORD finds no entry. The office types share one color and icon, and every
        // entry passes 0 as nameId.
        resMaps.put(MT_AUDIOFILE, new MediaRes(0xFF65B3E9, R.drawable.icon_tools_listmp3, 0));
        resMaps.put(MT_PPT, new MediaRes(0xFFF2635A, R.drawable.icon_tools_listoffice, 0));
        resMaps.put(MT_WORD, new MediaRes(0xFFF2635A, R.drawable.icon_tools_listoffice, 0));
        resMaps.put(MT_PDF, new MediaRes(0xFFF2635A, R.drawable.icon_tools_listoffice, 0));
        resMaps.put(MT_EXCEL, new MediaRes(0xFFF2635A, R.drawable.icon_tools_listoffice, 0));
        resMaps.put(MT_SUBTITLE, new MediaRes(0xFF0AC374, R.drawable.icon_tools_text, 0));

        resMaps.put(MT_CLOCK, new MediaRes(0xFF76BDB1, R.drawable.icon_tools_listnum, 0));
        resMaps.put(MT_SIMULATECLOCK, new MediaRes(0xFF7A7A78, R.drawable.icon_tools_listtime, 0));
        resMaps.put(MT_TABLEFORM, new MediaRes(0xFF7A7AF5, R.drawable.icon_tools_table, 0));
        resMaps.put(MT_POSITIVETIME, new MediaRes(0xFF976464, R.drawable.icon_tools_ftime, 0));
        resMaps.put(MT_COUNTDOWN, new MediaRes(0xFF4A6E6E, R.drawable.icon_tools_listztime, 0));
        resMaps.put(MT_WEATHER, new MediaRes(0xFFA370AB, R.drawable.icon_tools_weather, 0));
    }

    private String id;
    private String name;
    /**
     * Holds an MT_ code; loadImage tests it as a bit set for MT_VIDEOFILE but looks it up as an
     * exact table key.
     */
    private int type;
    private boolean isusing;
    private String thumb;

    public Media() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isIsusing() {
        return isusing;
    }

    public void setIsusing(boolean isusing) {
        this.isusing = isusing;
    }

    /**
     * Sets the icon and background of iv from the table and returns true, or leaves iv untouched
     * and returns false. Example: type 0x40 finds the PPT entry; 0x41 has the video bit set and
     * returns false at once; 0x42 has no video bit but no entry either, so it also returns false.
     */
    public boolean loadImage(ImageView iv) {
        // Any code carrying the video bit is rejected before the lookup, even when other bits are
        // set as well.
        if ((type & MT_VIDEOFILE) > 0) return false;
        MediaRes res = resMaps.get(type);
        if (res == null) return false;
        iv.setImageResource(res.imgSrc);
        iv.setBackgroundColor(res.color);
        return true;
    }

    @Override
    public String toString() {
        return "Media{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                '}';
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * One table entry: a color int passed to setBackgroundColor, a drawable resource id passed to
     * setImageResource, and a nameId that loadImage does not read.
     */
    private static final class MediaRes {
        int color;
        int imgSrc;
        int nameId;

        public MediaRes(int color, int imgSrc, int nameId) {
            this.color = color;
            this.imgSrc = imgSrc;
            this.nameId = nameId;
        }
    }
}
