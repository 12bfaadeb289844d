/*
 * Mutable record of one flight and the row type that FlightDao writes: date and duration as longs,
 * and distance, altitude and speed as floats. toString lists all five fields.
 */
package melratro.vison.com.ceshi.mode;

/**
 * 飞行记录：起飞时间、时长（ms）以及最大距离、高度、速度。
 */
public class FlightBean {

    private long date;
    private long duration;
    private float distance;
    private float altitude;
    private float speed;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        // Prints the raw numbers with no units and no date formatting, e.g. duration=65000 rather
        // than a formatted time.
        return "FlightBean{date=" + date + ", duration=" + duration + ", distance=" + distance
                + ", altitude=" + altitude + ", speed=" + speed + "}";
    }
}
