package com.evrovan.valdatra.framework.refresh;

import java.util.concurrent.Callable;

/**
 * Work that a ConfigLoader repeats: call() is the periodic run, call(Object) a run asked for
 * with a value of its own.
 */
public interface LoaderTask extends Callable<Object> {
	boolean call(Object param) throws Exception;
}
