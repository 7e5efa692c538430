/*
 * Holds a stream server reply as public fields: return code and text, a version number, three
 * session ids, wait times in seconds and type flags.
 */
package com.draletro.player.network.http;

public class ResponseEntity {
    public int retCode;
    public String codeDesc;
    public int lsVersion;

    public String aSessionId;
    public String vSessionId;
    public String cSessionId;

    public int startupWaitSeconds;
    //视频流解码
    public int    videoCodecProfile;

    public int supportInputAudio;

    public int waitSecondsAfterRR1;

    public int gameServerType;

    @Override
    public String toString() {
        // Omits videoCodecProfile and supportInputAudio and prints startupWaitSeconds first, so
        // logged output does not follow declaration order.
        return "ResponseEntity{" +
                "startupWaitSeconds=" + startupWaitSeconds +
                ", retCode=" + retCode +
                ", codeDesc='" + codeDesc + '\'' +
                ", lsVersion=" + lsVersion +
                ", aSessionId='" + aSessionId + '\'' +
                ", vSessionId='" + vSessionId + '\'' +
                ", cSessionId='" + cSessionId + '\'' +
                ", waitSecondsAfterRR1=" + waitSecondsAfterRR1 +
                ", gameServerType=" + gameServerType +
                '}';
    }
}
