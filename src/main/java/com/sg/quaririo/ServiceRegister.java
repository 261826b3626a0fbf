package com.sg.quaririo;

import android.content.Context;

import com.lormetec.apt.TService;
import com.lormetec.apt.TService_http;
import com.lormetec.apt.TService_imageloader;
import com.lormetec.apt.service.http.IHttpService;

/**
 * Registers the call assistant's services in TService (the HTTP request queue and the image
 * loader) once, at the program's start, and hands them to the assistant's requests.
 */
public class ServiceRegister {
    private static final ServiceRegister INSTANCE = new ServiceRegister();

    private boolean registered;

    public static ServiceRegister getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (!registered) {
            registered = true;
            Context app = context.getApplicationContext();
            TService.register(new TService_http(), app);
            TService.register(new TService_imageloader(), app);
        }
    }

    /** The HTTP service, or null before init. */
    public IHttpService getHttpService() {
        return (IHttpService) TService.get(IHttpService.TAG);
    }
}
