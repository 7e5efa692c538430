/*
 * Enumerates four control actions, CutScreen, Assist, Against and Watch, carrying no data.
 */
package com.draletro.play.api;

public enum ControlAction {
    CutScreen,
    Assist,
    Against,
    Watch
}
