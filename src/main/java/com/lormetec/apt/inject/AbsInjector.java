/*
 * Per-class injector that TService loads reflectively and runs on a target.
 */
package com.lormetec.apt.inject;

public interface AbsInjector<T> {
    void inject(T t);
}
