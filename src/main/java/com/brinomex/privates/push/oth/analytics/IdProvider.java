/*
 * Looks up two device identifiers by reflection. It loads a class whose name comes from
 * ConfigStrings, creates it with its no-argument constructor and calls a method that takes a
 * Context. Each result is cached in a static field, where null means the lookup has not been tried
 * yet. A non-String result or any Throwable caches "", so a failed lookup is not repeated and
 * neither getter returns null.
 */
package com.brinomex.privates.push.oth.analytics;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class IdProvider {

    public static String xmAaid;

    public static String xmOaid;

    public static String getXmAaid(Context context) {
        try {
            if (xmAaid == null) {

                Class<?> clsIdProviderImpl = IdProvider.loadClassByName(context, ConfigStrings.ID_PROVIDER_CLASS_NAME);
                Object objIdProviderImpl = clsIdProviderImpl.newInstance();
                Method mdMAID = clsIdProviderImpl.getMethod(ConfigStrings.AAID_METHOD_NAME, new Class[]{Context.class});
                Object obj = mdMAID.invoke(objIdProviderImpl, new Object[]{context});

                if (obj instanceof String) {
                    xmAaid = (String) obj;
                } else {
                    xmAaid = "";
                }

            }
        } catch (Throwable e) {
            xmAaid = "";
            Logger2.warn("IdProvider", "gXmAaid failed:" + e.getMessage());
        }
        return xmAaid;
    }

    public static String getXmOaid(Context context) {
        try {
            if (xmOaid == null) {
                Class<?> clsIdProviderImpl = IdProvider.loadClassByName(context, ConfigStrings.ID_PROVIDER_CLASS_NAME);
                Object objIdProviderImpl = clsIdProviderImpl.newInstance();
                Method mdOAID = clsIdProviderImpl.getMethod(ConfigStrings.OAID_METHOD_NAME, new Class[]{Context.class});
                Object obj = mdOAID.invoke(objIdProviderImpl, new Object[]{context});

                if (obj instanceof String) {
                    xmOaid = (String) obj;
                } else {
                    xmOaid = "";
                }
            }
        } catch (Throwable e) {
            xmOaid = "";
            Logger2.warn("IdProvider", "gXmOaid failed:" + e.getMessage());
        }
        return xmOaid;
    }

    public static Class<?> loadClassByName(Context context, String className) throws ClassNotFoundException {
        // A null or blank name fails before any loading is tried.
        if (className == null || className.trim().length() == 0) {
            throw new ClassNotFoundException("class is empty");
        }
        boolean hasContext = context != null;
        // From Android 10 (Q) onward, and only with a context, the context's class loader is tried
        // first. A miss there is only logged and falls through to Class.forName.
        if (hasContext && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                return context.getClassLoader().loadClass(className);
            } catch (ClassNotFoundException e) {
                Logger2.warn("IdProvider", "loadClass error, " + e.getMessage());
            }
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Logger2.warn("IdProvider", String.format("loadClass fail hasContext= %s, errMsg = %s", hasContext, e.getLocalizedMessage()));
            // The cause is kept inside the rethrown exception, which both getters catch and turn
            // into "".
            throw new ClassNotFoundException("loadClass fail ", e);
        }
    }
}
