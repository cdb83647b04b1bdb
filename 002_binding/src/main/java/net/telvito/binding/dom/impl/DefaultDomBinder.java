/*
 * Holds one lazily created shared DefaultDomBinder. getInstance reads the volatile field without
 * locking and calls the synchronized loader, which checks again, only while the field is still
 * null.
 */
package net.telvito.binding.dom.impl;

import net.telvito.binding.dom.DomBinder;

/**
 * singleton class.
 */
public final class DefaultDomBinder extends JaxenDomBinder {

	public static DomBinder getInstance() {

		if (instance == null) {

			loadInstance();
		}

		return instance;
	}

	private static volatile DomBinder instance = null;

	private static synchronized void loadInstance() {

		if (instance != null) {

			return;
		}

		instance = new DefaultDomBinder();
	}
}
