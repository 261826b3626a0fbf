/*
 * An empty interface with no members; ActBase keeps one in mActListener.
 */
package com.evrovan.valdatra.framework.acts;

public interface ActListener {

}
