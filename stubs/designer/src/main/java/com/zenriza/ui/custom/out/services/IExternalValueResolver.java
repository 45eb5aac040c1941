package com.zenriza.ui.custom.out.services;

/**
 * Stand-in for the designer: resolves the external values, ${NAME}, of
 * connection settings.
 */
public interface IExternalValueResolver {

	boolean needResolution(String... values);

	String resolve(String value) throws Exception;

	/**
	 * Runs the runner; when it fails, throws its {@link SecuredRunnerWithResut#getFailure()}.
	 */
	<T> T executeSecured(SecuredRunnerWithResut<T> runner) throws Exception;

	interface SecuredRunnerWithResut<T> {
		T runWithResult() throws Exception;

		Exception getFailure();
	}

}
