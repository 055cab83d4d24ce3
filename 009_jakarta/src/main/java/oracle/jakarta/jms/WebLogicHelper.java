package oracle.jakarta.jms;

import jakarta.transaction.TransactionManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.transaction.xa.XAResource;

/**
 *
 * WebLogicHelper provides matching services that can be used
 * by the AQ JMS driver to tailor its behavior depending on 
 * whether it is running in the WebLogic server.
 *
 */
public class WebLogicHelper
{

	/**
	 * Can indicate whether this is running in the WebLogic server though the use of
	 * the isServer method in the weblogic.jms.foreign.ForeignAQIntegration class.
	 *
	 */
	private static boolean s_runningInsideWLServer;


	/**
	 * XAResource created using the ForeignAQIntegration.createIgnoredXAResource method. 
	 */
	private static XAResource s_ignoreXAResource;

	/**
	 * The WebLogic transaction manager will be used to obtain access to the current active JTA transaction.
	 * It will be created using the ForeignAQIntegration.getTransactionManager method.
	 */
	private static TransactionManager s_wlsTransactionManager;

	/**
	 * Allusions to classes and methods that are part of the WebLogic server classes. Used below
	 * in conjuction with Reflactive invoication for obtaining the values detailed above.
	 */
        private static final String CLASS_NAME_ForeignAQIntegration = "weblogic.jms.foreign.ForeignAQIntegration";
        /**
         * Resolved reflectively so the driver has no compile-time dependency on WebLogic classes.
         */
        private static final String METHOD_NAME_createIgnoredXAResource = "createIgnoredXAResource";
        private static final String METHOD_NAME_isServer = "isServer";
        private static final String METHOD_NAME_getTransactionManager = "getTransactionManager";

	/**
	 * Calls the necessary methods to determine whether the AQ JMS driver is running inside the WebLogic server.
	 *
	 * If a ClassNotFoundException is encountered then s_runningInsideWLServer will be set to false. If a NoSuchMethodException,
	 * IllegalAccessException or InvocationTargetException is encountered then the reflection op cannot meet the desired needs of
	 * the code so a RuntimeException is thrown.
	 *
	 */
	static
	{
		AQjmsOracleDebug.trace(3, "WeblogicHelper static initializer", "enter");

		try {
			// Loading the class is the WebLogic probe: ClassNotFoundException simply means not in
			// WebLogic, while the other reflection failures abort class initialization.
			Class aqIntegrationClass = Class.forName(CLASS_NAME_ForeignAQIntegration);
	       		Method createIgnorXARMethod = aqIntegrationClass.getDeclaredMethod(METHOD_NAME_createIgnoredXAResource);
			Method isServerMethod = aqIntegrationClass.getDeclaredMethod(METHOD_NAME_isServer);
			Method getTransactionManager = aqIntegrationClass.getDeclaredMethod(METHOD_NAME_getTransactionManager);
	
			// Static methods, hence the null target; the Boolean result is unboxed and would fail
			// if null.
			s_runningInsideWLServer = (Boolean)isServerMethod.invoke(null);
			// The ignored XA resource is fetched whenever the class exists, even outside the
			// server.
			s_ignoreXAResource = (XAResource)createIgnorXARMethod.invoke(null);

			if (s_runningInsideWLServer) {
				// Fetched only inside the server, so getTranactionManager returns null elsewhere.
				s_wlsTransactionManager = (TransactionManager)getTransactionManager.invoke(null);
			}
		} catch (ClassNotFoundException cnfe) {
			s_runningInsideWLServer = false;
			s_ignoreXAResource = null;
		} catch (NoSuchMethodException nsme) {
			AQjmsOracleDebug.traceEx(5, "WeblogicHelper static initializer", nsme);
			throw new RuntimeException("Internal Error: the desired method is not found on the class " +
				CLASS_NAME_ForeignAQIntegration, nsme);
		} catch (IllegalAccessException iae) {
			AQjmsOracleDebug.traceEx(5, "WeblogicHelper static initializer", iae);
			throw new RuntimeException("Internal Error: cannot invoke the desired method on the class" +
				CLASS_NAME_ForeignAQIntegration, iae);
		} catch (InvocationTargetException ite) {
			AQjmsOracleDebug.traceEx(5, "WeblogicHelper static initializer", ite);
			throw new RuntimeException("Internal Error: cannot invoke the desired method on the class" +
				CLASS_NAME_ForeignAQIntegration, ite);
		}

		AQjmsOracleDebug.trace(3, "WeblogicHelper static initializer",
			"exit. runningInsideWLServer:" + s_runningInsideWLServer);
	}

        /**
	 * Return whether this is running in the Weblogic server.
	 * @return true if running inside the Weblogic server, otherwise false.
         */
        public static boolean runningInWLServer()
        {
                return s_runningInsideWLServer;
        }

	/**
	 * Return the ignored XA resource
	 * @return ignored XA resource if running inside the Weblogic server, otherwise null.
	 */
	public static XAResource createIgnoredXAResource()
	{
		return s_ignoreXAResource;
	}

	/** 
	 * Return the weblogic transaction manager.
	 * @return weblogic transaction manager if running inside the Weblogic server, otherwise null.
	 */
	public static TransactionManager getTranactionManager()
	{
		return s_wlsTransactionManager;
	}
}
