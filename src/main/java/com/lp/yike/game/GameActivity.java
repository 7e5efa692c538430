/*
 * Hosts the cloud game screen and implements GameView for CloudGamePresenter, which it creates in
 * onCreate and which hands itself back through onResult. While the loading view is up, a handler
 * loop moves the banner pager every three seconds. Errors and exit confirmations appear as
 * VrAlertDialog dialogs whose buttons close the activity. Lifecycle callbacks are forwarded to the
 * presenter, and onDestroy stops the banner loop before the presenter releases the session.
 */
package com.lp.yike.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.gallery.ImagePagerAdapter;
import app.ui.common.screen.ScreenHelper;

import com.draletro.play.api.LightPlayView;
import com.lp.miniside.R;
import com.ralmevex.common.dialog.VrAlertDialog;
import com.ralmevex.common.view.CloudGameFlowButton;

public class GameActivity extends Activity implements GameView {
  /**
   * Assigned through onResult while the presenter constructor runs in onCreate; the lifecycle
   * methods use it without a null check, so it must be set before onResume.
   */
  private GamePresenter presenter;
  private LightPlayView playView;
  private View loadingView;
  private TextView loadingTextView;
  /**
   * Created on the first showErrorDialog call and reused afterwards.
   */
  private VrAlertDialog errorDialog;
  private CloudGameFlowButton floatButton;

  private ViewPager bannerPager;
  private ImagePagerAdapter bannerAdapter;
  /**
   * Six banner images for the pager in the loading view.
   */
  private int[] bannerImages = {
    R.mipmap.banner_1,
    R.mipmap.banner_2,
    R.mipmap.banner_3,
    R.mipmap.banner_4,
    R.mipmap.banner_5,
    R.mipmap.banner_6
  };

  @SuppressLint("HandlerLeak")
  Handler bannerHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0x1003:
          if (bannerPager == null) {
            return;
          }
          if (bannerPager != null) {

            //获取当前item
            int currentPage = bannerPager.getCurrentItem();

            //获取页面总数
            int totalCount = bannerAdapter.getCount();

            currentPage++;

            //page 是从0开始
            if (currentPage < totalCount) {

              //切换到下一页
              bannerPager.setCurrentItem(currentPage, true);
            } else {

              //最后一页后,还原到第一页,并且不带切换动画
              bannerPager.setCurrentItem(0, false);
            }
          }
        default:
          break;
      }
    }
  };

  /**
   * Sends one advance message, removes any other pending copy of itself and reschedules in 3000
   * ms, so one loop stays queued and the banner moves every three seconds until onDestroy removes
   * it.
   */
  private Runnable bannerTask = new Runnable() {
    @Override
    public void run() {
      Message message = bannerHandler.obtainMessage();
      message.what = 0x1003;
      bannerHandler.sendMessage(message);
      bannerHandler.removeCallbacks(this);

      //重新设置任务
      bannerHandler.postDelayed(this, 3000);
    }
  };

  /**
   * The cancel listener is empty; only the confirm button finishes the activity.
   */
  private void showExitDialog(String text) {
    final VrAlertDialog dialog = new VrAlertDialog(GameActivity.this);
    dialog.setMessage(text);
    dialog.setFirstButton(
      getString(R.string.dialog_button_cancel),
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog,int which) {

        }
      });
    dialog.setSecondButton(
      getString(R.string.dialog_button_ok),
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog,int which) {
          GameActivity.this.finish();
        }
      });
    dialog.show();
  }

  /**
   * Copies this device's ANDROID_ID to the clipboard as plain text with no label.
   */
  private void copyDeviceId() {
    ClipboardManager cm =
      (ClipboardManager) GameActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData mClipData = ClipData.newPlainText(
      null, Settings.Secure.getString(GameActivity.this.getContentResolver(),Settings.Secure.ANDROID_ID));
    cm.setPrimaryClip(mClipData);
  }

  /**
   * IMMERSIVE_STICKY is added only from API 19, where the flag exists; older devices get the other
   * three flags.
   */
  private static int getImmersiveFlags() {
    if (Build.VERSION.SDK_INT >= 19) {
      return  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    } else {
      return View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }
  }
  private void initViews() {
    playView = (LightPlayView) findViewById(R.id.light_play_view);
    loadingView = (View) findViewById(R.id.rel_loading);
    loadingTextView = (TextView) findViewById(R.id.loadingText);
    bannerPager = (ViewPager) findViewById(R.id.viewPager);
    floatButton = (CloudGameFlowButton) findViewById(R.id.float_button);
    // A tap asks to confirm exit; a long press copies the device ID and shows a toast on the UI
    // thread.
    floatButton.setButtonOnClickListener(new CloudGameFlowButton.ClickListener() {
      @Override
      public void onClick() {
        showExitDialog("确定要退出游戏吗？");
      }
    });
    floatButton.setButtonOnLongClickListener(new CloudGameFlowButton.LongClickListener() {
      @Override
      public void onLongClick() {
        copyDeviceId();
        GameActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(GameActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
          }
        });
      }
    });
  }

  /**
   * Each call makes a new adapter and starts the banner loop after 3000 ms.
   */
  @Override
  public void showLoading() {
    loadingView.setVisibility(View.VISIBLE);
    bannerAdapter = new ImagePagerAdapter(bannerImages, this);
    bannerPager.setAdapter(bannerAdapter);
    bannerHandler.postDelayed(bannerTask, 3000);
  }

  @Override
  public void onResult(GamePresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void setLoadingText(String text) {
    loadingTextView.setText(text);
  }

  /**
   * The dialog is built only on the first call, so later calls re-show it with the first message
   * and button; show is skipped while it is already visible.
   */
  @Override
  public void showErrorDialog(final String message,final  String buttonText, final boolean copy) {
    if (errorDialog == null) {
      errorDialog = new VrAlertDialog(GameActivity.this);
      errorDialog.setMessage(message);
      errorDialog.setSingleButton(buttonText, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // finish runs first, and the copy and toast still run in the same click because finish
          // does not end the current method.
          GameActivity.this.finish();
          if (copy) {
            copyDeviceId();
            GameActivity.this.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                Toast.makeText(GameActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
              }
            });
          }
        }
      });
    }
    if (!errorDialog.isShowing()) {
      errorDialog.show();
    }
  }

  @Override
  public void hideLoading() {
    loadingView.setVisibility(View.GONE);
  }

  @Override
  public void onBackPressed() {
    showExitDialog("确定要退出游戏吗？");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView adds content.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
      | WindowManager.LayoutParams.FLAG_FULLSCREEN);
    this.getWindow().getDecorView().setSystemUiVisibility(getImmersiveFlags());

    ScreenHelper.setup(this);
    setContentView(R.layout.activity_game_layout);
    // Views are looked up before the presenter is built because the presenter receives playView in
    // its constructor.
    initViews();
    CloudGamePresenter presenter = new CloudGamePresenter(this, this, playView);
    // The constructor has already set this.presenter through onResult; initPresenter starts the
    // stats timer and startPresenter shows loading and opens the session.
    presenter.initPresenter();
    presenter.startPresenter();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removes the banner loop and its pending messages so the handler no longer touches views,
    // then lets the presenter release the session and timer.
    bannerHandler.removeCallbacks(bannerTask);
    bannerHandler.removeMessages(0x1003);
    presenter.finish();
  }

  @Override
  protected void onResume() {
    super.onResume();
    presenter.prepare();
  }

  @Override
  protected void onStop() {
    super.onStop();
    presenter.execute2();
  }
}
