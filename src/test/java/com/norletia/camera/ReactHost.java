package com.norletia.camera;

import android.app.Activity;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Test helper: the React Native host's part, a bridge made of proxies that records what reaches JS. */
public class ReactHost {

    /** A ReactApplicationContext on the activity whose JS event emitter adds "tag name data" to events. */
    public static ReactApplicationContext context(Activity activity, final List<String> events) {
        final RCTEventEmitter emitter = proxy(RCTEventEmitter.class, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("receiveEvent")) {
                    String event = args[0] + " " + args[1] + " " + args[2];
                    System.out.println("JS <- " + event);
                    events.add(event);
                }
                return null;
            }
        });
        CatalystInstance catalyst = proxy(CatalystInstance.class, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("getJSModule") && args[0] == RCTEventEmitter.class) {
                    return emitter;
                }
                if (method.getName().equals("getReactQueueConfiguration")) {
                    return proxy(ReactQueueConfiguration.class, null);
                }
                return null;
            }
        });
        ReactApplicationContext context = new ReactApplicationContext(activity);
        context.initializeWithInstance(catalyst);
        return context;
    }

    /** Props as the UI manager hands them to a view manager: name, value, name, value... */
    public static ReactStylesDiffMap props(Object... namesAndValues) {
        final Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            values.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return new ReactStylesDiffMap(proxy(ReadableMap.class, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if (name.equals("keySetIterator")) {
                    final Iterator<String> keys = values.keySet().iterator();
                    return proxy(ReadableMapKeySetIterator.class, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            return method.getName().equals("hasNextKey") ? keys.hasNext() : keys.next();
                        }
                    });
                }
                Object value = values.get(args[0]);
                if (name.equals("hasKey")) {
                    return values.containsKey(args[0]);
                }
                if (name.equals("isNull")) {
                    return value == null;
                }
                if (name.equals("getType")) {
                    return value == null ? ReadableType.Null : value instanceof Boolean ? ReadableType.Boolean
                            : value instanceof Number ? ReadableType.Number : ReadableType.String;
                }
                return value;
            }
        }));
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler == null ? new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                return null;
            }
        } : handler);
    }
}
