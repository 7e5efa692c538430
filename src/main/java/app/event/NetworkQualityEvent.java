package app.event;

/**
 * A network sample; a negative value means the field was not measured.
 */
public class NetworkQualityEvent {
    public int packetLossRate;
    public int delay;
    public int level;

    /**
     * Arguments are in field order; pass a negative value for any field not measured.
     */
    public NetworkQualityEvent(int packetLossRate, int delay, int level) {
        this.packetLossRate = packetLossRate;
        this.delay = delay;
        this.level = level;
    }
}
