/*
 * A single abstract method, so a lambda can implement it.
 */
package com.mivario.clash.core;

/** The core's callback: it hands each invocation's result back as a string. */
public interface InvokeInterface {
    void onResult(String result);
}
