/*
 * Creates a CaptureProvider by loading a class by name, calling its first public constructor with
 * the activity and callback, and casting the result. Any failure, including a missing class, an
 * absent constructor or a failed cast, is printed and rethrown wrapped in a RuntimeException.
 * isSupported returns false in every case.
 */
package app.input.capture;

import android.app.Activity;

import com.draletro.play.binding.input.capture.CaptureProvider;

import java.lang.reflect.Constructor;

public class CaptureProviderLoader {

    public static CaptureProvider create(Activity activity, CaptureCallback cb) {
        try {
            Class<?> aClass = Class.forName("e.c.c.a.b.f.a");
            Constructor<?> constructor = aClass.getConstructors()[0];
            Object object = constructor.newInstance(new Object[]{activity, cb});
            return (CaptureProvider) object;
        } catch (Exception e){
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public static boolean isSupported(){
        return false;
    }

}
