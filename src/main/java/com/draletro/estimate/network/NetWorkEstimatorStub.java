/*
 * Carries no state; its only constructor takes no arguments and has an empty body.
 */
package com.draletro.estimate.network;

public class NetWorkEstimatorStub {

    public NetWorkEstimatorStub() {
    }

}
