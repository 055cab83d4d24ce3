/*
 * Routes a message to the SLF4J method of the chosen level, except that a non-error message from a
 * logger whose name starts with an entry from DevPropertiesLoader is sent to error level with a
 * prefix naming its original level.
 */
package com.jalverex.connector.sapis.util;

import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.slf4j.Logger;

public enum LogWrapper {

	TRACE(l -> l::trace, l -> l::trace),
	DEBUG(l -> l::debug, l -> l::debug),
	INFO(l -> l::info, l -> l::info),
	WARN(l -> l::warn, l -> l::warn),
	ERROR(l -> l::error, l -> l::error);

	private final Function<Logger, BiConsumer<String, Object[]>> logFnc;
	private final Function<Logger, BiConsumer<String, Throwable>> logThrowableFnc;
	private final Set<String> redirectToErrorMatcher;

	LogWrapper(Function<Logger, BiConsumer<String, Object[]>> logFnc,
			Function<Logger, BiConsumer<String, Throwable>> logThrowableFnc) {
		this.logFnc = logFnc;
		this.logThrowableFnc = logThrowableFnc;
		// Each constant reads the set once, when the enum initializes, so later changes to the
		// resource are not seen.
		this.redirectToErrorMatcher = DevPropertiesLoader.getLoggingRedirectToError();
	}

	public void log(Logger logger, String message, Object... params) {
		if (shouldRedirectToErrorLog(logger)) {
			// For example, DEBUG with message "x" becomes an error entry "[REDIRECT:DEBUG] x" with
			// the same parameters.
			ERROR.log(logger, "[REDIRECT:" + this.name() + "] " + message, params);
		} else {
			logFnc.apply(logger).accept(message, params);
		}
	}

	public void logThrowable(Logger logger, String message, Throwable throwable) {
		if (shouldRedirectToErrorLog(logger)) {
			ERROR.logThrowable(logger, "[REDIRECT:" + this.name() + "] " + message, throwable);
		} else {
			logThrowableFnc.apply(logger).accept(message, throwable);
		}
	}

	private boolean shouldRedirectToErrorLog(Logger logger) {
		// ERROR is excluded, so a redirected call never redirects again; the equals test is
		// already covered by startsWith.
		return !this.equals(ERROR) && redirectToErrorMatcher.stream()
				.anyMatch(f -> f.equals(logger.getName()) || logger.getName().startsWith(f));
	}
}
