package e.c.b.packet;

/**
 * Host notifications read from the control stream; a listener overrides the ones it needs.
 */
public abstract class ControlStreamListener {

    /** The host ended the stream. */
    public void onStreamEnd() {
    }

    /** The host screen turned; the angle code as the host sent it. */
    public void onRotate(int rotate) {
    }

    /** The host is ready to render. */
    public void onReadyRender() {
    }

    /** The host's second ready-render notice. */
    public void onReadyRender2() {
    }
}
