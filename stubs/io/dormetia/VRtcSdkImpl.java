/*
 * Stand-in for VRtcSdkImpl, the RTC library's full WebRTC engine (protocol 1), whose native code can't be had.
 * callOrAnswer answers the host's offer (its media sections received only, under this engine's ICE credentials)
 * and gives the observer the answer and a local candidate; once the host's candidate is added the call connects
 * to backend.StreamHost through StreamCall.
 */
package io.dormetia;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class VRtcSdkImpl extends VRtcEngine {
    private final Map<String, StreamCall> calls = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public VRtcSdkImpl(VRtcObserver observer, VRtcProfile profile) {
        super(observer, profile);
    }

    @Override
    public void callOrAnswer(VideoCapturer videoCapturer, SurfaceTextureHelper surfaceTextureHelper, VRtcCallProfile callProfile) {
        threadChecker.checkIsOnValidThread();
        String handle = callProfile.getHandleId();
        if (!"offer".equals(callProfile.getSdpType()) || callProfile.getSdpDesc() == null) {
            observer.onReportError(handle, -1, "no offer to answer");
            return;
        }
        calls.put(handle, new StreamCall(observer, callProfile));
        String ufrag = Long.toHexString(random.nextLong());
        StringBuilder answer = new StringBuilder();
        for (String line : callProfile.getSdpDesc().split("\r?\n")) {
            if (line.startsWith("o=")) {
                line = "o=- " + Math.abs(random.nextLong()) + " 2 IN IP4 127.0.0.1";
            } else if (line.startsWith("a=ice-ufrag:")) {
                line = "a=ice-ufrag:" + ufrag;
            } else if (line.startsWith("a=ice-pwd:")) {
                line = "a=ice-pwd:" + ufrag + Long.toHexString(random.nextLong());
            } else if (line.equals("a=sendonly") || line.equals("a=sendrecv")) {
                line = "a=recvonly";
            }
            answer.append(line).append("\r\n");
        }
        observer.onLocalDescription(handle, "answer", answer.toString());
        // The local candidate is a fixed loopback host candidate on port 9, not one gathered from
        // the network.
        observer.onIceCandidate(handle, "0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host");
    }

    @Override
    public void addIceCandidate(String handle_id, String sdpMid, int sdpMLineIndex, String candidate) {
        threadChecker.checkIsOnValidThread();
        StreamCall call = calls.get(handle_id);
        // The call connects on the first added candidate that names a type, with none of the ICE
        // connectivity checks a real WebRTC engine runs first.
        if (call != null && !call.isConnected() && candidate.contains(" typ ")) {
            call.connect();
        }
    }

    @Override
    public void deliverData(String handle_id, String label, ByteBuffer buffer) {
        threadChecker.checkIsOnValidThread();
        StreamCall call = calls.get(handle_id);
        if (call != null) {
            call.deliver(buffer.array());
        }
    }

    @Override
    public void hangup(String handle_id) {
        threadChecker.checkIsOnValidThread();
        StreamCall call = calls.remove(handle_id);
        if (call != null) {
            call.hangup();
        }
    }

    @Override
    public void destroy() {
        for (StreamCall call : calls.values()) {
            call.hangup();
        }
        calls.clear();
        super.destroy();
    }
}
