/*
 * Output contract for formatted text, with a tagged console form and a batched form that carries a
 * field map.
 */
package vlog.core;

import java.util.HashMap;

public interface LogPrinter {

    void print(int level, String tag, String msg);

    void print(int level,int flag,String msg, HashMap<String, String> customMap);



}
