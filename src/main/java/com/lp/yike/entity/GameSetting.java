/*
 * Pairs a GameConfig with a VideoStream; either may be null until set.
 */
package com.lp.yike.entity;

public class GameSetting {
    private GameConfig gameConfig;
    private VideoStream videoStream;


    public GameConfig getGameConfig() {
        return this.gameConfig;
    }

    public VideoStream getVideoStream() {
        return this.videoStream;
    }

    public void setGameConfig(GameConfig paramGameConfig) {
        this.gameConfig = paramGameConfig;
    }

    public void setVideoStream(VideoStream paramVideoStream) {
        this.videoStream = paramVideoStream;
    }

    @Override
    public String toString() {
        // Nests the text of both parts, printing null for an unset one.
        return "GameSetting{gameConfig=" + this.gameConfig + ", videoStream=" + this.videoStream + '}';
    }
}
