/*
 * Mutable holder with a version string, an expire value, min and max ints, a last timestamp, two
 * more strings and a data string, each only stored and returned through getters and setters. No
 * field is checked, derived or defaulted beyond Java's zero and null values.
 */
package com.priravan.sdk.push;

public class CDNItem {

    private String version;
    private int expire;
    private int min;
    /**
     * Not compared with min; any pair of values is accepted.
     */
    private int max;
    private long lastTimestamp;
    private String lastModify;
    private String noneMatch;
    private String data;

    public String getVersion() {
        return version;
    }

    public int getExpire() {
        return expire;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public String getLastModify() {
        return lastModify;
    }

    public String getNoneMatch() {
        return noneMatch;
    }

    public String getData() {
        return data;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public void setLastModify(String lastModify) {
        this.lastModify = lastModify;
    }

    public void setNoneMatch(String noneMatch) {
        this.noneMatch = noneMatch;
    }

    public void setData(String data) {
        this.data = data;
    }
}
