/*
 * Start registers the module loader and external value services without properties, and sets the
 * default instance, which stop clears.
 */
package com.zenriza.ui.custom.out;

import com.semarchy.xdi.designer.core.services.IModuleClassLoaderProvider;
import com.semarchy.xdi.designer.core.services.ModuleClassLoaderProvider;
import com.zenriza.ui.custom.out.services.ExternalValueResolver;
import com.zenriza.ui.custom.out.services.IExternalValueResolver;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Stand-in for the designer: its bundle, which registers the module class
 * loader and external value services.
 */
public class Activator implements BundleActivator {

	private static Activator plugin;

	private Bundle bundle;

	@Override
	public void start(BundleContext context) throws Exception {
		bundle = context.getBundle();
		context.registerService(IModuleClassLoaderProvider.class, new ModuleClassLoaderProvider(), null);
		context.registerService(IExternalValueResolver.class, new ExternalValueResolver(), null);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
	}

	public static Activator getDefault() {
		return plugin;
	}

	public Bundle getBundle() {
		return bundle;
	}

}
