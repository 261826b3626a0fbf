/*
 * A named item with no owner number.
 */
package com.evrovan.valdatra.framework.telephony.model;

public class DefaultNamedItem extends NamedItem {
    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Protected, so only this package and subclasses can create one.
     */
    protected DefaultNamedItem() {
        super(null);
    }
}
