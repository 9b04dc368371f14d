// Stand-in for Retrofit's service proxy InvocationHandler (obfuscated as Oa.N_2 in a merged class); no
// converters or call adapters are registered in this app, so only Object's own methods are answered.
package Oa;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class N_2 implements InvocationHandler {
    private final Object retrofit;
    private final Class<?> service;

    public N_2(Object retrofit, Class<?> service) {
        this.retrofit = retrofit;
        this.service = service;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                default: return service.getName() + " proxy of " + retrofit;
            }
        }
        throw new UnsupportedOperationException("No call adapter for " + method);
    }
}
