/*
 * Declares the calls a media sink must accept: playback control, seeking and markers, display
 * rectangle and color, volume, speed, title, data source and raw data writes.
 */
package app.callback;

public interface MediaSink {
    void flush();
    void setMode(int mode);
    void setRect(int left, int top, int right, int bottom);
    void seekTo(long position);
    void setDataSource(String path);
    void setMarker(String name, long position);
    void setColor(short r, short g, short b);
    void writeData(byte[] buffer, int sizeMax);
    void pause();
    void setTitle(String title);
    void setVolume(int position);
    void prepare();
    void setSpeed(int speed);
}
