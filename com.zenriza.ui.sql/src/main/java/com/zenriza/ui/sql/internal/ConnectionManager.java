/*
 * Provides JDBC connections as a declarative OSGi service. getConnectionDescriptor reads a server
 * metadata node into a descriptor of driver class, module, URL, user, password and properties.
 * createJDBCConnection asks the external value resolver whether any value needs resolving and, if
 * so, works on a resolved copy inside the resolver's secured execution. It then loads the driver
 * through the module's class loader and connects. Class loaders per module and driver instances
 * per module and class name are kept in two maps shared across calls. The resolver is found
 * through the context stored by activate.
 */
package com.zenriza.ui.sql.internal;

import com.zenriza.engine.objects.data.baseobjects.SemaphoreManagerI;
import com.zenriza.ui.custom.out.services.IExternalValueResolver;
import com.zenriza.ui.sql.IConnectionProvider;
import com.semarchy.xdi.designer.core.services.IModuleClassLoaderProvider;
import com.semarchy.xdi.engine.common.exceptions.OtherExceptionI;
import com.stambia.md.Configuration;
import com.stambia.md.MdNode;
import com.stambia.md.custom.Util;
import com.stambia.md.util.MdAttributeNativeEvaluator;
import com.stambia.tech.XpathExpression;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.xpath.XPathExpressionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * OSGI Service to aquire connections
 *
 */
@Component(service = IConnectionProvider.class, reference = {@Reference(name = "IExternalValueResolver", service = IExternalValueResolver.class, policy = ReferencePolicy.DYNAMIC)})
public class ConnectionManager implements IConnectionProvider {

	private static Logger logger = LogManager.getLogger(ConnectionManager.class);

	public static final String REF_EXTERNALVALUERESOLVER = "IExternalValueResolver";

	// Mutable descriptor whose fields this class fills directly; getProperties returns the live
	// Properties object, so changes made to it show in the descriptor.
	class ConnectionDescriptor implements IConnectionProvider.IConnectionDescriptor {
		private String userName;
		private String password;
		private String url;
		private String driverClassName;
		private String module;
		private Properties properties = new Properties();

		@Override
		public String getUsername() {
			return userName;
		}

		@Override
		public String getPassword() {
			return password;
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public Properties getProperties() {
			return properties;
		}

		@Override
		public String getDriverClassName() {
			return driverClassName;
		}

		@Override
		public String getModule() {
			return module;
		}
	}

	// Last class loader obtained for each module name, compared on the next connection to detect a
	// changed loader.
	private Map<String, ClassLoader> moduleCLmap = new HashMap<String, ClassLoader>();
	// Driver instances per module name and then per driver class name, reused while the module's
	// class loader stays the same.
	private Map<String, Map<String, Driver>> loadedDrivers = new HashMap<String, Map<String, Driver>>();
	@Reference
	private IModuleClassLoaderProvider clProvider;
	private ComponentContext context;

	@Activate
	public void activate(ComponentContext context) {
		this.context = context;
	}

	@Deactivate
	public void deactivate() {
		this.context = null;
	}

	private ConnectionDescriptor createConnectionDescriptor(MdNode server) {
		final ConnectionDescriptor descriptor = new ConnectionDescriptor();
		// Tries the @driver attribute first and then the internal expression; getValue turns empty
		// results into null.
		String driver = getValue(server, "INTERNAL_JDBC_DRIVER", "@driver");
		boolean isFileDriver = false;
		if (driver == null) {
			try {
				// The driver attribute may be missing,
				// we then must evaluate the driver using the product definition.
				if (server.getDefType().equals("com.stambia.file.server")) {
					driver = "com.stambia.jdbc.driver.file.FileDriver";
					isFileDriver = true;
				} else {
					driver = server.evaluateMdString("ancestor::product/driver[@default='true']/@class");
				}
			} catch (XPathExpressionException e) {
				if (logger.isDebugEnabled())
					logger.error("Failed to create connexion descriptor on {}", EcoreUtil.getURI(server), e);
			}
		}
		descriptor.driverClassName = driver;
		descriptor.module = getValue(server, "INTERNAL_MODULE", "@module");
		descriptor.password = getValue(server, "INTERNAL_JDBC_PASSWORD", "@password");
		descriptor.url = getValue(server, "INTERNAL_JDBC_URL", "@url");
		if (descriptor.url == null && isFileDriver) {
			descriptor.url = "jdbc:semarchy:file";
		}

		descriptor.userName = getValue(server, "INTERNAL_JDBC_USER", "@user");
		
		// Password decrypt
		try {
			// A non-empty password is replaced by the value getStringAsciiInfo returns for it;
			// null or empty passwords are kept as they are.
			if (descriptor.password != null && !descriptor.password.isEmpty()) {
				SemaphoreManagerI semaphoreManager = new SemaphoreManagerI();
				semaphoreManager.getIsSemaphore("Incorrect Semaphore");
				String decrypt = semaphoreManager.getStringAsciiInfo(descriptor.password);
				descriptor.password = decrypt;
			}
		} catch (OtherExceptionI e) {
			e.printStackTrace();
		}
		// Stays true only when the property reference expression yields a collection and reading
		// it completes. Otherwise the finally block falls back to the server's own property nodes.
		boolean propertiesHandledByXpath = false;
		try {
			XpathExpression expr = Util.findXpathExpressions(server, "INTERNAL_PROPERTIES_REF");
			if (expr != null) {
				Object result = server.evaluateXpathExpressionMdSet("INTERNAL_PROPERTIES_REF");
				if (result instanceof Collection) {
					// It has been handled
					propertiesHandledByXpath = true;
					for (Object item : (Collection) result) {
						if (item instanceof MdNode) {
							String value = MdAttributeNativeEvaluator.readAttribute("value", (MdNode) item, null);
							descriptor.properties.put(((MdNode) item).getName(), value);
						}
					}
				} else {
					log("xPathExpression INTERNAL_PROPERTIES_REF does not return a collection, the xPathExpression is ignored", null);
				}
			}
		} catch (Throwable t) {
			// the properties read so far are partial: the defaults are read too
			propertiesHandledByXpath = false;
			log(Messages.ConnectionManager_1, t);
		} finally {
			if (!propertiesHandledByXpath) {
				// Properties are handled by default
				for (MdNode node : server.getNodeByCode("com.stambia.rdbms.property")) {
					String value = null;
					try {
						value = MdAttributeNativeEvaluator.readAttribute("value", node, null);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					// Empty or unreadable values are skipped, so such properties are left out
					// rather than passed to the driver as empty strings.
					if (value == null || value.isEmpty()) {
						continue;
					}
					descriptor.properties.put(node.getName(), value);
				}
			}

		}

		try {
			XpathExpression expr = Util.findXpathExpressions(server, "INTERNAL_EXTRA_PROPERTIES");
			if (expr != null) {
				String s = server.evaluateXpathExpression("INTERNAL_EXTRA_PROPERTIES");
				if (s != null && !s.isEmpty()) {
					Properties extra = new Properties();
					// The text is parsed in Properties file syntax, and putAll lets its keys
					// override earlier ones. For "a=1" and "b=2" on two lines, keys a and b become
					// 1 and 2 whatever they held before. A failure is logged and keeps the earlier
					// properties.
					extra.load(new StringReader(s));
					descriptor.properties.putAll(extra);
				}
			}
		} catch (Throwable t) {
			log("Failed to evaluate INTERNAL_EXTRA_PROPERTIES", t);
		}
		return descriptor;
	}

	// Reads the plain XPath first, ignoring its errors, and falls back to the internal expression
	// only on null or an empty string. An empty final value becomes null, and an error in the
	// internal expression also returns null.
	private static String getValue(Configuration node, String internalXpath, String xpath) {
		try {
			String value = null;
			try {
				value = node.evaluate(xpath);
			} catch (Exception e) {
			}
			if (internalXpath != null && !internalXpath.isEmpty() && (value == null || value.isEmpty())) {

				value = node.evaluateXpathExpression(internalXpath);
			}
			if (value != null && value.isEmpty()) {
				value = null;
			}

			return value;
		} catch (XPathExpressionException e) {
			if (logger.isDebugEnabled())
				logger.error(e);
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.zenriza.ui.sql.IConnectionProvider#getConnectionDescriptor(com.stambia.md.MdNode)
	 */
	@Override
	public IConnectionDescriptor getConnectionDescriptor(MdNode serverNode) {
		return createConnectionDescriptor(serverNode);
	}

	private Connection doConnect(Driver driver, String url, Properties props) throws Exception {
		return driver.connect(url, props);
	}

	/* (non-Javadoc)
	 * @see com.zenriza.ui.sql.IConnectionProvider#createJDBCConnection(com.zenriza.ui.sql.IConnectionProvider.IConnectionDescriptor)
	 */
	@Override
	public Connection createJDBCConnection(IConnectionDescriptor infos) throws Exception {
		final IExternalValueResolver resolver = getResolver();
		boolean propsNeedResolution = needResolutionInfosProps(infos.getProperties(), resolver);
		// Resolution is needed when the resolver flags any of the five descriptor values or any
		// property value. In that case the connection is built from a resolved copy inside
		// executeSecured, and getFailure supplies an SQLException carrying the manager's failure
		// message.
		if (resolver.needResolution(infos.getModule(), infos.getDriverClassName(), infos.getUrl(), infos.getUsername(), infos.getPassword()) || propsNeedResolution) {
			return resolver.executeSecured(new IExternalValueResolver.SecuredRunnerWithResut<Connection>() {

				@Override
				public Connection runWithResult() throws Exception {
					IConnectionDescriptor resolvedInfos = getResolvedInfos(infos, resolver);
					return createConnection(resolvedInfos);
				}

				public Exception getFailure() {
					return new SQLException(Messages.ConnectionManager_4);
				}
			});
		}
		return createConnection(infos);
	}

	// Casts each property value to String and stops at the first one the resolver flags.
	private boolean needResolutionInfosProps(Properties props, IExternalValueResolver resolver) {
		for (Map.Entry<Object, Object> entry : props.entrySet()) {
			if (resolver.needResolution((String) entry.getValue())) {
				return true;
			}
		}
		return false;
	}

	// Creates a new descriptor for the scalar values, but its properties are the object taken from
	// infos, updated in place by getResolvedInfosProperties.
	protected IConnectionDescriptor getResolvedInfos(IConnectionDescriptor infos, IExternalValueResolver resolver) throws Exception {
		ConnectionDescriptor resolved = new ConnectionDescriptor();
		resolved.driverClassName = resolver.resolve(infos.getDriverClassName());
		resolved.module = resolver.resolve(infos.getModule());
		resolved.url = resolver.resolve(infos.getUrl());
		resolved.userName = resolver.resolve(infos.getUsername());
		resolved.password = resolver.resolve(infos.getPassword());

		resolved.properties = getResolvedInfosProperties(infos.getProperties(), resolver);
		return resolved;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private Properties getResolvedInfosProperties(Properties props, IExternalValueResolver resolver) throws Exception {
		for (Map.Entry<Object, Object> entry : props.entrySet()) {
			// Only flagged values are replaced, under the same keys, and the same Properties
			// object is returned.
			if (resolver.needResolution((String) entry.getValue())) {
				props.replace(entry.getKey(), resolver.resolve((String) entry.getValue()));
			}
		}
		return props;
	}

	@SuppressWarnings("resource")
	private Connection createConnection(IConnectionDescriptor infos) throws Exception, IModuleClassLoaderProvider.ModuleServiceException,
			ClassNotFoundException, InstantiationException, IllegalAccessException {
		final ClassLoader cl;
		// Requests the module's loader with this bundle's class loader passed in; the validator
		// has the provider check that the driver class loads from a candidate. This needs
		// Activator.getInstance to be set.
		cl = clProvider.getClassLoader(Activator.getInstance().getBundle().adapt(BundleWiring.class).getClassLoader(),
				infos.getModule(), new IModuleClassLoaderProvider.ClassLoaderValidator() {

					public void checkClassLoader(ClassLoader toValidate) throws Exception {
						toValidate.loadClass(infos.getDriverClassName());
					}
				});
		ClassLoader old = moduleCLmap.put(infos.getModule(), cl);
		// Identity comparison: the first call for a module (old is null) or a different loader
		// counts as a change. It clears the module's cached drivers, so no instance of a class
		// from an earlier loader is reused.
		boolean clModified = old != cl;
		// Use map to keep the drivers loaded and clear it when cl has changed
		Map<String, Driver> drivers = loadedDrivers.get(infos.getModule());
		if (drivers == null) {
			loadedDrivers.put(infos.getModule(), drivers = new HashMap<String, Driver>());
		}
		if (clModified) {
			drivers.clear();
		}
		AtomicReference<Driver> driverRef = new AtomicReference<Driver>(drivers.get(infos.getDriverClassName()));
		// On a cache miss the driver is created through its no-argument constructor and cached
		// under its class name.
		if (driverRef.get() == null) {
			Class<?> driverCls = cl.loadClass(infos.getDriverClassName());
			driverRef.set((Driver) driverCls.newInstance());
			drivers.put(infos.getDriverClassName(), driverRef.get());
		}
		final Properties props = new Properties();
		// user and password are set only when non-empty. The descriptor properties are added
		// afterwards, so a "user" or "password" entry among them replaces these.
		if (infos.getUsername() != null && infos.getUsername().isEmpty() == false)
			props.setProperty("user", infos.getUsername());
		if (infos.getPassword() != null && infos.getPassword().isEmpty() == false)
			props.setProperty("password", infos.getPassword());
		props.putAll(infos.getProperties());
		// The driver is called directly rather than through DriverManager; under the JDBC
		// contract, connect returns null when the driver does not accept the URL.
		return doConnect(driverRef.get(), infos.getUrl(), props);
	}

	private void log(final String message, Throwable t) {
		// Records a warning under the plug-in ID in the log only; t may be null.
		StatusManager.getManager().handle(new Status(Status.WARNING, Activator.ID, message, t), StatusManager.LOG);
	}

	protected IExternalValueResolver getResolver() throws Exception {
		// Looks the resolver up by the reference name declared in the component annotation, so the
		// two names must match; after deactivate the context is null.
		return context.locateService(REF_EXTERNALVALUERESOLVER);
	}
}
