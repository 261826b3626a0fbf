/*
 * Interface with no methods, implemented by QuickTypeServiceImpl.
 */
package com.evrovan.valdatra.framework.recognize.quicktype;

public interface QuickTypeService {
}
