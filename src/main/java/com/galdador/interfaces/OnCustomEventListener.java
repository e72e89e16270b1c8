/*
 * Callback with no arguments, fired for one custom event.
 */
package com.galdador.interfaces;

public interface OnCustomEventListener {
    public void onEvent();
}
