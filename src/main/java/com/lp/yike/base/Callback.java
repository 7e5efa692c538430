/*
 * Single-method hook that hands one result of type T back to the caller.
 */
package com.lp.yike.base;

public interface Callback<T> {

    void onResult(T object);
}
