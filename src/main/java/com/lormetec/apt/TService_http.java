/*
 * Builds and initialises one HTTP service and hands it to TService.register under the name
 * "IHttpService", which is the key callers pass to TService.get.
 */
package com.lormetec.apt;

import android.content.Context;

import com.velberen.HttpServiceImpl;
import com.lormetec.apt.service.IBaseService;
import com.lormetec.apt.service.IRegisterService;

import java.util.HashMap;

@SuppressWarnings("PMD.ClassNamingConvention")
public final class TService_http implements IRegisterService {
    @Override
    public HashMap<String, IBaseService> registerService(Context context) {
        HashMap<String,IBaseService> map = new HashMap<>();
        IBaseService httpServiceImpl = new HttpServiceImpl();
        httpServiceImpl.initService(context);
        // The key must match the name used in TService.get lookups.
        map.put("IHttpService",httpServiceImpl);
        return map;
    }
}
