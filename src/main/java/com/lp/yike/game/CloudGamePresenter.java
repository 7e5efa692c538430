/*
 * Drives one cloud game streaming session for the game screen and turns its callbacks into calls
 * on GameView. startPresenter shows the loading view and builds the session (command, init2,
 * stream settings, callbacks, then setUrl), and the inner handler attaches the play view once the
 * session reports ready. Status and error codes from the session become loading text, hiding of
 * the loading view, error or exit dialogs, or a survey dialog, and the dialog and loading changes
 * made from these callbacks are posted to the main thread. A one-second timer started by
 * initPresenter refreshes the stats text, and finish or exitGame releases the session and sets it
 * to null, after which the lifecycle methods skip the session.
 */
package com.lp.yike.game;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.widget.Toast;

import app.common.util.AppLog;
import app.common.util.MainExecutor;
import app.common.util.NumberUtils;
import app.report.play.PlayReporter;
import app.stream.api2.StreamController;
import app.stream.api2.StreamFacade;
import app.ui.common.setup.GameSetup;

import com.draletro.play.api.DataListener;
import com.draletro.play.api.ErrorListener;
import com.draletro.play.api.EventListener;
import com.draletro.play.api.FrameRate;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.PlayScale;
import com.draletro.play.api.ReadyListener;
import com.draletro.play.api.RenderOption;
import com.draletro.play.api.StatusListener;
import com.lp.yike.entity.Params;
import com.ralmevex.common.dialog.InvestigateDialog;
import com.ralmevex.common.dialog.VrAlertDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudGamePresenter implements GamePresenter {
  private Activity activity;
  private Context appContext;
  private GameView view;
  private LightPlayView playView;
  /**
   * Created in startCloudGame and set back to null by exitGame and finish, which is why the
   * lifecycle methods and updateStats check it before use.
   */
  private StreamController session;
  /**
   * Stats timer from startStatsTimer; cancelled and cleared only in finish.
   */
  private Timer pollTimer;
  /**
   * When true, updateStats shows every stat line regardless of the per-stat flags in playParams.
   */
  private boolean showAllStats = false;
  /**
   * Per-stat visibility flags read by updateStats; while this is null, updateStats does nothing.
   */
  private Params playParams;
  /**
   * Kept so a repeated 2501 status does not open a second survey while one is showing, and so a
   * successful submit can dismiss it.
   */
  InvestigateDialog questionDialog;

  public CloudGamePresenter(Activity activity,GameView view, LightPlayView playView) {
    this.activity = activity;
    this.appContext = activity.getApplicationContext();
    this.view = view;
    this.playView = playView;
    // Hands this presenter to the view; this is how GameActivity gets the presenter it calls from
    // its own lifecycle methods.
    this.view.onResult(this);
  }

  /**
   * One handler object serves as the session's ready, status, error, event and data listener;
   * registerCallbacks passes the same instance to all five setters.
   */
  private class CloudEventHandler implements
    ReadyListener,
    StatusListener,
    ErrorListener,
    EventListener,
    DataListener {

    @Override
    public void onReady() {
      // The play view is attached on this ready signal rather than when the session is created.
      attachPlayView();
    }

    /**
     * Callbacks may come off the main thread, so every UI change is posted. A code can match
     * several blocks: 2008 replaces msg with the queue text and position/total, which the 2004/2008
     * block then posts a second time.
     */
    @Override
    public void onStatus(final int code, final int p1, final int p2, final int p3, String msg) {
      AppLog.print("GamePresenter", "on status back code " + code + " value1 " + p1 + " value2 " + p2 + " msg " + msg);
      if (code == 2008) {
        msg = " 玩家太多，服务器挤爆啦，正在排队" + p1 + "/" + p2;
        postLoadingText(msg);
      }
      if (code == 2004 || code == 2008){
        postLoadingText(msg);
      }
      // 2040 ends loading: the loading view is hidden, a start report is sent, and no later block
      // runs.
      if (code == 2040) {
        postHideLoading();
        new PlayReporter().reportStart();
        return;
      }
      // 2501 opens the survey dialog on the UI thread; a repeat while the dialog is still visible
      // is only logged.
      if (code == 2501) {
        if (CloudGamePresenter.this.activity != null) {
          CloudGamePresenter.this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (questionDialog != null && questionDialog.isShowing()) {
                Log.w("GamePresenter", "弹窗未消失，不做通知处理");
                return;
              }
              showQuestionDialog();
            }
          });
        }
        return;
      }

      if (code == 2006) {//超时闲置告警
        MainExecutor.get().execute(new Runnable() {
          @Override
          public void run() {
            showExitPrompt("超时闲置告警");
          }
        });
        return;
      }

      // 2011 shows the trial-ended text with a plain exit button that does not copy the device ID.
      if (code == 2011) {
        postErrorDialog("此次体验试玩已结束\n\n感谢您的支持，即将推出《末日求生》完整版 敬请期待！", "退出游戏", false);
        return;
      }
      // 2014 and 2015 are only logged and return.
      if (code == 2014) {
        AppLog.print("GamePresenter", " SELECT BUTTON CLICKED TIME OUT");
        return;
      }
      if (code == 2015) {
        Log.d("GamePresenter", "透传数据:" + msg);
        return;
      }
      // These codes hide loading and show the session's own message with an acknowledge button;
      // for example 2034 falls in the 2032 to 2037 range and shows msg. A code matched nowhere in
      // this method is only logged.
      if (code == 2005 || code == 2007 || code == 2009
        || code == 2012 || code == 2013
        || code == 2020 || code == 2022
        || code == 2028 || code == 2029
        || (code >= 2032 && code <= 2037)
        || code == 2060) {
        postHideLoading();
        postErrorDialog(msg, "知道了", false);
      }
    }

    @Override
    public void onError(int cmd, int result, String msg) {
      // Loading is hidden for every error, including codes that then return without a dialog.
      postHideLoading();
      Log.e("GamePresenter", "on error back code " + cmd + " msg " + msg);
      String dialogMsg = msg;
      // Listed codes show the session's message, 1010 swaps in the trial-ended text, and any other
      // code returns with no dialog. Every dialog shown here passes copy as true, so its button
      // also copies the device ID.
      switch (cmd) {
        case 1001:
        case 1002:
        case 1003:
        case 1004:
        case 1005:
        case 1007:
        case 1008:
        case 1009:
        case 1011:
          break;
        case 1010:
          dialogMsg = "此次体验试玩已结束\n\n感谢您的支持，即将推出《末日求生》完整版 敬请期待！";
          break;
        default:
          return;
      }
      postErrorDialog(dialogMsg, "复制报错信息并退出游戏", true);
    }

    @Override
    public void onData(int cmd, int code, String data) {
      try {
        JSONObject obj = new JSONObject(data);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onEvent(int code, int time, boolean valid, String type) {

    }
  }

  /**
   * Reached from the 2006 status through the main executor. Exit releases the session and closes
   * the activity; continue calls prepare2, which needs the session to still be non-null.
   */
  private void showExitPrompt(String text) {
    final VrAlertDialog dialog = new VrAlertDialog(this.activity);
    dialog.setMessage(text);
    dialog.setSecondButton("退出", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog,int which) {
        Log.e("ReportState", "click exit");
        exitGame();
      }
    });

    dialog.setFirstButton("继续", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog,int which) {
        Log.e("ReportState", "click cancel");
        session.prepare2();
      }
    });
    dialog.show();
  }

  /**
   * Posted to the main executor because session callbacks may arrive on another thread; copy
   * decides whether the view's button also copies the device ID.
   */
  private void postErrorDialog(final String message, final String buttonText, final boolean copy) {
    MainExecutor.get().execute(new Runnable() {
      @Override
      public void run() {
        view.showErrorDialog(message, buttonText, copy);
      }
    });
  }

  private void postLoadingText(final String text) {
    MainExecutor.get().execute(new Runnable() {
      @Override
      public void run() {
        view.setLoadingText(text);
      }
    });
  }

  /**
   * Release comes before stopPlayback, in the same order as finish. Setting session to null means
   * the later finish call from the activity's onDestroy skips the release and only cancels the
   * timer.
   */
  private void exitGame() {
    if (session != null) {
      session.release();
      session.stopPlayback();
      session = null;
    }
    activity.finish();
  }

  private void postHideLoading() {
    MainExecutor.get().execute(new Runnable() {
      @Override
      public void run() {
        view.hideLoading();
      }
    });
  }

  /**
   * First tick after 10 ms, then every 1000 ms. Timer ticks run off the UI thread, so each one
   * posts updateStats to the main executor.
   */
  private void startStatsTimer() {
    pollTimer = new Timer();
    pollTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        MainExecutor.get().execute(new Runnable() {
          @Override
          public void run() {
            updateStats();
          }
        });
      }
    }, 10, 1000);
  }

  /**
   * Steps run in a fixed order: command, init2 with this device's ANDROID_ID, stream settings,
   * callbacks, then setUrl, so the handler is registered before setUrl is called. Exceptions from
   * init2 and setUrl are printed and swallowed, so the remaining steps still run after a failed
   * init.
   */
  private void startCloudGame() {
    AppLog.print("GamePresenter", "startCloudGame");
    session = StreamFacade.getController();
    session.sendCommand(
      "8DF20A61-298E-4696-A1ED-22C51E47CDCF2010",
      true,
      null,
      null,
      null
    );
    try {
      session.init2(activity, "YOUR_CHANNEL_ID", "YOUR_APP_KEY",
        "lightplay_sdk_android","YOUR_APP_SECRET",
        Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID), true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    configureStream();
    registerCallbacks();
    try {
      session.setUrl("1208");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void registerCallbacks() {
    CloudEventHandler handler = new CloudEventHandler();
    session.setConfig(handler);
    session.setListener(handler);
    session.setStatsListener(handler);
    session.setEventHandler(handler);
    session.setCallback(handler);
  }

  /**
   * Requests 1080p at 60 fps with audio muted, after init2 and before the callbacks are set.
   */
  private void configureStream() {
    session.setTrackSelector(PlayScale.P1080);
    session.setFrameRate(FrameRate.F60);
    session.setMuted(true);
  }

  /**
   * Each call builds a new dialog and replaces questionDialog, so the 2501 guard checks only the
   * latest one.
   */
  private void showQuestionDialog(){
    questionDialog = InvestigateDialog.create(activity);
    questionDialog.setListener(new InvestigateDialog.InvestigateListener() {
      @Override
      public void onExit() {
        exitGame();
      }

      @Override
      public void onSubmit(int answer) {
        HashSet<JSONObject> questions = new HashSet<>();
        JSONObject questionObject = new JSONObject();
        try {
          questionObject.put("question", "1");
          questionObject.put("answer", answer + "");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        questions.add(questionObject);
        // Both outcomes post to the UI thread before touching views. Only success dismisses the
        // dialog; on failure it stays open so the user can submit again.
        session.reportStats(questions, new RenderOption() {
          @Override
          public void onSuccess() {
            if (CloudGamePresenter.this.activity != null) {
              CloudGamePresenter.this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  Toast.makeText(CloudGamePresenter.this.activity, "提交成功", Toast.LENGTH_SHORT).show();
                  if (questionDialog != null) {
                    questionDialog.dismiss();
                  }
                }
              });
            }
          }
          @Override
          public void onFailure(String s) {
            if (CloudGamePresenter.this.activity != null) {
              CloudGamePresenter.this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  Toast.makeText(CloudGamePresenter.this.activity, "提交失败，请重试", Toast.LENGTH_SHORT).show();
                }
              });
            }
          }
        });
      }
    });
    questionDialog.show();
  }

  private void attachPlayView() {
    session.attachView(playView, activity);
  }

  /**
   * Runs on the main thread about once a second and does nothing until both session and playParams
   * exist.
   */
  private void updateStats() {
    if (null==session || null==playParams) {
      return;
    }
    HashMap<String, String> data = (HashMap<String, String>)
      session.getOption("8DF20A61-298E-4696-A1ED-22C51E47CDCF1025");
    AppLog.print("GamePresenter", "updateInfo: " + data.toString());

    StringBuilder statsBuilder = new StringBuilder();
    // Delay and loss are parsed with 0 as the fallback passed to parseInt. The delay line is
    // always first; every other line, loss included, depends on its playParams flag or
    // showAllStats.
    int delay = NumberUtils.parseInt(data.get("lsDelay"), 0);
    String newDelayLine = "延迟:" + delay + "ms\n";
    statsBuilder.append(newDelayLine);
    if (playParams.getScreen_resolution() || showAllStats) {
      statsBuilder.append("分辨率: ").append(data.get("screen_resolution")).append("\n");
    }
    if (playParams.getFPS() || showAllStats) {
      statsBuilder.append("帧数: ").append( data.get("FPS")).append("\n");
    }
    if (playParams.getBitrate() || showAllStats) {
      statsBuilder.append("码率: ").append(data.get("bitrate")).append("\n");
    }
    if (playParams.getAVC() || showAllStats) {
      statsBuilder.append("编码类型: ").append( data.get("AVC")).append("\n");
    }
    int loss = NumberUtils.parseInt(data.get("Loss"), 0);
    String newLossLine = "丢包率: " + loss + "%\n";
    if (playParams.getLoss() || showAllStats) {
      statsBuilder.append(newLossLine);
    }
    if (playParams.getIP() || showAllStats) {
      statsBuilder.append("串流地址:").append( data.get("IP")).append("\n");
    }
    if (playParams.getPort() || showAllStats) {
      statsBuilder.append("端口: ").append(data.get("port")).append("\n");
    }
    if (playParams.getSdkVersion() || showAllStats) {
      statsBuilder.append("SDK版本: ").append( data.get("sdkVersion")).append("\n");
    }
    if (playParams.getLsVersion() || showAllStats) {
      statsBuilder.append("LS版本: ").append( data.get("lsVersion")).append("\n");
    }
    if (playParams.getFlowid() || showAllStats) {
      statsBuilder.append("flowid: ").append( data.get("flowid")).append("\n");
    }
    if (playParams.getVmid() || showAllStats) {
      statsBuilder.append("vmid: ").append( data.get("vmid")).append("\n");
    }
    if (playParams.getUuid() || showAllStats) {
      statsBuilder.append("uuid: ").append( data.get("uuid")).append("\n");
    }
    String str = statsBuilder.toString();
    // Bg-color change
    int delayStartPos = str.indexOf(newDelayLine);
    int delayEndPos = delayStartPos + newDelayLine.length();
    int lossStartPos = str.indexOf(newLossLine);
    int lossEndPos = lossStartPos + newLossLine.length();
    SpannableStringBuilder sb = new SpannableStringBuilder(str);
    // Delay above 30 ms turns red and above 20 ms yellow: 25 ms gives yellow, 35 ms red, 20 ms no
    // colour.
    if (delay > 30) {
      BackgroundColorSpan leadTimeSpan = new BackgroundColorSpan(0xffff0000);
      sb.setSpan(leadTimeSpan, delayStartPos, delayEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    } else if (delay > 20) {
      BackgroundColorSpan leadTimeSpan = new BackgroundColorSpan(0xffffff00);
      sb.setSpan(leadTimeSpan, delayStartPos, delayEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    // Loss above 10% turns red and above 1% yellow: 5 gives yellow, 12 red, 1 no colour.
    if (loss > 10) {
      BackgroundColorSpan lossSpan = new BackgroundColorSpan(0xffff0000);
      sb.setSpan(lossSpan, lossStartPos, lossEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    } else if (loss > 1) {
      BackgroundColorSpan lossSpan = new BackgroundColorSpan(0xffffff00);
      sb.setSpan(lossSpan, lossStartPos, lossEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
  }

  /**
   * Like execute2 and finish, this skips the session once exitGame or finish has cleared it.
   */
  @Override
  public void prepare() {
    if (null != session) {
      session.pause();
    }
  }

  @Override
  public void execute2() {
    if (null != session) {
      session.reset();
    }
  }

  /**
   * After exitGame the session is already null, so a call here only has the timer left to cancel.
   */
  @Override
  public void finish() {
    AppLog.print("GamePresenter", "destroy.");
    if (session != null) {
      session.release();
      session.stopPlayback();
      session = null;
    }
    if (pollTimer != null) {
      pollTimer.cancel();
      pollTimer = null;
    }
  }

  /**
   * Runs before startPresenter in onCreate: it sets up GameSetup and starts the stats timer, whose
   * ticks return early until a session exists.
   */
  public void initPresenter() {
    AppLog.print("GamePresenter", "init.");
    GameSetup.init();
    startStatsTimer();
  }

  /**
   * Shows the loading view first, then starts the session; loading stays until a 2040 status, an
   * error or one of the listed failure statuses hides it.
   */
  public void startPresenter() {
    AppLog.print("GamePresenter", "start.");
    view.showLoading();
    startCloudGame();
  }
}
