/* Stand-in for the RTC library's (a WebRTC fork's) receiver of captured frames (the client captures none). */
package io.dormetia;

public interface CapturerObserver {
}
