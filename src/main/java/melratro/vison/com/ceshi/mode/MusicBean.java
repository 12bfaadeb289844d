/*
 * Immutable description of one music track. getDuration formats durationMs for display, while
 * getDurationMs returns the raw value.
 */
package melratro.vison.com.ceshi.mode;

import java.util.Locale;

/**
 * 一首配乐：文件路径、名称和时长。路径为空表示不选音乐。
 */
public class MusicBean {

    private final String path;
    private final String name;
    private final long durationMs;

    public MusicBean(String path, String name, long durationMs) {
        this.path = path;
        this.name = name;
        this.durationMs = durationMs;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    /**
     * "mm:ss", e.g. 65000 ms gives "01:05".
     */
    public String getDuration() {
        // Integer division drops the leftover milliseconds, so 59999 ms shows "00:59". Minutes do
        // not roll into hours, so 3600000 ms shows "60:00".
        long sec = durationMs / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d", sec / 60, sec % 60);
    }

    public long getDurationMs() {
        return durationMs;
    }
}
