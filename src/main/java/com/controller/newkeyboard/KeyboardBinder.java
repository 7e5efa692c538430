/*
 * Attaches a RenderOption listener to a KeyboardLayout when it is constructed. Both change
 * callbacks route to one handle method, and reset does nothing.
 */
package com.controller.newkeyboard;

import com.controller.keyboard.view.RenderOption;

public class KeyboardBinder {
    public static KeyboardBinder create(KeyboardLayout keyboardLayout) {
        return new KeyboardBinder(keyboardLayout);
    }

    public KeyboardBinder(KeyboardLayout keyboardLayout) {
        // Only the layout's listener list keeps the listener; the binder stores no reference to
        // it.
        keyboardLayout.addListener(createListener());
    }

    private RenderOption createListener() {
        return new RenderOption.Listener() {
            @Override
            public void onChanged(String configName, byte modeType, byte packageKey) {
                handle();
            }

            @Override
            public void onChanged() {
                handle();
            }

            @Override
            public void onReset() {
            }

            private void handle() {
            }
        };
    }
}
