/*
 * Every CatalystInstance call lands in answer, which runs each queued Runnable at once on the
 * calling thread and gives false or null for unlisted methods, whereas React Native posts to its
 * own queue threads.
 */
package com.pellavio.stubs;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for React Native's native runtime on the JavaScript side, which cannot load on the
 * JVM: a CatalystInstance whose message queues run each task at once and whose JS event emitter
 * records every emit(eventName, params) in order. The modules come from the packages of the app's
 * own ReactNativeHost, and are called the way JavaScript calls them.
 */
public class JavaScriptStandIn {
    /** Each emitted event as "eventName params", in the order emitted. */
    public final List<String> emitted = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, NativeModule> modules = new HashMap<>();

    public JavaScriptStandIn(Application application) {
        ReactApplicationContext context = new ReactApplicationContext(application);
        context.initializeWithInstance(standIn(CatalystInstance.class));
        for (ReactPackage reactPackage : ((ReactApplication) application).getReactNativeHost()
                .getReactInstanceManager().getPackages()) {
            // React Native's own packages make their modules lazily by name, and JavaScript calls
            // none of them here.
            if (!(reactPackage instanceof TurboReactPackage)) {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    modules.put(module.getName(), module);
                }
            }
        }
    }

    /** The module JavaScript reaches as NativeModules[name], or null when none has that name. */
    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        return (T) modules.get(name);
    }

    /**
     * Calls a promise method as JavaScript awaits it: gives what it resolved with, or throws an
     * IllegalStateException whose message is the rejection's code.
     */
    public Object await(Consumer<Promise> call) {
        Object[] outcome = new Object[2];
        call.accept((Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[]{Promise.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("resolve")) {
                        outcome[0] = args[0];
                    } else {
                        outcome[1] = String.valueOf(args[0]);
                    }
                    return null;
                }));
        // A promise settled after call returns is not waited for: await gives null, where
        // JavaScript's await would wait.
        if (outcome[1] != null) {
            throw new IllegalStateException((String) outcome[1]);
        }
        return outcome[0];
    }

    private <T> T standIn(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> answer(method, args)));
    }

    private Object answer(Method method, Object[] args) {
        switch (method.getName()) {
            case "getReactQueueConfiguration":
                return standIn(ReactQueueConfiguration.class);
            case "getUIQueueThread":
            case "getNativeModulesQueueThread":
            case "getJSQueueThread":
                return standIn(MessageQueueThread.class);
            case "runOnQueue":
                ((Runnable) args[0]).run();
                return true;
            // isOnThread answers true whatever thread asks.
            case "isOnThread":
                return true;
            case "getJSModule":
                return standIn((Class<?>) args[0]);
            case "emit":
                emitted.add(args[0] + " " + args[1]);
                return null;
            default:
                return method.getReturnType() == boolean.class ? false : null;
        }
    }
}
