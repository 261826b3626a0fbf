package com.lormetec.annonation.apt;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the key under which TService holds a service (as TService_http registers "IHttpService"). */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface IService {
    String value();
}
