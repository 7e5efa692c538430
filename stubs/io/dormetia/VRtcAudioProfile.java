/* Stand-in for the RTC library's audio settings of a call (none are set by the client). */
package io.dormetia;

public class VRtcAudioProfile {
}
