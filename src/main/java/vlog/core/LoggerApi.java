package vlog.core;

/**
 * 日志接口标记,不含方法.
 */
public interface LoggerApi {

}
