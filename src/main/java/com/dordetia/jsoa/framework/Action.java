package com.dordetia.jsoa.framework;

/**
 * One step of an ActionManager chain; run gets the event the chain was fired with.
 */
public interface Action {
	void run(Object arg);
}
