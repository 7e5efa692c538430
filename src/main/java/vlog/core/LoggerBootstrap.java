/*
 * Creates one Logger when the class loads and keeps no reference to it.
 */
package vlog.core;

public final class LoggerBootstrap {

    private LoggerBootstrap() {

    }

    static {

        // 类加载时创建一次Logger实例
        new Logger();
    }





}
