package app.net;

import app.debug.log.AppLogger;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

import f.a0;
import f.e_2;
import f.i;
import f.p;
import f.q;
import f.w;
import f.y;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Iterator;
import java.util.List;

/**
 * Per-request step logger: each hook calls super first, then logs its stage label with elapsed
 * times.
 */
public abstract class HttpResult extends p {
    long startTime;
    long lastStepTime;
    boolean debugEnabled = false;
    String protocol = "protocal";
    String logTag = "OKHttpEvents";

    public HttpResult(String protocal, boolean enableDebug) {
        super();
        protocol = protocal;
        debugEnabled = enableDebug;
        // Both marks start at construction, so the first logged step shows equal "from start" and
        // "from last step" values.
        startTime = lastStepTime = System.currentTimeMillis();
    }

    @Override
    public void a(e_2 call) {
        super.a(call);

        logStep("callEnd");
    }

    @Override
    public void a(e_2 call, long byteCount) {
        super.a(call, byteCount);

        logStep("requestBodyEnd");
    }

    @Override
    public void a(e_2 call, a0 response) {
        super.a(call, response);

        logStep("responseHeadersEnd");
    }

    @Override
    public void a(e_2 call, i connection) {
        super.a(call, connection);
        logStep("connectionAcquired");
    }

    @Override
    public void a(e_2 call, q handshake) {
        super.a(call, handshake);
        logStep("secureConnectEnd");
    }

    @Override
    public void a(e_2 call, y request) {
        super.a(call, request);
        logStep("requestHeadersEnd");
    }

    @Override
    public void a(e_2 call, IOException ioe) {
        super.a(call, ioe);
        // A null exception message is concatenated as "callFailed-null".
        logStep("callFailed-" + ioe.getMessage());
    }

    @Override
    public void a(e_2 call, String domainName) {
        super.a(call, domainName);
        logStep("dnsStart-" + domainName);
    }

    @Override
    public void a(e_2 call, String domainName, List<InetAddress> inetAddressList) {
        super.a(call, domainName, inetAddressList);
        logStep("dnsEnd");

        // An empty list reports nothing. Otherwise each address is appended as "[x][y]" after "dns
        // result ", and this report is sent even when debug logging is off.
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
    public void a(e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.a(call, inetSocketAddress, proxy);
        logStep("connectStart");
    }

    @Override
    public void a(e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy, w protocol) {
        super.a(call, inetSocketAddress, proxy, protocol);
        logStep("connectEnd");
    }

    @Override
    public void a(e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy, w protocol, IOException ioe) {
        super.a(call, inetSocketAddress, proxy, protocol, ioe);
        logStep("connectFailed-" + inetSocketAddress.toString() + "-" + ioe.getMessage());
    }

    @Override
    public void b(e_2 call) {
        super.b(call);
        logStep("callStart");
    }

    @Override
    public void b(e_2 call, long byteCount) {
        super.b(call, byteCount);
        logStep("responseBodyEnd");
    }

    @Override
    public void b(e_2 call, i connection) {
        super.b(call, connection);
        logStep("connectionReleased");
    }

    @Override
    public void c(e_2 call) {
        super.c(call);
        logStep("requestBodyStart");
    }

    @Override
    public void d(e_2 call) {
        super.d(call);
        logStep("requestHeadersStart");
    }

    @Override
    public void e(e_2 call) {
        super.e(call);
        logStep("responseBodyStart");
    }

    @Override
    public void f(e_2 call) {
        super.f(call);
        logStep("responseHeadersStart");
    }

    @Override
    public void g(e_2 call) {
        super.g(call);
        logStep("secureConnectStart");
    }

    /**
     * Nothing is logged, and lastStepTime stays unchanged, unless debugEnabled is set. Example:
     * start 1000, last step 1200, now 1250 gives "from start:250ms, from last step:50ms".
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
