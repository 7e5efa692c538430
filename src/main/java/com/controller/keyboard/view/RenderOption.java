package com.controller.keyboard.view;

/**
 * Something that follows the keyboard editor; Listener is told when its keys change or reset.
 */
public interface RenderOption {

    interface Listener extends RenderOption {
        /**
         * Two forms: one with the config name, mode and package bytes, and one with no detail.
         */
        void onChanged(String configName, byte modeType, byte packageKey);

        void onChanged();

        void onReset();
    }
}
