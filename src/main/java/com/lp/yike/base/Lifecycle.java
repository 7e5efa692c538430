/*
 * Three-step hook set, prepare, execute2 and finish; T is unused.
 */
package com.lp.yike.base;

public interface Lifecycle<T> {

    void prepare();

    void execute2();

    void finish();
}
