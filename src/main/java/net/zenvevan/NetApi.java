/*
 * Contract each network module exposes: lifecycle (init, readyUnInit, unInit), state queries,
 * state-listener registration, and sending or cancelling requests. BaseLogic implements it, and
 * its unInit calls readyUnInit itself.
 */
package net.zenvevan;

import app.network.NetworkService.ResponseListener;
import app.network.NetworkService.StateListener;
import net.renvatec.NetConfig;

public interface NetApi {

    // 获取当前模块名
    NetConfig.LogicType getLogicType();
    // 获取当前连接状态
    NetConfig.ConnState getConnState();
    // 初始化
    void init();
    // 反初始化(准备释放资源)
    void readyUnInit();
    // 释放资源
    void unInit();
    // 清空缓存
    void clearCache();
    // 添加状态监听
    void addListener(StateListener listener);
    // 移除状态监听
    void removeListener(StateListener listener);
    // 移除响应监听
    void cancelRequest(ResponseListener listener);
    // 发送数据
    void sendMessage(String id, int cmd, Object data, ResponseListener callback, int timeoutMS);
}
