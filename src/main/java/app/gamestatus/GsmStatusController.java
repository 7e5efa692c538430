/*
 * Follows one stream session's control-stream signals and reports status codes for render and
 * end-of-stream. register clears both flags, subscribes this object to DataEvent and ExtraEvent on
 * the event bus, and adds controlListener to the packet dispatcher. unregister undoes all three.
 * onReadyRender marks render started in shared core data and calls notifyRenderReady, which
 * detaches on its first call. onReadyRender2 sets the shared render-ready flag that both
 * end-stream paths read to choose between the after-render code and the no-render code. The two
 * event callbacks only write logs.
 */
package app.gamestatus;

import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import app.debug.log.TimelineLog;
import app.event.DataEvent;
import app.event.EventBus;
import app.event.ExtraEvent;
import e.c.b.packet.ControlStreamListener;
import e.c.b.packet.PacketDispatcher;
import net.renvatec.NetConfig;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

import org.greenrobot.eventbus.Subscribe;

public class GsmStatusController {

    private static String logTag = "GameStatus_startGSM";

    /**
     * Set by the first notifyRenderReady and cleared again only by register; it keeps a repeated
     * render notice from logging the time spend or unregistering a second time.
     */
    boolean renderReady = false;
    /**
     * Written only by register and the setter; nothing else in this class reads it.
     */
    boolean streamStarted = false;

    /**
     * reset data
     */
    void reset() {
    }

    public void setStreamStarted(boolean started) {
        streamStarted = started;
    }

    public boolean getStreamStarted() {
        return streamStarted;
    }

    /**
     * end stream
     */
    void notifyStreamEnd() {
        // The shared core data render flag chooses the code, not this class's renderReady field.
        // That flag is set by onReadyRender2, not by onReadyRender.
        if (DataCenter.getInstance().getCoreData().isRenderReady())
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_STREAM_END_STREAM_AFTER_RENDER);
        else
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_GSM_NOTIFY_END_STREAM_NO_RENDER);

        unregister();
    }

    /**
     * render ready
     */
    void notifyRenderReady() {

        if (renderReady) {
            return;
        }

        this.renderReady = true;
        TimelineLog.logSpend();
        // Once render is ready the controller detaches from both the event bus and the dispatcher,
        // so control-stream end notices that come later no longer reach onStreamEnd.
        unregister();
    }

    /**
     * register api
     */
    public void register() {
        // Clearing the flags here lets one controller be registered again for a new session;
        // without this, a leftover renderReady would make notifyRenderReady return at once.
        renderReady = false;
        streamStarted = false;
        EventBus.getInstance().register(DataEvent.class, this);
        EventBus.getInstance().register(ExtraEvent.class, this);
        PacketDispatcher.getInstance().addListener(controlListener);
    }

    /**
     * unregister api
     */
    public void unregister() {
        // reset has an empty body, so unregister only removes the three subscriptions.
        reset();
        EventBus.getInstance().unregister(ExtraEvent.class, this);
        EventBus.getInstance().unregister(DataEvent.class, this);
        PacketDispatcher.getInstance().removeListener(controlListener);
    }

    /********************************    event callback      ********************************/
    @Subscribe
    public void onEvent(DataEvent eventEntity) {
        // Only a change to an actual network is logged; a DataEvent carrying NETWORK_NONE is
        // dropped silently.
        if (eventEntity.data != NetConfig.NetworkType.NETWORK_NONE) {
            AppLogger.writeLog(9, logTag, "CB-> onNetworkChanged(),state:" + eventEntity.data);
        }
    }

    @Subscribe
    public void onEvent(ExtraEvent eventEntity) {
        AppLogger.writeLog(9, logTag, "on onWebsocketOpened event");
    }

    /**
     * control stream status callback
     */
    private ControlStreamListener controlListener = new ControlStreamListener() {

        @Override
        public void onStreamEnd() {
            AppLogger.writeLog(8, logTag, "notify LS ControlStream endstream");
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_GSM_NOTIFY_CONTROL_END_STREAM);
            if (DataCenter.getInstance().getCoreData().isRenderReady()) {
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_STREAM_END_STREAM_AFTER_RENDER);
            } else {
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_GSM_NOTIFY_END_STREAM_NO_RENDER);
            }
            notifyStreamEnd();
        }

        @Override
        public void onReadyRender() {
            AppLogger.writeLog(8, logTag, "notify LS ControlStream ready render");
            // hasReported makes the control render code go out once per reporter, however often
            // the stream repeats this signal.
            if (!ErrorReporter.getInstance().hasReported(StreamStatusCode.CODE_GSM_NOTIFY_CONTROL_RENDER)) {
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_GSM_NOTIFY_CONTROL_RENDER);
            }
            // This sets the render-started flag in shared data. The render-ready flag that drives
            // the end-stream codes is set only in onReadyRender2.
            DataCenter.getInstance().getCoreData().setRenderStarted(true);
            notifyRenderReady();
        }

        @Override
        public void onReadyRender2() {
            AppLogger.writeLog(8, logTag, "notify LS ControlStream ready render2");
            // The render2 code is reported only if neither the control nor the timer variant has
            // gone out yet, so whichever source signals first is the one recorded.
            if (!ErrorReporter.getInstance().hasReported(StreamStatusCode.CODE_GSM_NOTIFY_CONTROL_RENDER_2) && !ErrorReporter.getInstance().hasReported(StreamStatusCode.CODE_GSM_NOTIFY_TIMER_RENDER_2)) {
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_GSM_NOTIFY_CONTROL_RENDER_2);
            }
            DataCenter.getInstance().getCoreData().setRenderReady(true);
        }
    };

}
