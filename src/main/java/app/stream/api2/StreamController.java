/*
 * Contract for a streaming player controller. init2 takes app, user and server identifiers with
 * tokens and a preview flag, and prepare2 and attachView bind the controller to a LightPlayView
 * inside an Activity. The setters register listeners and options, and the remaining methods drive
 * playback and lifecycle. StreamFacade.getController returns SdkManager's instance as this type.
 */
package app.stream.api2;

import android.app.Activity;
import android.content.Context;

import com.draletro.play.api.DataListener;
import com.draletro.play.api.ErrorListener;
import com.draletro.play.api.EventListener;
import com.draletro.play.api.FrameRate;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.PlayScale;
import com.draletro.play.api.ReadyListener;
import com.draletro.play.api.RenderOption;
import com.draletro.play.api.StatusListener;

import java.util.HashSet;

import org.json.JSONObject;

public interface StreamController {

    void init2(Context context, String appId, String appToken,
                   String userId, String gsId, String userToken, boolean preview);

    void prepare2();

    void attachView(LightPlayView view, Activity activity);

    void setListener(ErrorListener listener);

    void setConfig(ReadyListener config);

    void setCallback(EventListener callback);

    void setEventHandler(DataListener handler);

    void setStatsListener(StatusListener listener);

    void setFrameRate(FrameRate frameRate);

    void setTrackSelector(PlayScale selector);

    /**
     * Takes a set of JSON stat objects together with a render option.
     */
    void reportStats(HashSet<JSONObject> stats, RenderOption option);

    void setMuted(boolean muted);

    Object getOption(String key);

    /**
     * Generic command channel with four untyped arguments that returns a boolean.
     */
    boolean sendCommand(String command, Object arg1, Object arg2, Object arg3, Object arg4);

    void stopPlayback();

    void setUrl(String url);

    void setLooping(boolean looping);

    boolean isConnected();

    void pause();

    void reset();

    void release();
}
