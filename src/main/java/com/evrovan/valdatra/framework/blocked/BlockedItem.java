/*
 * Holds one blocked call row as BlockedCallTable's mapper fills it, adding name, date and remark
 * to the inherited fields.
 */
package com.evrovan.valdatra.framework.blocked;

public class BlockedItem extends BlockedItemBase {

    public String phoneName;

    public long date;

    public String remark;

}
