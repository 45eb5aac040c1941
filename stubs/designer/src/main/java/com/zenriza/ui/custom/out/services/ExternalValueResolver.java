/*
 * Each ${NAME} becomes its environment value, else its system property, else an exception;
 * executeSecured rethrows the runner's own failure, suppressing the caught exception.
 */
package com.zenriza.ui.custom.out.services;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the designer: a value ${NAME} is read from the environment,
 * else from the system properties.
 */
public class ExternalValueResolver implements IExternalValueResolver {

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}"); //$NON-NLS-1$

	@Override
	public boolean needResolution(String... values) {
		for (String value : values) {
			if (value != null && VARIABLE.matcher(value).find()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String resolve(String value) throws Exception {
		if (value == null) {
			return null;
		}
		Matcher m = VARIABLE.matcher(value);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String resolved = System.getenv(m.group(1));
			if (resolved == null) {
				resolved = System.getProperty(m.group(1));
			}
			if (resolved == null) {
				throw new Exception("Unknown value " + m.group()); //$NON-NLS-1$
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(resolved));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	@Override
	public <T> T executeSecured(SecuredRunnerWithResut<T> runner) throws Exception {
		try {
			return runner.runWithResult();
		} catch (Exception e) {
			Exception failure = runner.getFailure();
			failure.addSuppressed(e);
			throw failure;
		}
	}

}
