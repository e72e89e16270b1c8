/*
 * Drag direction values, including none when no axis applies.
 */
package com.galdador.interfaces;

public enum E_DraggingDirection {
    none, vertical, horizontal
}
