/*
 * Plain public-field holder for a code, message, request id and nonce.
 */
package com.draletro.core.datacenter.entity;

public class Ret {
    public int code;
    public String msg;
    public String request_id;
    public String nonce;
}
