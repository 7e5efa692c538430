/*
 * Turns mouse, touch, keyboard and controller input into byte packets built by PacketCreator and
 * pushes each one to a single PayloadSink, such as DataChannel. One shared instance holds the
 * sink: setSink installs it and clearSink removes it. Every send method builds its packet first
 * and forwards it only if a sink is set at that moment, so input sent while no sink is set is
 * discarded.
 */
package com.draletro.adapter.xrtc.base.datachannel;

import e.c.b.packet.PacketCreator;

public class InputSender {

    /**
     * Volatile, so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile InputSender instance;
    private PayloadSink<byte[]> sink;

    private InputSender() {
    }

    public static InputSender getInstance() {
        // The second null check inside the lock stops two threads that both saw null from creating
        // two instances.
        if (instance == null) {
            synchronized (InputSender.class) {
                if (instance == null)
                    instance = new InputSender();
            }
        }
        return instance;
    }

    private static void trace(String message) {
    }

    public void clearSink() {
        sink = null;
    }

    public void sendMouseScroll(byte scroll) {
        trace("sendMouseScroll");

        byte[] payload = PacketCreator.createStreamPacket(scroll);
        if (sink != null) {
            sink.accept(payload);
        }
    }

    public void sendMouseButtonEvent(byte action, byte button) {
        trace("sendMouseButtonEvent");

        byte[] payload = PacketCreator.createSimplePacket(action, button);

        if (sink != null) {
            sink.accept(payload);
        }
    }

    public void sendMousePositionUp(byte lastButtons, byte button, byte buttons, byte scroll, short x, short y) {
        trace("sendMousePositionUp");

        byte[] payload = PacketCreator.createInputPacket(lastButtons, button,
                buttons, scroll, x, y);

        if (sink != null) {
            sink.accept(payload);
        }
    }

    public void sendTouchEvent(byte eventType, byte startFingerIndex, byte endFingerIndex, short deltaX, short deltaY) {
        trace("sendTouchEvent");

        byte[] payload = PacketCreator.createMousePacket(eventType,
                startFingerIndex, endFingerIndex, deltaX, deltaY);

        if (sink != null) {
            sink.accept(payload);
        }
    }

    public void setSink(PayloadSink<byte[]> sink) {
        this.sink = sink;
    }

    public void sendKeyboardInput(short keyCode, byte keyModifiers, byte action) {
        trace("sendKeyboardInput");

        byte[] payload = PacketCreator.createKeyPacket(keyCode, keyModifiers, action);

        if (sink != null) {
            sink.accept(payload);
        }
    }

    public void sendMouseMove(short x, short y, byte xyType) {
        trace("sendMouseMove xyType");

        byte[] payload = PacketCreator.createPositionPacket(x, y, xyType);

        if (sink != null) {
            sink.accept(payload);
        }
    }

    public void sendMultiControllerInput(short controllerId, short activeGamepadMask, short buttonFlags, byte leftTrigger, byte rightTrigger, short leftStickX,
                                         short leftStickY, short rightStickX, short rightStickY) {
        trace("sendMultiControllerInput");

        // The arguments are passed on in the same order as this method's parameters.
        byte[] payload = PacketCreator.createWindowPacket(controllerId, activeGamepadMask, buttonFlags, leftTrigger, rightTrigger, leftStickX, leftStickY,
                rightStickX, rightStickY);

        if (sink != null) {
            sink.accept(payload);
        }
    }

    /**
     * The payload is forwarded as given, without a PacketCreator step.
     */
    public void sendCommonData(byte[] payload, int priority) {
        trace("sendCommonData");

        if (sink != null) {
            sink.accept(payload);
        }
    }
}
