package com.galdador.baseObjects;

/** The apps' configuration store: the framework's, whose subclasses give each app's values. */
public class VariableStore extends com.libs.utils.VariableStore {
	private static final long serialVersionUID = 1L;
}
