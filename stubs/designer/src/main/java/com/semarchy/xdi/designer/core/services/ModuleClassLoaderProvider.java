package com.semarchy.xdi.designer.core.services;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the designer: a module is a folder of jars below the folder
 * named by the system property {@value #MODULES_DIR}; each gets one class
 * loader.
 */
public class ModuleClassLoaderProvider implements IModuleClassLoaderProvider {

	public static final String MODULES_DIR = "designer.modules"; //$NON-NLS-1$

	private final Map<String, ClassLoader> loaders = new HashMap<>();

	@Override
	public synchronized ClassLoader getClassLoader(ClassLoader parent, String module, ClassLoaderValidator validator) throws ModuleServiceException {
		try {
			ClassLoader loader = loaders.get(module);
			if (loader == null) {
				File[] jars = new File(System.getProperty(MODULES_DIR, "modules"), module).listFiles((d, n) -> n.endsWith(".jar")); //$NON-NLS-1$ //$NON-NLS-2$
				if (jars == null) {
					throw new IllegalStateException("No module folder " + module); //$NON-NLS-1$
				}
				URL[] urls = new URL[jars.length];
				for (int i = 0; i < jars.length; i++) {
					urls[i] = jars[i].toURI().toURL();
				}
				loader = new URLClassLoader(urls, parent);
			}
			validator.checkClassLoader(loader);
			loaders.put(module, loader);
			return loader;
		} catch (Exception e) {
			throw new ModuleServiceException("Invalid module " + module + ": " + e, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

}
