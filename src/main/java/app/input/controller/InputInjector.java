package app.input.controller;

public class InputInjector {
    public boolean sendKey(int keyCode, int keyAction) {
        throw null;
    }
    public boolean sendTouch(int keyAction, int keyCode) {
        throw null;
    }
    public void moveCursor(int dispX,int dispY) {
        throw null;
    }
    public void clear() {
        throw null;
    }
}
