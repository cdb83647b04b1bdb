package net.telvito.logging;

import com.telvito.common.annotation.Nullable;

import org.apache.commons.logging.Log;

/**
 * A log with formatted debug messages.
 */
public class AvcLog extends LogWrapper {

	public AvcLog(final Log log) {

		super(log);
	}

	/**
	 * Logs String.format of the format and arguments at debug level.
	 */
	public void debugf(final String format, @Nullable final Object... args) {

		log.debug(String.format(format, args));
	}
}
