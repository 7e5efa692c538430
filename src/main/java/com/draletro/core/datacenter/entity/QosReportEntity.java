/*
 * A plain holder with no logic; every field is filled by its caller and serialized unchanged.
 */
package com.draletro.core.datacenter.entity;

/**
 * The periodic QoS report; Gson turns the public fields into its JSON keys.
 */
public class QosReportEntity {
    public int period;
    /**
     * One stall count per level, 0 to 3, which are the levels a LaggedDetail can carry.
     */
    public int countL0;
    public int countL1;
    public int countL2;
    public int countL3;
    public int laggedTotalTime;
    public int maxLaggedTime;
    public int aveLaggedTime;
    public int lossRate;
    public int rtt;
    public int RTBitrateKbps;
    public int decodeLatency;
    public int RTFps;
    public int bitrateLevel;
    public int streamWidth;
    public int streamHeight;
    public String publicIp;
    public String brand;
    public String model;
    public String netType;
    public String codec;
    public int lsVersion;
}
