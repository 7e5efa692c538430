/*
 * Converts loosely typed values to float, int or long without throwing. Null yields zero, and a
 * value already of the target boxed type is unboxed directly. Anything else is parsed from its
 * toString, and any parse failure gives zero.
 */
package com.draletro.adapter.xrtc.base.l;

public class NumberConverter {

    public static float toFloat(Object value) {
        if (value == null) {
            return 0.0f;
        }

        if (value instanceof Float) {
            return (Float)value;
        }

        String valueString = value.toString();

        return parseFloat(valueString);
    }

    public static float parseFloat(String valueString ) {

        float result = 0.0f;

        try {
            result = Float.parseFloat(valueString);
        } catch (Exception e) {

        }

        return result;
    }

    public static int toInt(Object value) {
        if (value == null) {
            return 0;
        }

        if (value instanceof Integer) {
            return (Integer)value;
        }

        // A Double 3.7 becomes "3.7", which Integer.parseInt rejects, so the result is 0 rather
        // than 3.
        String valueString = value.toString();

        return parseInt(valueString);
    }

    public static int parseInt(String valueString) {
        int result = 0;

        // Any exception, including the one for null or text such as "12a", leaves result at 0, so
        // a real 0 cannot be told apart from a failed parse.
        try {
            result = Integer.parseInt(valueString);
        } catch (Exception e) {

        }

        return result;
    }

    public static long toLong(Object value) {
        if (value == null) {
            return 0L;
        }

        if (value instanceof Long) {
            return (Long)value;
        }

        String valueString = value.toString();

        return parseLong(valueString);
    }

    public static long parseLong(String valueString) {
        long result = 0L;

        try {
            result = Long.parseLong(valueString);
        } catch (Exception e) {

        }

        return result;
    }
}
