/*
 * Empty base class extended by CallForwardCodes, with no members.
 */
package com.sg.quaririo.util;

public class CallCodeBase {

}
