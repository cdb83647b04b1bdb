package com.telvito.util;

/**
 * Base of the classes that hold only static helpers.
 */
public abstract class AbstractUtils {

}
