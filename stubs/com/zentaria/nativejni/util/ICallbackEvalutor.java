/*
 * Stand-in for the native kernel's callback interface: the kernel calls eval with a callback name
 * and reads the results back out of args. Returns whether the name was handled.
 */
package com.zentaria.nativejni.util;

public interface ICallbackEvalutor {
   boolean eval(String name, Object[] args);
}
