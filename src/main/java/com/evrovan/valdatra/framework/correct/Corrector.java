/*
 * Declares an empty interface with no methods, which CorrectionManager implements.
 */
package com.evrovan.valdatra.framework.correct;

abstract public interface Corrector {
}
