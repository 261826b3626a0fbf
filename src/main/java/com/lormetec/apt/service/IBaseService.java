/*
 * Service lifecycle: initialised with a Context, then closed by TService.closeAllService.
 */
package com.lormetec.apt.service;

import android.content.Context;

/**
 * 初始化类
 */
public interface IBaseService {
    void initService(Context context);

    /**
     * 关闭服务的时候可以做一些清理动作，比如缓存文件的释放等
     */
    void close();
}
