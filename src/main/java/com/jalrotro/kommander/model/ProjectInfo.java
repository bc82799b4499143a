/*
 * Plain data holder for one project's state: its name, media libraries, program files, canvas
 * position, black-screen and mute flags and a volume level. Each field has a getter and setter,
 * and toString prints them all.
 */
package com.jalrotro.kommander.model;

import java.util.List;

public class ProjectInfo {

    private String projectName;
    private List<MediaLib> mediaLibs;
    private boolean blackScreen;
    private boolean mute;
    /**
     * No range is enforced here; whatever value is set is returned unchanged by getVolume.
     */
    private int volume;
    private CanvasPosition canvasPosition;
    private List<ProgramFile> programFiles;

    public ProjectInfo(){}

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes the caller makes to it show up
     * in this object; getProgramFiles behaves the same way.
     */
    public List<MediaLib> getMediaLibs() {
        return mediaLibs;
    }

    public void setMediaLibs(List<MediaLib> mediaLibs) {
        this.mediaLibs = mediaLibs;
    }

    public boolean isBlackScreen() {
        return blackScreen;
    }

    public void setBlackScreen(boolean blackScreen) {
        this.blackScreen = blackScreen;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public CanvasPosition getCanvasPosition() {
        return canvasPosition;
    }

    public void setCanvasPosition(CanvasPosition canvasPosition) {
        this.canvasPosition = canvasPosition;
    }

    public List<ProgramFile> getProgramFiles() {
        return programFiles;
    }

    public void setProgramFiles(List<ProgramFile> programFiles) {
        this.programFiles = programFiles;
    }

    @Override
    public String toString() {
        // The lists and the canvas position are printed through their own toString, and fields
        // never set print as null.
        return "ProjectInfo{" +
                "projectName='" + projectName + '\'' +
                ", mediaLibs=" + mediaLibs +
                ", blackScreen=" + blackScreen +
                ", mute=" + mute +
                ", volume=" + volume +
                ", canvasPosition=" + canvasPosition +
                ", programFiles=" + programFiles +
                '}';
    }
}
