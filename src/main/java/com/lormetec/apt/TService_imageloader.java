/*
 * Builds and initialises one image loader service and hands it to TService.register under
 * "IImageLoader", the name callers use to fetch it again.
 */
package com.lormetec.apt;

import android.content.Context;

import com.lormetec.apt.service.IBaseService;
import com.lormetec.apt.service.IRegisterService;
import com.lormetec.imageloader.ImageLoaderService;

import java.util.HashMap;

@SuppressWarnings("PMD.ClassNamingConvention")
public final class TService_imageloader implements IRegisterService {
    @Override
    public HashMap<String, IBaseService> registerService(Context context) {
        HashMap<String,IBaseService> map = new HashMap<>();
        IBaseService imageLoaderService = new ImageLoaderService();
        imageLoaderService.initService(context);
        // The key must match the name used in TService.get lookups.
        map.put("IImageLoader", imageLoaderService);
        return map;
    }
}
