/*
 * Declares the network facade: requests go out with a ResponseListener that receives responses and
 * data, while a StateListener receives pushed events tagged with a logic type and event number.
 * Connection-level calls take a LogicType to choose the connection.
 */
package app.network;

import net.renvatec.NetConfig.LogicType;
import net.renvatec.Request;

/**
 * 网络API门面层接口
 */
public interface NetworkService {
    interface ResponseListener {
        void onResponse(int rspCmd, java.lang.Object rspBody, Request request);
        void onData(Request request);
    }
    
    interface StateListener {
        void onEvent2(LogicType logicType, int event, Object data);
    }
    void cancelRequest(LogicType type, ResponseListener listener);
    void addStateListener(LogicType type, StateListener listener);
    void sendRequest(String dstServer, int cmd, Object pb, ResponseListener listener);
    void sendRequestWithType(String dstServer, int cmd, Object pb, ResponseListener listener, int sendType);
    boolean isConnected(LogicType type);
    void disconnect(LogicType type);    void removeStateListener(LogicType type, StateListener listener);    
    void pause();
    void init3();
}
