/*
 * Empty class with no fields or methods; its instances carry only their type.
 */
package com.sg.quaririo.event;

public class CallItemEvent {
}
