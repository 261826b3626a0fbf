/*
 * Keeps a static registry of named services and a cache of per-class injectors. register asks an
 * IRegisterService to build its services with a Context, logs the keys and merges them into the
 * shared map. get and remove then work by name, and closeAllService closes every entry and empties
 * the map. inject loads a class named "<target class>$$Proxy" by reflection, caches one instance
 * per target class and runs it on the given object.
 */
package com.lormetec.apt;

import android.content.Context;

import com.lormetec.apt.inject.AbsInjector;
import com.lormetec.apt.service.IBaseService;
import com.lormetec.apt.service.IRegisterService;
import com.lormetec.util.Logger2;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * service初始化类
 */
public class TService {

    private static final String TAG = "TRouter";

    /**
     * Keyed by service name such as "IHttpService"; a later registration with the same key
     * replaces the earlier one.
     */
    private static Map<String, IBaseService> mServiceMap = new HashMap<>();
    public static void register(IRegisterService router, Context context) {
        if (router != null) {
            Logger2.d(TAG, "register router = " + router.getClass().getName());
            // Services come back already initialised by registerService, so they are stored ready
            // to use.
            HashMap<String, IBaseService> map = router.registerService(context);
            Logger2.d(TAG, "register key = " + map.keySet());
            mServiceMap.putAll(map);
        }
    }

    public static IBaseService get(String service) {
        Logger2.d(TAG, "get service=" + service);
        return mServiceMap.get(service);
    }

    public static void addService(String name, IBaseService service) {
        if (mServiceMap != null && service != null) {
            // A null service is ignored, so get never returns a service added through here as
            // null.
            mServiceMap.put(name, service);
        }
    }

    /**
     * 关闭所有的服务
     *
     */
    public static void closeAllService() {
        Logger2.i(TAG,Logger2.DEBUG?"mServiceMap1="+mServiceMap:"");
        if (mServiceMap != null) {
            Collection<IBaseService> services = mServiceMap.values();
            for (IBaseService service : services) {
                if (service != null) {
                    service.close();
                }
            }
            // Cleared after closing, so every later get returns null until services are registered
            // again.
            mServiceMap.clear();
        }
        Logger2.i(TAG,Logger2.DEBUG?"mServiceMap2="+mServiceMap:"");
    }

    public static void remove(String name) {
        if (mServiceMap != null) {
            mServiceMap.remove(name);
        }
    }

    /**
     * One injector per target class, shared by every object of that class.
     */
    private static final Map<Class<?>, AbsInjector<Object>> INJECTORS = new LinkedHashMap<Class<?>, AbsInjector<Object>>();

    @SuppressWarnings("unchecked")
    public static void inject(Object target, Class clz) {
        // The injector is resolved by the class passed in, not by target.getClass(), so a caller
        // can choose a superclass's proxy.
        findInjector(clz).inject(target);
    }

    private static AbsInjector<Object> findInjector(Class clz) {
        Logger2.d(TAG,"findInjector target="+clz);
        AbsInjector<Object> info = INJECTORS.get(clz);
        Logger2.d(TAG,"findInjector injector="+info);
        if (info == null) {
            try {
                // generated injector class is named after the target with a "$$Proxy" suffix
                String classProxy = clz.getName() + "$$Proxy";
                Class<?> proxy = Class.forName(classProxy);
                // newInstance needs an accessible no-argument constructor on the proxy.
                info = (AbsInjector<Object>) proxy.newInstance();
                // Only successful lookups are cached, so a missing proxy is searched for again on
                // every call.
                INJECTORS.put(clz, info);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Logger2.d(TAG,"findInjector e="+e);
            } catch (InstantiationException e) {
                e.printStackTrace();
                Logger2.d(TAG,"findInjector e="+e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                Logger2.d(TAG,"findInjector e="+e);
            }
        }
        return info;
    }

}
