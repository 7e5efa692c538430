/*
 * Starts a stream launch through PlayerController and keeps flags for its progress. startLaunch
 * stores the host callback, clears the local flags and the shared session-ready flag, installs a
 * stream callback, and then starts the player. The player's callbacks update those flags and
 * shared core data. onConnected arms a first-frame timer unless a frame has already arrived. If
 * the timer fires first, a short-timeout code is reported, and the controller asks the host to
 * re-enter the game through the callback, or else deactivates the player to reconnect. release
 * detaches the stream callback, pauses the session and cancels that timer.
 */
package app.gamestatus;

import android.os.Handler;
import android.os.Message;

import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import e.c.b.d.timeout.TimeoutCallback;
import e.c.b.d.timeout.TimeoutConstants;
import e.c.b.d.timeout.TimeoutManager;
import app.gameflow.GameState;
import app.gameflow.PlaybackManager;
import app.net.NetworkUtil;
import app.stream.api2.StreamBufferConfig;
import app.stream.network.LsNetwork;
import com.draletro.core.cloudconfigcenter.CloudConfigHolder;
import player.control.PlayerController;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

public class LaunchStatusController {

    private static String logTag = "GameStatus_startLS";

    /**
     * Receives the reEnterGame message. It is null after release, which makes tryReEnterGame
     * return false.
     */
    private Handler.Callback callback;

    private boolean renderStarted = false;
    private boolean launched = false;
    private boolean connected = false;
    private boolean sessionReady = false;
    private boolean reconnected = false;

    /**
     * start launch api
     */
    public void startLaunch(Handler.Callback cb) {
      this.callback = cb;
      reconnected = false;
      renderStarted = false;
      launched = false;
      sessionReady = false;
      // The shared session-ready flag is cleared along with the local one, so readers of core data
      // do not see the previous session as ready while the new launch starts.
      DataCenter.getInstance().getCoreData().setSessionReady(false);
      connected = false;

      PlayerController.getInstance().setStreamCallback(new LsNetwork.StreamCallback() {
          @Override
          public void onFirstFrame() {
              // Once true, tryReEnterGame refuses to act, and a later onConnected arms no
              // first-frame timer.
              launched = true;
              if (reconnected) {
                  ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_RELAUNCH_RENDERED);
              }

              // remove retry timer
              TimeoutManager.getInstance().removeTimer(TimeoutConstants.timeoutFirstFrameRetryKey);
          }

          @Override
          public void onLaunched(long remainTime) {
              AppLogger.writeLog(9, logTag, "API-> onLaunchSuccess,time:" + remainTime);
              // remainTime is in seconds and is converted to milliseconds, for example 30 becomes
              // 30000 for the start timeout. A zero or negative value leaves the existing timeout
              // as it is.
              if (remainTime > 0) {
                  TimeoutManager.getInstance().updateTimeout(TimeoutConstants.timeoutStartKey, remainTime
                          * 1000);
              }
          }

          @Override
          public void onFrameRendered() {
              renderStarted = true;
          }

          @Override
          public void onConnectFailed() {
              DataCenter.getInstance().getCoreData().setSessionReady(false);
              // connected is set on failure as well, so it records that a connect outcome arrived,
              // not that the connection succeeded.
              connected = true;
              tryReEnterGame();
          }

          @Override
          public void onConnected() {
              sessionReady = true;
              DataCenter.getInstance().getCoreData().setSessionReady(true);
              connected = true;
              // The buffer duration is the default wait. A nonzero cloud exchange-resource time,
              // in seconds, replaces it, for example 8 gives 8000 ms.
              long timeout = StreamBufferConfig.getBufferDurationMs();
              if (CloudConfigHolder.getInstance().getCloudConfig().getBody().getExchangeResourceTime() != 0) {
                  timeout = CloudConfigHolder.getInstance().getCloudConfig().getBody().getExchangeResourceTime() * 1000;
              }
              AppLogger.writeLog(9, logTag, "time for first frame :" + timeout + " ms");

              // The timer is armed only if the launch has not already been confirmed; onFirstFrame
              // removes it.
              if (!launched) {
                  AppLogger.writeLog(9, logTag, "launch connected, start timer for first frame!");
                  TimeoutManager.getInstance().addTimer(TimeoutConstants.timeoutFirstFrameRetryKey, timeout, new TimeoutCallback() {
                      @Override
                      public void onTimeout(String timeoutKey, long tag) {
                          // first frame timeout
                          ErrorReporter.getInstance().report(StreamStatusCode.CODE_IPUT_FIRST_FRAME_SHORT_TIMEOUT);

                          // Re-entering the game is tried first. Deactivating the player to
                          // reconnect is the fallback when tryReEnterGame declines.
                          if (!tryReEnterGame()) {
                              // try reconnect
                              if (PlayerController.getInstance().setActive(false)) {
                                  AppLogger.writeLog(9, logTag, "not received first frame, try reconnect success");
                                  // Marks the attempt so that the next onFirstFrame reports a
                                  // relaunch.
                                  reconnected = true;
                                  sessionReady = false;
                                  DataCenter.getInstance().getCoreData().setSessionReady(false);
                              } else {
                                  AppLogger.writeLog(9, logTag, "not received first frame, try reconnect fail");
                              }
                          } else {
                              AppLogger.writeLog(9, logTag, "not received first frame, try reEnterGame success");
                          }
                      }
                  });
              }
          }

          @Override
          public void onDisconnected() {
              // Only the shared flag is cleared here; the local sessionReady field keeps its
              // value.
              DataCenter.getInstance().getCoreData().setSessionReady(false);
          }
      });

      PlayerController.getInstance().start();
    }

    /**
     * get launch status
     */
    public boolean getLaunched() {
        return launched;
    }

    /***
     * get connection status
     */
    public boolean getConnected() {
        return connected;
    }

    /**
     * get session ready status
     */
    public boolean getSessionReady() {
        return sessionReady;
    }

    /**
     * get render status
     */
    public boolean getRenderStarted() {
        return renderStarted;
    }

    /**
     * release launch tool
     */
    public void release() {
        // launched, connected and sessionReady are not reset here; startLaunch resets them on the
        // next run.
        this.callback = null;
        renderStarted = false;
        // The stream callback is detached before the session is paused and the retry timer
        // removed, so player events after release do not change this controller's flags or re-arm
        // the timer.
        PlayerController.getInstance().setStreamCallback(null);
        PlayerController.getInstance().pauseSession();
        TimeoutManager.getInstance().removeTimer(TimeoutConstants.timeoutFirstFrameRetryKey);
    }

    /**
     * try re-enter game
     */
    boolean tryReEnterGame() {
        // Re-entry needs every one of these: the playback manager is not already in the
        // reEnterGame state, no first frame has arrived, input is ready, the network is available,
        // and a callback is set. The message carries what 0 and GameState.reEnterGame as its
        // object.
        if (!PlaybackManager.getInstance().hasStatus(GameState.reEnterGame) && !launched) {
            if (DataCenter.getInstance().getInputState().isInputReady() && NetworkUtil.isNetworkAvailable() && callback != null) {
                callback.handleMessage(Message.obtain(null, 0, GameState.reEnterGame));
                return true;
            }
        }

        return false;
    }
}
