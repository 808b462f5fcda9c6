package com.engine.common.util;

/**
 * Stand-in for the host platform's ServiceUtil: hands out a new instance of the service class.
 */
public class ServiceUtil {

    public static <T> T getService(Class<T> serviceClass) {
        try {
            return serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + serviceClass.getName(), e);
        }
    }
}
