/*
 * Looks up Android's SystemProperties.get(String) by reflection once, at class load, and exposes
 * it through getProperty. getProperty returns null when that class or method is absent, as off
 * Android, or when the invocation throws.
 */
package glnk.utils;

import java.lang.reflect.Method;

public class SysPropertiesReflection {

    private static Method mSystemProperties_get;
    public static final int NOTIFY_ID = 1;

    static {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            mSystemProperties_get = systemProperties.getMethod("get", String.class);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            // Null marks the failed lookup, and getProperty checks it before each call.
            mSystemProperties_get = null;
        }
    }

    public static String getProperty(final String property) {
        if (mSystemProperties_get == null) {
            return null;
        }
        try {
            // The target is a static method, so invoke receives null as its instance.
            String value = (String) mSystemProperties_get.invoke(null, property);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
