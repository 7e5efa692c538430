/* Stand-in for the RTC library's video settings of a call: size, frame rate and bitrate range. */
package io.dormetia;

public class VRtcVideoProfile {
    public int width;
    public int height;
    public int frameRate;
    public int minBitrateKbps;
    public int maxBitrateKbps;
    public int startBitrateKbps;
}
