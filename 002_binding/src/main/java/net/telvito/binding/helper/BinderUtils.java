package net.telvito.binding.helper;

import com.telvito.util.AbstractUtils;

/**
 * Base of the binding helper classes.
 */
public abstract class BinderUtils extends AbstractUtils {

}
