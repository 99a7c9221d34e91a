/*
 * Stand-in for the native kernel's value type that style data may carry; the Java side only casts
 * to it.
 */
package com.zentaria.nativebasicutil.data;

public class NativeValue {
}
