/*
 * Holds one public, mutable static string used as a debug tag.
 */
package com.evrovan.valdatra.app.debug;

public class DebugTags
{
    public static String DEBUG_TAG_PHONE_STATE = "DEBUG_TAG_PHONE_STATE";
}
