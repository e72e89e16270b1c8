/*
 * Sets a view of type T, and clears one, reporting success as boolean.
 */
package com.galdador.interfaces;

public interface IViewSetter<T> {
	public void setView(T view);
	public boolean clearView(T view);
}
