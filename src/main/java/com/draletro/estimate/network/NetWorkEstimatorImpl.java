/*
 * Each construction builds an anonymous Object and a NetWorkEstimatorStub, and the instance holds
 * no fields.
 */
package com.draletro.estimate.network;

import android.content.Context;

public class NetWorkEstimatorImpl {

    public NetWorkEstimatorImpl(Context context) {
        new Object() {};
        new NetWorkEstimatorStub();
    }

}
