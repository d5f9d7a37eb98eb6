/*
 * Holds one test server's identity, endpoint and coordinates plus selection state (distance,
 * usability, rank), and computes great-circle distances in kilometres. updateDistance and
 * updateDistanceFrom store the distance from a given point, which getDistance then returns.
 */
package com.dranenor.speedtestengine;

public class Server {

    /**
     * id, latitude, longitude and distance start at -1, so an unfilled server sits at -1, -1
     * rather than having no position.
     */
    private long id = -1;
    private String url = null;
    /**
     * Stays null unless set. ServerLatencyChecker uses only HTTP for a server with a null host,
     * and ServerLatencyCallback clears it after an HTTP fallback succeeds.
     */
    private String host = null;
    private double latitude = -1;
    private double longitude = -1;
    private String name = null;
    private String sponsor = null;
    private double distance = -1;
    private boolean usable = false;
    private int rank = 0;
    private final static boolean DEBUG = false;

    public Server() {
    }

    public Server(long id, String url, double latitude, double longitude,
                  String name, String sponsor) {
        this.id = id;
        this.url = url;
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
        this.sponsor = sponsor;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public String getSponsor() {
        return this.sponsor;
    }

    public double getDistance() {
        return distance;
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * The fix is passed as the start point; the formula is symmetric, so swapping the points does
     * not change the result.
     */
    public double distanceTo(GeoFix fix) {
        return greatCircleDistance(fix.latitude, fix.longitude, latitude, longitude);
    }

    public double distanceTo(double latitude, double longitude) {
        return greatCircleDistance(latitude, longitude, this.latitude, this.longitude);
    }

    /**
     * Like the distanceTo methods, this passes each point's latitude then longitude.
     */
    public static double distanceBetween(GeoFix s, GeoFix e) {
        return greatCircleDistance(s.latitude, s.longitude, e.latitude, e.longitude);
    }

    /**
     * Uses the formula, arccos((sin(latA)*sin(latB)) + (cos(latA)*cos(latB) * cos(lonA-lonB)))
     *
     * @return The value in Kilometers
     */
    public static double greatCircleDistance(double startLatitude, double startLongitude,
                                             double stopLatitude, double stopLongitude) {
        // Trace for two equator points one degree of longitude apart: firstHalf is 0 and
        // secondHalf is cos(1°) ≈ 0.99985. acos then gives 1° in radians, toDegrees turns that
        // into 1, times 60 is 60, and the conversion below gives about 111.19 km.
        double firstHalf = Math.sin(toRadians(stopLatitude))
                * Math.sin(toRadians(startLatitude));
        double secondHalf = Math.cos(toRadians(stopLatitude))
                * Math.cos(toRadians(startLatitude));
        secondHalf *= Math.cos(toRadians(stopLongitude - startLongitude));
        double value = firstHalf + secondHalf;

        // acos yields the central angle in radians, from 0 to pi; each degree of arc is then
        // counted as 60 nautical miles.
        double f = Math.acos(value);
        f = toDegrees(f);
        f *= 60.0;

        // Convert from Nautical miles to Kilometers
        f *= 1.853159616;

        return f;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Stores the result so getDistance can return it without recomputing.
     */
    public void updateDistance(double latitude, double longitude) {
        this.distance = distanceTo(latitude, longitude);
    }

    public void updateDistanceFrom(GeoFix fix) {
        this.distance = distanceTo(fix);
    }

    public boolean isUsable() {
        return usable;
    }

    public void setUsable(boolean usable) {
        this.usable = usable;
    }

    /**
     * Degrees to radians and back by the factor pi/180.
     */
    private static double toRadians(double d) {
        return (Math.PI * d) / 180.0;
    }

    private static double toDegrees(double d) {
        return (180.0 * d) / Math.PI;
    }

    /**
     * Returns id, url, host, coordinates, name, sponsor, usability and rank to their initial
     * values so the instance can be filled again.
     */
    public void reset() {
        this.id = -1;
        this.url = null;
        this.host = null;
        this.latitude = -1;
        this.longitude = -1;
        this.name = null;
        this.sponsor = null;
        this.usable = false;
        this.rank = 0;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
