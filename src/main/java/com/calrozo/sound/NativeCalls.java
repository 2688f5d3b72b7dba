/*
 * Declares one callback that receives a log message as a string.
 */
package com.calrozo.sound;

public interface NativeCalls {

    void sendLog(String s);
}
