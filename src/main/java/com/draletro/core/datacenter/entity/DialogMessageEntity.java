/*
 * Holds a dialog's code, two extra ints, title, message and two button texts.
 */
package com.draletro.core.datacenter.entity;

public class DialogMessageEntity {

    public int code;

    public int extra;

    public int extra2;

    public String title ;

    public String message ;

    public String btn1Text;

    public String btn2Text;
}
