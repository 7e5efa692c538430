// Stands for okhttp3.EventListener: it is one, and hands each real callback on to its scrambled name.
package f;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public abstract class p extends EventListener {
    public void b(e_2 call) {}
    public void a(e_2 call, String domainName) {}
    public void a(e_2 call, String domainName, List<InetAddress> inetAddressList) {}
    public void a(e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy) {}
    public void g(e_2 call) {}
    public void a(e_2 call, q handshake) {}
    public void a(e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy, w protocol) {}
    public void a(e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy, w protocol, IOException ioe) {}
    public void a(e_2 call, i connection) {}
    public void b(e_2 call, i connection) {}
    public void d(e_2 call) {}
    public void a(e_2 call, y request) {}
    public void c(e_2 call) {}
    public void a(e_2 call, long byteCount) {}
    public void f(e_2 call) {}
    public void a(e_2 call, a0 response) {}
    public void e(e_2 call) {}
    public void b(e_2 call, long byteCount) {}
    public void a(e_2 call) {}
    public void a(e_2 call, IOException ioe) {}

    @Override public void callStart(Call call) { b(new e_2(call)); }
    @Override public void dnsStart(Call call, String domainName) { a(new e_2(call), domainName); }
    @Override public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) { a(new e_2(call), domainName, inetAddressList); }
    @Override public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) { a(new e_2(call), inetSocketAddress, proxy); }
    @Override public void secureConnectStart(Call call) { g(new e_2(call)); }
    @Override public void secureConnectEnd(Call call, Handshake handshake) { a(new e_2(call), new q(handshake)); }
    @Override public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) { a(new e_2(call), inetSocketAddress, proxy, new w(protocol)); }
    @Override public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) { a(new e_2(call), inetSocketAddress, proxy, new w(protocol), ioe); }
    @Override public void connectionAcquired(Call call, Connection connection) { a(new e_2(call), new i(connection)); }
    @Override public void connectionReleased(Call call, Connection connection) { b(new e_2(call), new i(connection)); }
    @Override public void requestHeadersStart(Call call) { d(new e_2(call)); }
    @Override public void requestHeadersEnd(Call call, Request request) { a(new e_2(call), new y(request)); }
    @Override public void requestBodyStart(Call call) { c(new e_2(call)); }
    @Override public void requestBodyEnd(Call call, long byteCount) { a(new e_2(call), byteCount); }
    @Override public void responseHeadersStart(Call call) { f(new e_2(call)); }
    @Override public void responseHeadersEnd(Call call, Response response) { a(new e_2(call), new a0(response)); }
    @Override public void responseBodyStart(Call call) { e(new e_2(call)); }
    @Override public void responseBodyEnd(Call call, long byteCount) { b(new e_2(call), byteCount); }
    @Override public void callEnd(Call call) { a(new e_2(call)); }
    @Override public void callFailed(Call call, IOException ioe) { a(new e_2(call), ioe); }
}
