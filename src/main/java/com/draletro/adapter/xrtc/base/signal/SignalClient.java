/*
 * Runs the WebRTC signaling exchange over one RtcWebSocketChannel at a time. connect() creates the
 * channel and registers itself as its listener; once the socket opens, onOpen() sends a join
 * message keyed by a uid built from the app id and three session ids. Incoming offers and ICE
 * candidates carrying a matching uid are parsed and handed to the SignalListener, whose replies go
 * back through sendAnswer() and sendIceCandidate(). A close or error from the channel, or
 * disconnect(), drops the channel reference so a later connect() can build a new one.
 */
package com.draletro.adapter.xrtc.base.signal;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

import app.datacenter.DataCenter;
import app.stream.api.StreamConfig;
import com.draletro.adapter.xrtc.base.l.Logger;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

public class SignalClient
        implements RtcWebSocketChannel.WebSocketListener {

    private SignalListener listener;
    /**
     * Non-null from connect() until the next close, error or disconnect(); every send path checks
     * it for null.
     */
    private RtcWebSocketChannel channel;

    public SignalClient(SignalListener listener){
        this.listener = listener;
    }

    /**
     * JSONException from put is rethrown unchecked, so the message builders below need no try
     * blocks.
     */
    private static void putJson(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch(JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    private String buildUid(){
        // Example: app id A with session ids 1, 2 and 3 gives A_1_2_3. Rebuilt from DataCenter on
        // every call, so it reflects the session ids current at that moment.
        String uid = DataCenter.getInstance().getAppData().appId
                + "_" + DataCenter.getInstance().getCoreData().getAudioSessionId()
                + "_" + DataCenter.getInstance().getCoreData().getVideoSessionId()
                + "_" + DataCenter.getInstance().getCoreData().getControlSessionId();
        return uid;
    }


    @Override
    public void onOpen() {
        Logger.warn("VRTCSignalClient", "RTCWebSocket connected");
        ErrorReporter.getInstance().report(StreamStatusCode.CODE_RTC_WSS_CONNECT_SUCCESS, "RTC wss onConnected..");

        JSONObject json = new JSONObject();
        putJson(json, "uid", buildUid());
        // join carries an empty object serialized as the string {}, not as a nested object.
        putJson(json, "join", new JSONObject().toString());

        putJson(json, "aSessionId", DataCenter.getInstance().getCoreData().getAudioSessionId());
        putJson(json, "vSessionId", DataCenter.getInstance().getCoreData().getVideoSessionId());
        putJson(json, "cSessionId", DataCenter.getInstance().getCoreData().getControlSessionId());
        putJson(json, "token", "");
        putJson(json, "disableEncryption", StreamConfig.isEnabled());
        Logger.debug("VRTCSignalClient", "join： " + json.toString());
        if (channel != null) {
            channel.send(json.toString());
        }
    }

    @Override
    public void onMessage(String message) {
        Logger.warn("VRTCSignalClient", ("VRTCSignalClient onMessage: " + message));
        // channel is null after close, error or disconnect(), and messages arriving then are
        // ignored.
        if (null == channel)
        {
            Logger.warn("VRTCSignalClient", "VRTCSignalClient onMessage, RTC WSS may be disconnected. this is invalid");
            return;
        }

        try {
            JSONObject json = new JSONObject(message);
            String msgUid = json.optString("uid");
            // Messages for another uid are skipped; the comparison ignores case, and a missing uid
            // reads as an empty string, which never matches because the built uid always contains
            // underscores.
            if (!buildUid().equalsIgnoreCase(msgUid)){
                return;
            }
            // Only one of offer, candidate or event is handled per message, checked in that order.
            if (json.has("offer")) {
                JSONObject offerJson = json.optJSONObject("offer");
                String peer = json.optString("peer");
                String type = offerJson.optString("type");
                // getString throws if sdp is missing; the catch below logs it and no offer is
                // forwarded, while the other fields fall back to empty strings.
                String sdp = offerJson.getString("sdp");
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_RTC_WSS_SDP_EXCHANGE, "PeerConnection receive offer SDP");
                listener.onOffer(peer, sdp, type);
            } else if (json.has("candidate")) {
                JSONObject candidateJson = json.optJSONObject("candidate");
                String peer = json.optString("peer");
                String sdpMid = candidateJson.optString("sdpMid");
                String candidate = candidateJson.optString("candidate");
                // A missing sdpMLineIndex becomes 0.
                int sdpMLineIndex = candidateJson.optInt("sdpMLineIndex");
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_RTC_WSS_SDP_EXCHANGE, "PeerConnection receive IceCandidate");
                listener.onIceCandidate(peer, sdpMid, sdpMLineIndex, candidate);
            } else if (json.has("event")) {
                Logger.debug("VRTCSignalClient", "onMessage Event： " + json.toString());
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps the local candidate under candidate together with the uid, the remote peer and an
     * empty token, the same envelope onMessage parses for incoming candidates.
     */
    public void sendIceCandidate(String peer, String sdpMid, int sdpMLineIndex, String sdp){
        JSONObject modeJson = new JSONObject();
        putJson(modeJson, "sdpMLineIndex", sdpMLineIndex);
        putJson(modeJson, "sdpMid", sdpMid);
        putJson(modeJson, "candidate", sdp);
        JSONObject json = new JSONObject();
        putJson(json, "candidate", modeJson);
        putJson(json, "uid", buildUid());
        putJson(json, "peer", peer);
        putJson(json, "token", "");
        String message = json.toString();
        Logger.debug("VRTCSignalClient", "sendLocalIceCandidate: " + message);
        if (channel != null) {
            channel.send(message);
        }
    }

    /**
     * Sends the local SDP for peer in the same envelope as sendIceCandidate, with sdp and type
     * nested under answer.
     */
    public void sendAnswer(String peer, String sdp, String type){
        JSONObject json = new JSONObject();
        JSONObject modeJson = new JSONObject();
        putJson(modeJson, "sdp", sdp);
        putJson(modeJson, "type", type);
        putJson(json, "answer", modeJson);
        putJson(json, "uid", buildUid());
        putJson(json, "peer", peer);
        putJson(json, "token", "");
        String answer = json.toString();
        Logger.debug("VRTCSignalClient",  "sendAnswerSdp: " + answer);
        if (channel != null) {
            channel.send(answer);
        }
    }

    public void connect(URI url) {
        Logger.warn("VRTCSignalClient", ("webrtc wss start connect, url->" + url));
        ErrorReporter.getInstance().report(StreamStatusCode.CODE_RTC_WSS_CONNECT_START, "URL-> " + url);

        // Checked after the start report, so a null url still produces CONNECT_START before the
        // listener's error.
        if (null == url) {
            listener.onError("url is null");
            return;
        }

        // A call while a channel already exists is ignored, even if that channel is still
        // connecting.
        if (channel == null) {
            channel = new RtcWebSocketChannel(url);
            channel.setListener(this);
            channel.connect();
        }
    }

    @Override
    public void onClose() {
        Logger.warn("VRTCSignalClient", "onClose..");
        // The listener is notified first, then the reference is cleared so connect() can open a
        // fresh channel.
        listener.onClosed();
        channel = null;
    }

    @Override
    public void onError(String msg) {
        ErrorReporter.getInstance().report(StreamStatusCode.CODE_RTC_WSS_CONNECT_FAIL, "RTC wss connect fail, errorMsg: " + msg);
        // The listener receives an empty reason; the error text goes only to ErrorReporter.
        listener.onError("");
        channel = null;
    }

    public void disconnect() {
        Logger.warn("VRTCSignalClient", "disconnectFromRoom");
        if (channel != null) {
            // Detaching first means the close callback this triggers no longer reaches onClose(),
            // so a deliberate disconnect does not fire listener.onClosed().
            channel.setListener(null);
            channel.disconnect();
            channel = null;
        }
    }


}
