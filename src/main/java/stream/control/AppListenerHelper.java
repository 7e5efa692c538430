/*
 * Holds one process-wide set of listener lists and passes player events to them. getInstance
 * creates the singleton lazily under the class lock. releaseInstance drops it, so the next
 * getInstance starts with empty lists. Each dispatch method runs through its list in registration
 * order and calls every listener on the caller's thread, logging for some event kinds. The add
 * methods skip a listener already in the list, as judged by equals. A listener must not add to the
 * list being dispatched from inside its own callback, because the for-each iterator would then
 * throw ConcurrentModificationException.
 */
package stream.control;

import app.debug.log.AppLogger;
import app.stream.api2.TimeSpan;
import com.draletro.play.api.PlayDataListener;
import com.draletro.play.api.ErrorListener;
import com.draletro.play.api.DataListener;
import com.draletro.play.api.PlayMessageListener;
import com.draletro.play.api.PlayNetStatusListener;
import com.draletro.play.api.ReadyListener;
import com.draletro.play.api.EventListener;
import com.draletro.play.api.StatusListener;
import com.draletro.play.api.PlayTextListener;
import com.draletro.play.api.PlayTimeListener;
import com.draletro.play.api.PlayTimeoutListener;
import com.draletro.play.api.PlayTouchListener;
import com.draletro.play.api.PlayUrlListener;
import com.draletro.play.api.PlayWarningListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 回调事件分发类
*/

public class AppListenerHelper {
	
	public static String logTag = "APPListenerHelper";
	/**
	 * Public and static, so any caller can read it directly. Code that kept a reference to the old
	 * object keeps using it after releaseInstance.
	 */
	public static AppListenerHelper instance = null;
	/**
	 * A single slot rather than a list. setPlayCallback replaces any earlier value, and
	 * getPlayCallback returns null until it is set.
	 */
	private PlayTouchListener playCallback;
	/**
	 * Told when the first physical gamepad connects and when the last one goes; no part of this
	 * program registers one.
	 */
	private GamepadListener gamepadListener;
	private List<StatusListener>  statusListeners = new ArrayList<>();
	private List<ErrorListener>  errorListeners = new ArrayList<>();
	private List<DataListener> infoListeners = new ArrayList<>();
	private List<ReadyListener>  preparedListeners = new ArrayList<>();
	private List<EventListener>  releasedListeners= new ArrayList<>();
	private List<PlayNetStatusListener>  netStatusListeners= new ArrayList<>();
	private List<PlayMessageListener> messageListeners= new ArrayList<>();
    private List<PlayTextListener> textListeners= new ArrayList<>();
    private List<PlayUrlListener> urlListeners= new ArrayList<>();
    private List<PlayDataListener> dataListeners= new ArrayList<>();
	private List<PlayWarningListener> warningListeners= new ArrayList<>();
	private List<PlayTimeoutListener> timeoutListeners= new ArrayList<>();
	private List<PlayTimeListener> timeListeners= new ArrayList<>();


	
	/**
	 * Synchronizing on the class makes concurrent first calls share one instance instead of each
	 * creating its own.
	 */
	public static synchronized AppListenerHelper getInstance() {
		if(instance == null) {
			AppLogger.writeLog(3,logTag,"API-> createInstance");
			instance = new AppListenerHelper();
		}
		return instance;
	}
	
	/**
	 * Listeners registered on the released instance are not carried over to the next one.
	 */
	public static synchronized void releaseInstance() {
		if(instance != null) {
			AppLogger.writeLog(3,logTag,"API-> releaseInstance");
			instance = null;
		}
	}




    /**
	 * 分发准备监听事件
	 */
	public void dispatchPlayPrepared() {
		for(ReadyListener pi : preparedListeners) {
			AppLogger.writeLog(3,logTag,"dispatchOnPlayPreparedListener");
			pi.onReady();
		}
	}
	
	/**
	 * 分发游戏状态事件
	 * 
	 */
	public void dispatchPlayStatus(int status,int arg1,int arg2, int extra, String msg) {
		for(StatusListener pi : statusListeners) {
		    // The format includes status, arg1 and arg2 only; extra and msg reach the listener but
		    // are not logged.
		    String logMsg = String.format(", status:%d, value1:%d, value2:%d", status,arg1,arg2);
			AppLogger.writeLog(3,logTag,"dispatchOnPlayStatusListener" + logMsg);
			pi.onStatus(status,arg1,arg2,extra,msg);
		}
	}
	
	/**
	 * 分发游戏错误事件
	 * 
	 */
	public void dispatchPlayError(int errcode,int type,String msg) {
		for(ErrorListener pi : errorListeners) {
			String logMsg = String.format(", errcode:%d,msg:%s", errcode,msg);
			AppLogger.writeLog(3,logTag,"dispatchOnPlayErrorListener" + logMsg);
			pi.onError(errcode,type,msg);
		}
	}
	
	/**
	 * 分发游戏释放事件
	 */
	public void dispatchPlayReleased(int errcode,int type,boolean needReport,String msg) {
		for(EventListener pi : releasedListeners) {
			String logMsg = String.format(", errcode:%d,isError:%b,msg:%s",errcode,needReport,msg);
			AppLogger.writeLog(9,logTag,"dispatchOnPlayReleasedListener" + logMsg);
			pi.onEvent(errcode,type,needReport,msg);
		}
	}

    /**
     * 分发网络状态报告
     */
    public void dispatchNetStatus(TimeSpan netStat) {
    	for(PlayNetStatusListener pi: netStatusListeners) {
			// The end field is logged as packet loss rate and start as delay. For example, the
			// TimeSpan that NetworkStatusHelper sends on network loss, with start 499, logs as
			// delay:499. With no listeners, netStat is never read.
			String logMsg = String.format(", packetLossRate:%d, delay:%d", netStat.end,netStat.start);
    		AppLogger.writeLog(3,logTag,"dispatchOnPlayNetStatusListener" + logMsg);
    		pi.onNetStatus(netStat);
    	}
	}

	public void dispatchTimeEvent(long totalMs) {
		for(PlayTimeListener pi: timeListeners) {
			pi.onTime(totalMs);
		}
	}

	public void dispatchTimeoutEvent(long errCode, String msg) {
		for(PlayTimeoutListener pi: timeoutListeners) {
			pi.onTimeout(errCode, msg);
		}
	}


	/**
     * 分发文本数据
     */
    public void dispatchText(String text) {
    	for(PlayTextListener textlistener: textListeners) {
			textlistener.onText(text);
    	}
	}

    /**
     * 分发二进制数据
     */
    public void dispatchData(byte[] data) {
    	for(PlayDataListener datalistener: dataListeners) {
			datalistener.onData(data);
    	}
	}

    /**
     * 获取游戏回调接口
     */
    public PlayTouchListener getPlayCallback() {
    	return playCallback;
	}

	/**
	 * 分发游戏信息
	 */
	public void dispatchInfo(int arg1,int arg2,String info) {
		for(DataListener infolistener: infoListeners) {
			infolistener.onData(arg1,arg2,info);
		}
	}

    /**
     * 分发游戏消息
     */
    public void dispatchMessage(String msg) {
    	for(PlayMessageListener msglistener: messageListeners) {
			msglistener.onMessage(msg);
    	}
	}

    /**
     * 分发游戏错误
     */
    public void dispatchErrorMessage(String errmsg) {
    	for(PlayWarningListener msglistener: warningListeners) {
			String logMsg = String.format(",msg:%s", errmsg);
			// The log uses the same label as dispatchPlayError, although the message goes to
			// warning listeners.
			AppLogger.writeLog(3,logTag,"dispatchOnPlayErrorListener" + logMsg);
			msglistener.onWarning(errmsg);
    	}
	}

    /**
     * 分发游戏Url
     */
    public void dispatchUrl(String url) {
    	for(PlayUrlListener urllstener: urlListeners) {
			urllstener.onUrl(url);
    	}
	}

	/**
	 * Returns null unless a listener has been assigned, so callers must check before use.
	 */
	public GamepadListener getGamepadListener() {
		return gamepadListener;
	}

	public interface GamepadListener {
		void onGamepadConnected();

		void onGamepadDisconnected();
	}

	public void setPlayCallback(PlayTouchListener playCallback) {
		this.playCallback = playCallback;
	}


	public void addErrorListener(ErrorListener errorListener) {
    	// contains compares with equals, so a second listener that is equal to a registered one is
    	// ignored too. The other add methods follow the same rule.
    	if(!errorListeners.contains(errorListener)) {
			errorListeners.add(errorListener);
		}
	}

	public void addPreparedListener(ReadyListener preparedListener) {
		if(!preparedListeners.contains(preparedListener)) {
			preparedListeners.add(preparedListener);
		}
	}

	public void addReleasedListener(EventListener releasedListener) {
    	if(!releasedListeners.contains(releasedListener)) {
			releasedListeners.add(releasedListener);
		}
	}



	public void addInfoListener (DataListener infoListener) {
    	if(!infoListeners.contains(infoListener)) {
			infoListeners.add(infoListener);
		}
	}

	public void addStatusListener (StatusListener statusListener) {
    	if(!statusListeners.contains(statusListener)) {
			statusListeners.add(statusListener);
		}
	}


}
