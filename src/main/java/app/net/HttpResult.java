/*
 * Base OkHttp event listener that, when debugging is on, logs each stage of a call with the time
 * since the listener was built and the time since the previous logged stage. Every override first
 * runs the EventListener default and then logStep with the stage name. The two failure stages add
 * the exception message, and connectFailed also adds the address. dnsEnd also reports a successful
 * lookup to ErrorReporter with all resolved addresses, whether or not debugging is on.
 */
package app.net;

import app.debug.log.AppLogger;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Iterator;
import java.util.List;

public abstract class HttpResult extends EventListener {
    /**
     * Set once in the constructor, so "from start" counts from construction, not from callStart;
     * an instance reused for a second call keeps measuring from when it was built.
     */
    long startTime;
    /**
     * Time of the previous logged stage; it moves forward only inside logStep, and only while
     * debugging is on.
     */
    long lastStepTime;
    boolean debugEnabled = false;
    /**
     * Label put at the front of each log line; the constructor always replaces this default.
     */
    String protocol = "protocal";
    String logTag = "OKHttpEvents";

    /**
     * protocal becomes the log prefix and enableDebug turns logging on; both timestamps start at
     * the current wall-clock time.
     */
    public HttpResult(String protocal, boolean enableDebug) {
        super();
        protocol = protocal;
        debugEnabled = enableDebug;
        startTime = lastStepTime = System.currentTimeMillis();
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);

        logStep("callEnd");
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);

        logStep("requestBodyEnd");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);

        logStep("responseHeadersEnd");
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        logStep("connectionAcquired");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        logStep("secureConnectEnd");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        logStep("requestHeadersEnd");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        // A null exception message yields the text "callFailed-null" through string concatenation.
        logStep("callFailed-" + ioe.getMessage());
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        logStep("dnsStart-" + domainName);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        logStep("dnsEnd");

        // An empty address list reports nothing. With two addresses the text reads "dns result
        // [a][b]", each bracket holding one InetAddress toString.
        if(inetAddressList.size() > 0) {
            Iterator<InetAddress> iterator = inetAddressList.iterator();
            String dnsResult = "dns result ";

            while(iterator.hasNext()){
                dnsResult += String.format("[%s]", iterator.next().toString());
            }
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_HTTP_DNS_SUCCESS, dnsResult);
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        logStep("connectStart");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        logStep("connectEnd");
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        logStep("connectFailed-" + inetSocketAddress.toString() + "-" + ioe.getMessage());
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        logStep("callStart");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        logStep("responseBodyEnd");
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        logStep("connectionReleased");
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        logStep("requestBodyStart");
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        logStep("requestHeadersStart");
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        logStep("responseBodyStart");
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        logStep("responseHeadersStart");
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        logStep("secureConnectStart");
    }

    /**
     * Example: built at 1000 ms and dnsStart logged at 1005 gives "from start:5ms, from last
     * step:5ms"; connectStart at 1030 then gives 30ms and 25ms. With debugging off no time is read
     * and lastStepTime stays at the construction time.
     */
    void logStep(String stage) {
        if(debugEnabled) {
            long currentTime = System.currentTimeMillis();
            String message = String.format("%s-%s : from start:%dms, from last step:%dms",
                    protocol, stage, currentTime - startTime, currentTime - lastStepTime);
            lastStepTime = currentTime;
            AppLogger.writeLog(9, logTag, message);
        }
    }
}
