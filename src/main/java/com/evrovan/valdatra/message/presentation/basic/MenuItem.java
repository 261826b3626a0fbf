/*
 * Plain holder with one package-visible name string and no methods.
 */
package com.evrovan.valdatra.message.presentation.basic;

public class MenuItem {
    String name;
}
