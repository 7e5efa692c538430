/*
 * Holds one strategy entry with a numeric id, a label and a speed value.
 */
package com.lp.yike.entity;

public class Strategy {
    private int id;
    private String label;
    private int speed;

    public int getId() {
        return this.id;
    }

    public String getLabel() {
        return this.label;
    }

    public int getSpeed() {
        return this.speed;
    }

    public void setId(int paramInt) {
        this.id = paramInt;
    }

    public void setLabel(String paramString) {
        this.label = paramString;
    }

    public void setSpeed(int paramInt) {
        this.speed = paramInt;
    }

    @Override
    public String toString() {
        // Quotes the label; DownloadConfig.toString calls this for each array element.
        return "Strategy{id=" + this.id + ", label='" + this.label + '\'' + ", speed=" + this.speed + '}';
    }
}
