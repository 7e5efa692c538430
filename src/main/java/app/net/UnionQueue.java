/*
 * Polls a queue-rank HTTP endpoint on its own HandlerThread until the server hands out a flow. The
 * expected order is setListener, init, then start. init builds the request URL and the uuid and
 * queue_session_id parameters, and start posts the first poll 2000 ms later. Each poll sends a GET
 * through getSync and parses the reply as UnionQueueInfo. queue_flag 0 delivers rank, total and
 * ewtime and polls again after seg_interval seconds; queue_flag 1 delivers the flow id and stops.
 * Anything else, including a failed request, is retried later, and listener calls are posted to
 * the main thread.
 */
package app.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.draletro.core.datacenter.entity.UnionQueueInfo;
import stream.control.AppListenerHelper;
import app.debug.log.AppLogger;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionQueue implements Handler.Callback{
    public interface QueueListener {
        void onRankInfo(int rank, int total, int ewtime);
        void onFlow(String flowId, String sessionId);
    }

    RetryHttpClient sender = new RetryHttpClient.Builder().build();
    private Handler handler;
    private QueueListener listener;
    private String uuid;
    private String queueSessionId;
    private String host;
    private String port;
    String url = "";
    HashMap<String, String> params = new HashMap<>();
    /**
     * Holds seg_interval from the last rank reply, in milliseconds. It stays 0 until such a reply
     * arrives, which makes retries wait 30000 ms.
     */
    private int retryIntervalMs = 0;
    private int retryCount;

    public void setListener(QueueListener listener) {
        this.listener = listener;
    }

    /**
     * Calling init again overwrites the same two parameter keys and rebuilds the URL.
     */
    public void init(String u, String qi, String h, String p) {
        uuid = u;
        queueSessionId = qi;
        host = h;
        port = p;

        url = "http://" + host + ":" + port + "/v1/uqueue/get_rank_info";
        params.put("uuid", uuid);
        params.put("queue_session_id", queueSessionId);
    }

    /**
     * The thread is created only on the first start, but each call posts another first poll.
     */
    public void start() {
        AppLogger.writeLog(Log.DEBUG, "UnionQueueHelper", "start..");
        if(handler == null) {
            HandlerThread thread = new HandlerThread("union-queue");
            thread.start();
            handler = new Handler(thread.getLooper(), this);
        }

        handler.sendEmptyMessageDelayed(1, 2000);
    }

    /**
     * Quitting the looper and nulling handler end the polling chain, because every callback
     * re-posts only when handler is non-null. The listener is cleared so that notifications
     * already posted to the main thread do nothing.
     */
    public void stop() {
        AppLogger.writeLog(Log.DEBUG, "UnionQueueHelper", "stop..");
        if(handler != null) {
            handler.getLooper().quit();
            handler = null;
        }

        listener = null;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Message 1 is the only poll signal; any other message is ignored but still returned as
        // handled.
        if(message.what == 1) {
            this.sender.getSync(this.url, this.params, new HttpCallback() {
                @Override
                public void onSuccess(String resp, long millTime) {
                    AppLogger.writeLog(9, "UnionQueueHelper", "response: " + resp);
                    boolean handled = false;
                    // An empty body skips parsing and falls through to the retry below.
                    if(!TextUtils.isEmpty(resp)) {
                        // 复位重试次数
                        retryCount = 0;

                        Gson gson = new Gson();
                        Type type = new TypeToken<UnionQueueInfo>(){}.getType();
                        UnionQueueInfo queueInfo = null;
                        try {
                            // A parse error leaves queueInfo null, which also ends in a retry.
                            queueInfo = gson.fromJson(resp, type);
                        } catch (JsonParseException e) {
                            AppLogger.writeLog(Log.ERROR, "UnionQueueHelper", "parse response, Exception: " + e.getMessage());
                        }
                        if(queueInfo != null && queueInfo.getRet() != null) {
                            // Codes 0 and 4900000 are both taken as success; any other code is
                            // reported and then retried.
                            if(queueInfo.getRet().getCode() == 0 || queueInfo.getRet().getCode() == 4900000) {
                                if(queueInfo.getBody() != null) {
                                    if(queueInfo.getBody().getQueue_flag() == 0) {
                                        // Example: seg_interval 5 gives 5000 ms for the next poll
                                        // and for later retries, while seg_interval 0 polls again
                                        // at once.
                                        retryIntervalMs = queueInfo.getBody().getSeg_interval() * 1000;
                                        notifyRank(queueInfo.getBody().getRank(),queueInfo.getBody().getTotal(), queueInfo.getBody().getEwtime());
                                        if(handler != null) {
                                            handler.sendEmptyMessageDelayed(1, retryIntervalMs);
                                        }
                                        handled = true;
                                    } else if(queueInfo.getBody().getQueue_flag() == 1) {
                                        // No poll is posted here, because notifyFlowId stops the
                                        // queue once the listener has run.
                                        notifyFlowId(queueInfo.getBody().getFlow_id());
                                        handled = true;
                                    }
                                }
                            } else {
                                ErrorReporter.getInstance().report(StreamStatusCode.CODE_QUEUE_INFO_REQ_FAILED,
                                        "服务器处理错误：RetCode="+queueInfo.getRet().getCode());
                            }
                        }
                    }
                    if(!handled && handler != null) {
                        // Example: a failure before any rank reply waits 30000 ms, while after a
                        // reply with seg_interval 5 it waits 5000 ms.
                        handler.sendEmptyMessageDelayed(1, retryIntervalMs == 0 ? 30000 : retryIntervalMs);
                    }
                }

                @Override
                public void onFailure(int code, String reason) {
                    AppLogger.writeLog(Log.DEBUG, "UnionQueueHelper", reason);
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_QUEUE_INFO_REQ_FAILED, reason);
                    if(handler != null) {
                        handler.sendEmptyMessageDelayed(1, retryIntervalMs == 0 ? 30000 : retryIntervalMs);
                    }
                }

                @Override
                public HttpResult getEventListener() {
                    // No event listener is supplied for these requests.
                    return null;
                }
            });
        }
        return true;
    }

    private void notifyRank(final int rank, final int total, final int ewtime) {
        AppExecutors.getMainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRankInfo(rank, total, ewtime);
                }
            }
        });
    }

    /**
     * stop runs on the main thread after onFlow, so the listener is cleared only once it has
     * received the flow id.
     */
    private void notifyFlowId(final String flowId) {
        AppExecutors.getMainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFlow(flowId, queueSessionId);
                }
                stop();
            }
        });
    }

    /**
     * Works without an instance. It reports the rank as a JSON string holding rank, total and
     * ewtime, then dispatches the same success code with only rank and total. A JSONException is
     * only logged, and the report still goes out with whatever fields were put before it.
     */
    public static void reportRankInfo(int rank, int total, int ewtime) {
        JSONObject object = new JSONObject();
        try {
            object.put("rank", rank);
            object.put("total", total);
            object.put("ewtime", ewtime);
        } catch (JSONException e) {
            AppLogger.writeLog(Log.ERROR, "UnionQueueHelper", "reportRankInfo, Exception: " + e.getMessage());
        }

        ErrorReporter.getInstance().reportWithData(StreamStatusCode.CODE_QUEUE_INFO_SUCC,
                "请求排队信息成功", object.toString());

        AppListenerHelper.getInstance().dispatchPlayStatus(
                StreamStatusCode.CODE_QUEUE_INFO_SUCC.errCode(),
                rank,
                total,
                StreamStatusCode.CODE_QUEUE_INFO_SUCC.reportCode(),
                StreamStatusCode.CODE_QUEUE_INFO_SUCC.errCodeMsg());
    }
}
