// Plain stand-in of the platform's service dispatcher: classes registered in META-INF/kd-services.properties.
package kd.bos.servicehelper;

import kd.bos.standin.Metadata;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class DispatchServiceHelper {

    private DispatchServiceHelper() {
    }

    /**
     * This stub ignores the cloud argument and finds the class by app and service alone; the
     * platform also routes by cloud.
     */
    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        String cls = Metadata.registry("META-INF/kd-services.properties").getProperty(app + "." + service);
        if (cls == null) {
            throw new IllegalStateException("no service registered: " + app + "." + service);
        }
        try {
            Object target = Class.forName(cls).newInstance();
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    return m.invoke(target, args);
                }
            }
            throw new IllegalStateException("no method " + cls + "." + method);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
