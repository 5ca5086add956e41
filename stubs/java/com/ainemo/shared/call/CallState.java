// Stand-in for the Nemo video SDK (device and cloud can't be had): the states of a call.
package com.ainemo.shared.call;

public enum CallState {
    CONNECTING, CONNECTED, DISCONNECTED
}
