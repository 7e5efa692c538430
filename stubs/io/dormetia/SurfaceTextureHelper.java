/* Stand-in for the RTC library's (a WebRTC fork's) capture surface helper (the client captures none). */
package io.dormetia;

public class SurfaceTextureHelper {
}
