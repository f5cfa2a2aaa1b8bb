/*
 * Holds one chosen audio track as plain mutable fields with getters and setters. Nothing here
 * checks or derives a value, so callers must keep the path, trimmed path and trim range consistent
 * with each other.
 */
package com.dordaren.reusable.utils;

/**
 * A music track picked for a video: its file, the trimmed copy and the trim range in ms.
 */
public class BBCAudioFile {
    private String name;
    private String path;
    /**
     * This is kept apart from path so the untrimmed file stays reachable. It is null until a
     * caller sets it.
     */
    private String trimmedPath;
    private int trimStart;
    private int trimEnd;
    private long duration;

    public void setName(String name) { this.name = name; }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    public String getTrimmedPath() { return trimmedPath; }
    public void setTrimmedPath(String trimmedPath) { this.trimmedPath = trimmedPath; }

    public int getTrimStart() { return trimStart; }
    public void setTrimStart(int trimStart) { this.trimStart = trimStart; }

    public int getTrimEnd() { return trimEnd; }
    public void setTrimEnd(int trimEnd) { this.trimEnd = trimEnd; }

    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
}
