package app.stream.api2;

import android.app.Activity;
import android.content.Context;

import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.PlayCallback;
import com.draletro.play.api.PlayConfig;
import com.draletro.play.api.PlayEventListener;
import com.draletro.play.api.PlayHandler;
import com.draletro.play.api.PlayListener;
import com.draletro.play.api.PlayScale;
import com.draletro.play.api.PlayStateListener;
import com.draletro.play.api.RenderOption;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * Contract for driving one stream session; init is expected before start, and release ends the
 * session.
 */
public interface StreamController {

    void init(Context context, String appId, String appToken,
                   String userId, String gsId, String userToken, boolean preview);

    void start();

    void attachView(LightPlayView view, Activity activity);

    void setPlayListener(PlayListener listener);

    void setPlayConfig(PlayConfig config);

    void setPlayCallback(PlayCallback callback);

    void setPlayHandler(PlayHandler handler);

    void setPlayStateListener(PlayStateListener listener);

    void setPlayEventListener(PlayEventListener listener);

    void setPlayScale(PlayScale selector);

    void applyRenderOption(HashSet<JSONObject> stats, RenderOption option);

    void setMuted(boolean muted);

    Object getProperty(String key);

    /**
     * Generic command channel; the meaning of the four extra arguments depends on the command
     * string.
     */
    boolean sendCommand(String command, Object arg1, Object arg2, Object arg3, Object arg4);

    void stopPlayback();

    void setUrl(String url);

    void setLooping(boolean looping);

    boolean isConnected();

    void pause();

    void resume();

    void release();
}
