/*
 * Declares what a streaming render view must provide: resizing, disposal, its decor view, and
 * receiving input callbacks and a touch dispatcher.
 */
package app.stream.api;

import android.view.View;

import app.touch.TouchHandler;
import com.draletro.play.ui.InputCallbacks;

public interface RenderHost {
    void resize(boolean displaySeting, int windowWidth, int windowHeight);
    void dispose();
    View getDecorView();
    void setInputCallbacks(InputCallbacks callbacks);
    void setTouchEventDispatcher(TouchHandler dispatcher);
}
