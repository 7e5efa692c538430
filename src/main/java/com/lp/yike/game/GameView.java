/*
 * Screen operations the presenter drives: loading view, loading text and a single-button error
 * dialog.
 */
package com.lp.yike.game;

import com.lp.yike.base.Callback;

public interface GameView extends Callback<GamePresenter> {
  void showLoading();
  void setLoadingText(String text);
  void showErrorDialog(String message, String buttonText, boolean copy);
  void hideLoading();
}
