/*
 * Declares a final class with no members; it can be instantiated but defines nothing.
 */
package com.solderex.palmvein.usb;

public final class SDUSBConstant {
}
