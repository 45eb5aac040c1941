package com.semarchy.xdi.designer.core.services;

/**
 * Stand-in for the designer: gives the class loader of a module, a folder of
 * driver jars.
 */
public interface IModuleClassLoaderProvider {

	ClassLoader getClassLoader(ClassLoader parent, String module, ClassLoaderValidator validator) throws ModuleServiceException;

	interface ClassLoaderValidator {
		void checkClassLoader(ClassLoader toValidate) throws Exception;
	}

	class ModuleServiceException extends Exception {
		private static final long serialVersionUID = 1L;

		public ModuleServiceException(String message, Throwable cause) {
			super(message, cause);
		}
	}

}
