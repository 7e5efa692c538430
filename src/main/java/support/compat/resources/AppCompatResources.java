/*
 * Resolves color state lists and drawables for a Context. On API 23 and above, getColorStateList
 * defers to the framework. Below that, it checks a per-Context cache, otherwise inflates the
 * resource XML with the context theme and caches the result under the current Configuration, and
 * otherwise falls back to ContextCompat. One lock guards the cache, and a thread-local TypedValue
 * serves the color-int test.
 */
package support.compat.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class AppCompatResources {
    /**
     * Reused per thread so isColorInt does not allocate on each call; getValue overwrites it, so
     * its contents only hold until the next call on that thread.
     */
    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();
    /**
     * Weak keys let an entry disappear once its Context is collected; each SparseArray maps a
     * resource id to its list and the Configuration it was inflated under.
     */
    private static final WeakHashMap<Context, SparseArray<ColorStateListEntry>>
            colorStateListCache = new WeakHashMap<>(0);
    private static final Object cacheLock = new Object();

    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            SparseArray<ColorStateListEntry> sparseArray = colorStateListCache.get(context);
            if (sparseArray != null && sparseArray.size() > 0) {
                ColorStateListEntry colorStateListEntry = sparseArray.get(resId);
                if (colorStateListEntry != null) {
                    // An entry is served only while the Configuration still matches. After a
                    // change such as rotation it is removed here, so the caller inflates again.
                    if (colorStateListEntry.configuration.equals(
                            context.getResources().getConfiguration()))
                        return colorStateListEntry.colorStateList;
                    sparseArray.remove(resId);
                }
            }
        }
        return null;
    }

    private static TypedValue getTypedValue() {
        TypedValue typedValue = typedValueCache.get();
        if (typedValue == null) {
            typedValue = new TypedValue();
            typedValueCache.set(typedValue);
        }
        return typedValue;
    }

    private static void addCachedColorStateList(Context context, int resId,
                                                ColorStateList colorStateList) {
        synchronized (cacheLock) {
            SparseArray<ColorStateListEntry> entries = colorStateListCache.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                colorStateListCache.put(context, entries);
            }
            entries.append(resId, new ColorStateListEntry(colorStateList,
                    context.getResources().getConfiguration()));
        }
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }
        // Lookup and insert take the lock separately, so two threads may both inflate the same id;
        // the later append replaces the earlier entry.
        ColorStateList colorStateList = getCachedColorStateList(context, resId);
        if (colorStateList != null) {
            return colorStateList;
        }
        colorStateList = inflateColorStateList(context, resId);
        if (colorStateList != null) {
            addCachedColorStateList(context, resId, colorStateList);
            return colorStateList;
        }
        // Reached when the id is a plain color or inflation failed; both make
        // inflateColorStateList return null, and nothing is cached for them.
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }


    private static ColorStateList inflateColorStateList(Context context, int resId) {
        // A plain color int has no XML to parse, so returning null hands it to the ContextCompat
        // fallback.
        if (isColorInt(context, resId)) {
            return null;
        }

        Resources resources = context.getResources();
        XmlResourceParser xml = resources.getXml(resId);
        try {
            return android.support.v4.content.res.ColorStateListInflaterCompat.createFromXml(resources, xml, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        }
    }


    // Types 28..31 are the TypedValue color int types
    private static boolean isColorInt(Context context, int resId) {
        Resources resources = context.getResources();
        TypedValue typedValue = getTypedValue();
        resources.getValue(resId, typedValue, true);
        int type = typedValue.type;
        return type >= 28 && type <= 31;
    }

    private static class ColorStateListEntry {
        final ColorStateList colorStateList;
        final Configuration configuration;

        ColorStateListEntry(ColorStateList colorStateList, Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }
    }
}
