/*
 * Adapts a commons-logging Log by delegation: every logging and level-check call on this abstract
 * class is forwarded unchanged to the wrapped Log. Subclasses inherit all of this forwarding and
 * can override only the methods whose behaviour they want to change. The wrapper holds no state
 * beyond the delegate.
 */
package net.telvito.logging;

import com.telvito.common.annotation.Nullable;
import com.telvito.util.ExceptionUtils;

import org.apache.commons.logging.Log;

public abstract class LogWrapper implements Log {

	/**
	 * The delegate that every method forwards to; final and set once in the constructor, and
	 * protected so subclasses can call it directly.
	 */
	protected final Log log;

	public LogWrapper(final Log log) {

		// Stores the value returned by ExceptionUtils.nonNullArgument, which checks the argument
		// under the name "log".
		this.log = ExceptionUtils.nonNullArgument(log, "log");
	}

	@Override
	public void debug(@Nullable final Object message) {

		log.debug(message);
	}

	@Override
	public void debug(@Nullable final Object message, @Nullable final Throwable t) {

		log.debug(message, t);
	}

	@Override
	public void error(@Nullable final Object message) {

		log.error(message);
	}

	@Override
	public void error(@Nullable final Object message, @Nullable final Throwable t) {

		log.error(message, t);
	}

	@Override
	public void fatal(@Nullable final Object message) {

		log.fatal(message);
	}

	@Override
	public void fatal(@Nullable final Object message, @Nullable final Throwable t) {

		log.fatal(message, t);
	}

	@Override
	public void info(@Nullable final Object message) {

		log.info(message);
	}

	@Override
	public void info(@Nullable final Object message, @Nullable final Throwable t) {

		log.info(message, t);
	}

	/**
	 * Level checks answer straight from the delegate, unaffected by any subclass override of the
	 * message methods.
	 */
	@Override
	public boolean isDebugEnabled() {

		return log.isDebugEnabled();
	}

	@Override
	public boolean isErrorEnabled() {

		return log.isErrorEnabled();
	}

	@Override
	public boolean isFatalEnabled() {

		return log.isFatalEnabled();
	}

	@Override
	public boolean isInfoEnabled() {

		return log.isInfoEnabled();
	}

	@Override
	public boolean isTraceEnabled() {

		return log.isTraceEnabled();
	}

	@Override
	public boolean isWarnEnabled() {

		return log.isWarnEnabled();
	}

	@Override
	public void trace(@Nullable final Object message) {

		log.trace(message);
	}

	@Override
	public void trace(@Nullable final Object message, @Nullable final Throwable t) {

		log.trace(message, t);
	}

	@Override
	public void warn(@Nullable final Object message) {

		log.warn(message);
	}

	/**
	 * The throwable is forwarded as given, including null, as the annotation allows.
	 */
	@Override
	public void warn(@Nullable final Object message, @Nullable final Throwable t) {

		log.warn(message, t);
	}
}
