/*
 * Marks the presenter side of the game screen, adding nothing to Lifecycle.
 */
package com.lp.yike.game;

import com.lp.yike.base.Lifecycle;

public interface GamePresenter extends Lifecycle {
}
