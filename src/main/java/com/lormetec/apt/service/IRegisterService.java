package com.lormetec.apt.service;

import android.content.Context;

import java.util.HashMap;

/**
 * 初始化类
 */
public interface IRegisterService {
    /**
     * 返回一个服务对应的Map,key 为服务名称，这个名称即是作为标识，也是用来插入类名
     * 比如 RouterService 及TservieName
     */
    HashMap<String, IBaseService> registerService(Context context);
}
