package app.input.overlay;

public interface ModeListener {
    public void onChange(int mode, int value);
}
