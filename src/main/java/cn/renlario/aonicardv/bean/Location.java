/*
 * Holds one location fix: latitude, longitude, speed, an optional country string, a track time
 * string and an accuracy value. The two-argument constructor keeps the default accuracy of 100 and
 * leaves country and time null. The full constructor sets every field. All fields stay mutable
 * through setters.
 */
package cn.renlario.aonicardv.bean;

public class Location {
    private String country;
    private double latitude;
    private double longitude;
    private double speed;
    private String currentTrackTime;
    /**
     * Default that survives only the two-argument constructor; the full constructor and
     * setAccuracy overwrite it.
     */
    private double accuracy = 100;

    public Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
    /**
     * Accuracy arrives as a float and is widened to double. The time string is stored as given,
     * without parsing.
     */
    public Location(String country, double latitude, double longitude, double speed, String time, float accuracy){
        this.country = country;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.currentTrackTime = time;
        this.accuracy = accuracy;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public String getCountry() {
        return country;
    }
    public String getCurrentTrackTime() {
        return currentTrackTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
    public double getSpeed() {
        return speed;
    }
    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setCountry(String country) {
        this.country = country;
    }
    public void setCurrentTrackTime(String time) {
        this.currentTrackTime = time;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    public void setSpeed(double speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        return "Location{" +
                "country='" + country + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", speed=" + speed +
                ", currentTrackTime=" + currentTrackTime +
                ", accuracy='" + accuracy + '\'' +
                '}';
    }
}
