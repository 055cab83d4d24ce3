/*
 * Holds integer codes, size limits and configuration settings for the JMS layer over Oracle AQ,
 * plus converters from those codes to the JDBC AQ option enums. Settings come in three kinds.
 * Static final flags are read from system properties once, when the class loads. Synchronized lazy
 * getters parse a property on first call and cache it behind a -1 or null marker. Other getters
 * reread the property on every call. The to...Enum methods use the AQ delivery and deviation codes
 * defined here and report unknown codes through AQjmsError. Numbers are reused across groups, so a
 * code only means something within its own group.
 */
package oracle.jakarta.jms;

import jakarta.jms.JMSException;

import java.util.logging.Level;

import oracle.jakarta.AQ.AQConstants;
import oracle.jdbc.aq.AQDequeueOptions;
import oracle.jdbc.aq.AQEnqueueOptions;
import oracle.jdbc.internal.JMSDequeueOptions;
import oracle.jdbc.internal.JMSEnqueueOptions;

// Constants used by AQ JMS APIs
public class AQjmsConstants extends AQConstants {
	// Driver Type that can be used
	static final int JDBC_OCI8 = 1;
	/**
	 * DEFAULT_JDBC_DRIVER resolves to 2, this thin value, and DEFAULT_JDBC_DRIVER_STR names the
	 * same choice as text, so the two defaults must be changed together.
	 */
	static final int JDBC_THIN = 2;

	// Default Driver
	static final int DEFAULT_JDBC_DRIVER = JDBC_THIN;
	// Destination Constants
	static final int QUEUE = 10;
	/**
	 * Destination codes overlap other groups: TOPIC is 20, like SEL_CORRID, STREAM_MESSAGE and
	 * BOOLEAN. A stored code must therefore be read together with the group it came from.
	 */
	static final int TOPIC = 20;

	static final int UNIFIED = 30;

	// Delivery Mode Constants
	static final int PERSISTENT = 2;
	/**
	 * JMS delivery mode numbers run opposite to the AQ ones below: JMS PERSISTENT is 2 while
	 * AQ_PERSISTENT is 1. Passing 2 straight into toEnqueueDeliveryModeEnum would therefore select
	 * BUFFERED.
	 */
	static final int NON_PERSISTENT = 1;

	// AQ specific Delivery Mode Constants
	static final int AQ_IN_MEMORY = 2;
	static final int AQ_PERSISTENT = 1;
	/**
	 * Value 3 is accepted only by the two dequeue delivery filter converters; both enqueue
	 * delivery mode converters reject it.
	 */
	static final int AQ_PERSISTENT_OR_IN_MEMORY = 3;

	// JMS Header Constants
	static final int DEFAULT_PRIORITY = 1;
	static final int MIN_JMS_PRIORITY = 0;
	static final int MAX_JMS_PRIORITY = 9;

	// Message Property Value Types
	static final int STRING_PROPERTY = 100;
	static final int NUMBER_PROPERTY = 200;
	/**
	 * STRING_PROPERTY and NUMBER_PROPERTY lie outside the 20 to 29 range used for the individual
	 * Java value types, so the two groups cannot collide with each other.
	 */
	static final int BOOLEAN = 20;
	static final int BYTE = 21;
	static final int SHORT = 22;
	static final int INT = 23;
	static final int LONG = 24;
	static final int FLOAT = 25;
	static final int DOUBLE = 26;
	static final int STRING = 27;
	static final int CHAR = 28;
	static final int BYTE_ARRAY = 29;

	// Move Message Sequence Deviation Modes
	static final int DEVIATION_BEFORE = 2;
	/**
	 * Only these two values are recognised by toSequenceDeviationEnum; every other value,
	 * including 0 and 1, goes to its error path.
	 */
	static final int DEVIATION_TOP = 3;

	// Access modes
	static final int READONLY = 0;
	static final int WRITEONLY = 1;
	static final int READWRITE = 2;

	// Rule and selector types
	static final int SUBS_RULE = 10;
	static final int SEL_CORRID = 20;
	static final int SEL_MSGID = 30;
	static final int ADT_RULE = 40;
	static final int SEL_DEQCND = 50;

	// Message types for raw payload messages
	static final int BYTES_MESSAGE = 10;
	/**
	 * These raw payload codes are separate from JMS_BYTES_MESSAGE and JMS_STREAM_MESSAGE below,
	 * which use 1 and 2, so the two numberings are not interchangeable.
	 */
	static final int STREAM_MESSAGE = 20;

	public static final int NORMAL = 0;
	public static final int EXCEPTION = 1;

	public static final int WAIT_FOREVER = -1;
	public static final int WAIT_NONE = 0;

	// JDBC driver defaults
	static final String DEFAULT_JDBC_DRIVER_STR = "thin";

	// MAX SIZES
	static final int MAX_HEADER_PROP_SIZE = 100;
	static final int MAX_PROP_NAME_SIZE = 100;
	static final int MAX_PROP_STR_VAL = 4000;
	static final int MAX_PROPERTIES = 100;
	static final int MAX_RAW_SIZE = 2000;
	/**
	 * MAX_VARCHAR_SIZE is defined through MAX_PROP_STR_VAL, so both equal 4000 and change
	 * together.
	 */
	static final int MAX_VARCHAR_SIZE = MAX_PROP_STR_VAL;
	static final int MAX_RULE_SIZE = 32767;

	// default value for closeCheckInterval in seconds
	private static final int DEFAULT_CLOSE_CHECK_INTERVAL = 120;
	/**
	 * Cached interval in seconds; -1 means not yet read, and getCloseCheckInterval fills it in on
	 * first use.
	 */
	private static int closeCheckInterval = -1;
	// Minimum value for CLOSE_CHK_INTERVAL
	static final int MIN_CLOSE_CHK_INTERVAL = 1;

	// The XAResource operation XAResource.setTransactionTimeout() is NONE by
	// default
	public static final int NONE = 0;
	public static final int TRANSACTIONAL = 1;

	// Maximum length of names
	static final int MAX_QUEUE_NAME = 30;
	static final int MAX_FULL_QUEUE_NAME = 61;
	static final int MAX_CONSUMER_NAME = 30;
	static final int MAX_SUBSCRIPTION_NAME = 92;
	static final int MAX_ADDRESS = 128;

	static final int MSGID_LEN = 16;
	static final int MAX_CORRELATION_LEN = 128;

	// Maximum number of notifier connections
	static final int MAX_NOTIFIER_CONN = 1024;
	// Sizes for Connection Pool
	static final int DEFAULT_CPOOL_CACHE_SIZE = 50;
	static final int DEFAULT_CPOOL_MIN_LIMIT = 1;
	static final int DEFAULT_CPOOL_INCREMENT = 1;

	// Constants for JNDI Lookup
	public static final String INIT_CTX_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	public static final String SERVER_DN = "server_dn";

	public static final String LDAP_GEN_ATTR = "orclDBAQGeneric";
	public static final String LDAP_OWN_ATTR = "orclDBAQObjOwner";
	public static final String LDAP_NAM_ATTR = "orclDBAQObjName";
	public static final String LDAP_TYP_ATTR = "orclDBAQObjType";
	public static final String LDAP_PTR_ATTR = "orclDBAQPointerAttr";
	public static final String LDAP_CN_ATTR = "cn";

	static final int PRESENTATION_RAW = 1;

	public static final String LDAP_QUEUE_DIR = "oracledbqueues";
	public static final String LDAP_QUTAB_DIR = "oracledbqueuetables";
	public static final String LDAP_AGENT_DIR = "oracledbagents";
	public static final String LDAP_CONN_DIR = "oracledbconnections";
	public static final String LDAP_JMSSB_DIR = "oracledbjmssubscribers";

	static final int VERSION_8_1_6_0_0 = 1;
	/**
	 * INT_LENGTH also sizes EMPTY_STREAM_MESSAGE_SIZE, so an empty stream message occupies exactly
	 * 4 bytes.
	 */
	static final int INT_LENGTH = 4;
	// Socket accept timeout for notification: 2 minutes
	static final int AQ_SOCKET_ACCEPT_TIMEOUT = 120 * 1000;

	// Payload types - used to get payload information
	static final int DESTPLOAD_JMSTYPE = 1;
	static final int DESTPLOAD_USERADT = 2;
	static final int DESTPLOAD_ANYDATA = 3;
	static final int DESTPLOAD_JMSTYPE_SHARDED = 4;

	static final int JMS_TEXT_MESSAGE = 0;
	static final int JMS_BYTES_MESSAGE = 1;
	static final int JMS_STREAM_MESSAGE = 2;
	static final int JMS_MAP_MESSAGE = 3;
	static final int JMS_OBJECT_MESSAGE = 4;
	static final int JMS_MESSAGE = 100;

	// Type of payload
	static final int NOT_GENERAL_PAYLOAD = 0;
	static final int IS_GENERAL_PAYLOAD = 1;

	// Default chunk size for JMS streaming
	static final int DEFAULT_CHUNK_SIZE_STREAMING = 8 * 1024;

	// 4 bytes for length
	static final int EMPTY_STREAM_MESSAGE_SIZE = INT_LENGTH;

	// Oracle error codes
	static final int CONSUMER_CLOSE_ERR = 24035;
	static final int DEST_CLOSE_ERR = 24010;
	static final int SERVER_NOT_AVAILABLE = 1034;

	// Properties constants
	// JMS notification
	static final String MAX_NTF_CONNECTIONS = "oracle.jakarta.jms.max_ntf_connections";
	// UCP connection pool
	static final String USE_UCP = "oracle.jakarta.jms.ucp";
	static final String UCP_INIT_SIZE = "oracle.jakarta.jms.ucp.initsize";
	static final String UCP_INACTIVE_PROP = "oracle.jakarta.jms.ucp.inactivetimeout";
	// default it is set to 0, does not expires.
	static final int UCP_INACTIVE_TIMEOUT_DEFAULT = 0;

	static final String UCP_CONNECTION_REUSE_CNT = "oracle.jakarta.jms.ucp.reusecount";
	static final int UCP_CONNECTION_REUSE_CNT_DEFAULT = 0;

	static final String UCP_TRACE_LEVEL = "oracle.jakarta.jms.ucp.trace";
	static final Level UCP_TRACE_LEVEL_DEFAULT = Level.OFF;
	// default it is zero
	static final String UCP_MIN_SIZE = "oracle.jakarta.jms.ucp.minsize";
	static final String DEFAULT_UCPMINSIZE = "0";
	/**
	 * The maximum size default below is Integer.MAX_VALUE rendered as text, "2147483647", while
	 * the minimum default above is the text "0".
	 */
	static final String UCP_MAX_SIZE = "oracle.jakarta.jms.ucp.maxsize";

	// default is infinity.
	static final String DEFAULT_UCPMAXSIZE = (Integer.toString(Integer.MAX_VALUE));
	static final String UCP_FCF_CONFIG = "oracle.jakarta.jms.ucp.fcf";
	static final String DEFAULT_UCP_FCF_CONFIG = "false";

	static final String UCP_ONS_CONFIG = "oracle.jakarta.jms.ons.config";

	static final String UCP_DELAY_CLN = "oracle.jakarta.jms.ucp.delay.clean";
	static final String DEFAULT_UCP_DELAY_CLN = "false";

	static final String UCP_CLN_WAIT = "oracle.jakarta.jms.ucp.clean.wait";
	static final String DEFAULT_UCP_CLN_WAIT = "10";

	// teq session optimization
	static final String TEQ_SESSION_ONLY_PROP = "oracle.jakarta.jms.teq.only";
	/**
	 * TEQ_SESSION_ONLY_PROP repeats the property name that TEQ_SESSION_ONLY reads further down.
	 * The default text "FALSE" yields false, because Boolean.valueOf ignores case.
	 */
	static final String DEFAULT_TEQ_SESSION_ONLY = "FALSE";

	// If enabled, closed subscribers cached in the pool are freed.
	// The default value is "false"
	private static final boolean DEFAULT_FREE_CLOSED_SUB = false;
	/**
	 * Each flag in this block is fixed once, when the class is initialised. The boolean default is
	 * turned into text with "" + and handed to AQjmsUtil.getSystemProperty. Boolean.valueOf then
	 * yields true only for the text true in any case, so a value such as yes or 1 gives false.
	 * Changing the system property after class load has no effect.
	 */
	static final boolean FREE_CLOSED_SUB = Boolean.valueOf(AQjmsUtil.getSystemProperty(
			"oracle.jakarta.jms.freeclosedsub", "" + DEFAULT_FREE_CLOSED_SUB));

	// This is used for debugging.
	private static final boolean DEFAULT_SYNC_DEBUG = false;
	static final boolean SYNC_DEBUG = Boolean.valueOf(AQjmsUtil.getSystemProperty("oracle.jakarta.jms.syncDebug",
			"" + DEFAULT_SYNC_DEBUG));

	// Flag to make the behaviour compliant to the specifications.
	// Defaults to true when running inside WebLogic Server.
	private static final boolean DEFAULT_COMPLIANCE = WebLogicHelper.runningInWLServer();
	/**
	 * DEFAULT_COMPLIANCE calls WebLogicHelper during class initialisation and must stay declared
	 * above this line, because static initialisers run in textual order.
	 */
	static final boolean IS_COMPLIANT = Boolean.valueOf(AQjmsUtil.getSystemProperty(
			"oracle.jakarta.jms.j2eeCompliant", "" + DEFAULT_COMPLIANCE));

	/**
	 * This flag tells whether we should use the JDBC Advanced Queueing APIs.
	 * Default - true
	 */
	private static final boolean DEFAULT_USE_JDBC_AQ = true;
	/**
	 * Exposed through useJdbcAQ(); it stays true unless the property is set to some text other
	 * than true.
	 */
	static final boolean USE_JDBC_AQ = Boolean.valueOf(AQjmsUtil.getSystemProperty("oracle.jakarta.jms.useJdbcAQ",
			"" + DEFAULT_USE_JDBC_AQ));

	/*
	 * If enabled, message priority is ignored. Disabled by default.
	 */
	private static final boolean DEFAULT_IGNORE_PRIORITY = false;
	static final boolean IGNORE_PRIORITY = Boolean.valueOf(AQjmsUtil.getSystemProperty(
			"oracle.jakarta.jms.ignorePriority", "" + DEFAULT_IGNORE_PRIORITY));

	/*
	 * If enabled, JMS will use JDBC arrays for passing arrays of buffers to the
	 * server.
	 */
	private static final boolean DEFAULT_USE_JDBC_ARRAY = false;
	static final boolean USE_JDBC_ARRAY = Boolean.valueOf(AQjmsUtil.getSystemProperty(
			"oracle.jakarta.jms.usejdbcarray", "" + DEFAULT_USE_JDBC_ARRAY));

	/*
	 * Controls ordering when a selector is used. Enabled by default.
	 */
	private static final boolean DEFAULT_ORDER_WITH_SELECTOR = true;
	static final boolean ORDER_WITH_SELECTOR = Boolean.valueOf(AQjmsUtil.getSystemProperty(
			"oracle.jakarta.jms.orderWithSelector", "" + DEFAULT_ORDER_WITH_SELECTOR));

	/*
	 * If enabled the subscribers will not be verified when enqueuing to topics.
	 * Default value is FALSE
	 */
	private static final boolean DEFAULT_NO_SUB_CHECK = false;
	static final boolean NO_SUB_CHECK = Boolean.valueOf(AQjmsUtil.getSystemProperty(
			"oracle.jakarta.jms.noSubCheck", "" + DEFAULT_NO_SUB_CHECK));

	/*
	 * If enabled, the subscriber rule check is forced. Default value is FALSE
	 */
	private static final boolean DEFAULT_FORCE_SUB_RULE_CHECK = false;
	static final boolean FORCE_SUB_RULE_CHECK = Boolean.valueOf(AQjmsUtil.getSystemProperty(
			"oracle.jakarta.jms.forceSubRuleCheck", "" + DEFAULT_FORCE_SUB_RULE_CHECK));

	// Use temporary lobs for enqueue
	private static final boolean DEFAULT_USETEMPLOBS = false;
	static final boolean IS_USETEMPLOBS = Boolean.valueOf(AQjmsUtil.getSystemProperty(
			"oracle.jakarta.jms.useTemplobsForEnqueue", "" + DEFAULT_USETEMPLOBS));

	// Cache temporary lobs for enqueue
	private static final boolean DEFAULT_CACHE_TEMPLOBS = false;
	static final boolean CACHE_TEMPLOBS = Boolean.valueOf(AQjmsUtil.getSystemProperty(
			"oracle.jakarta.jms.cacheTemplobsForEnqueue", "" + DEFAULT_CACHE_TEMPLOBS));

	// Strongly typed selectors; defaults to true when running inside
	// WebLogic Server
	private static final boolean DEFAULT_SELTYPES = WebLogicHelper.runningInWLServer();
	/**
	 * Private and reachable only through isStronglyTypedSelector(). Its default depends on
	 * WebLogicHelper, so it must stay below DEFAULT_SELTYPES for the same ordering reason as the
	 * compliance flag.
	 */
	private static final boolean IS_STRONG_SELECTOR_TYPES = Boolean.valueOf(AQjmsUtil.getSystemProperty(
			"oracle.jakarta.jms.stronglyTypedSelectors", "" + DEFAULT_SELTYPES));

	/*
	 * If enabled OCI native path will be taken.
	 */
	private static final boolean DEFAULT_OCI_NATIVE_PATH = true;
	public static final boolean OCI_NATIVE_PATH = Boolean.valueOf(AQjmsUtil.getSystemProperty(
			"oracle.jakarta.jms.ociNativePath", "" + DEFAULT_OCI_NATIVE_PATH));

	/**
	 * Whether linked exceptions are printed.
	 */
	private static final boolean DEFAULT_PRINT_LINKED_EXCEPTION = true;
	public static final boolean PRINT_LINKED_EXCEPTION = Boolean.valueOf(AQjmsUtil.getSystemProperty(
			"oracle.jakarta.jms.printLinkedException", "" + DEFAULT_PRINT_LINKED_EXCEPTION));

	/**
	 * Threshold that choses lobs/raw as transport for messages.
	 */
	private static final long DEFAULT_LONG_LOB_THRESHOLD = 100 * 1024 * 1024; // 100 MB

	/**
	 * -1 marks the threshold as unread; getLongLobThreshold replaces it on its first call.
	 */
	private static long s_longLobThreshold = -1;

	/**
	 * Parses the property on first call and caches it; synchronized so that concurrent first calls
	 * do not interleave. A missing or unparsable value gives 104857600 bytes. Because -1 is the
	 * marker, a property of -1 is stored but still looks unread, so the property is parsed again
	 * on every call.
	 */
	public static synchronized long getLongLobThreshold() {
		if (s_longLobThreshold == -1) {
			String strVal = AQjmsUtil.getSystemProperty("oracle.jakarta.jms.longLobThreshold");
			if (strVal != null) {
				try {
					s_longLobThreshold = Long.parseLong(strVal);
				} catch (NumberFormatException nfe) {
					// Text such as 100MB, which Long.parseLong rejects, lands here and takes the
					// default threshold.
					s_longLobThreshold = DEFAULT_LONG_LOB_THRESHOLD;
				}
			} else
				s_longLobThreshold = DEFAULT_LONG_LOB_THRESHOLD;
		}

		return s_longLobThreshold;
	}

	/**
	 * If enabled caches all datasources in the context
	 */
	private static final boolean DEFAULT_CACHE_DS_IN_CONTEXT = true;
	public static final boolean CACHE_DS_IN_CONTEXT = Boolean.valueOf(AQjmsUtil.getSystemProperty(
			"oracle.jakarta.jms.cacheDSInContext", "" + DEFAULT_CACHE_DS_IN_CONTEXT));

	/**
	 * This flag indicates whether emulated XA is used. Default - true
	 */
	private static final boolean DEFAULT_USE_EMULATED_XA = true;
	public static final boolean USE_EMULATED_XA = Boolean.valueOf(AQjmsUtil.getSystemProperty(
			"oracle.jakarta.jms.useEmulatedXA", "" + DEFAULT_USE_EMULATED_XA));

	/*
	 * If enabled, AQ nondurable subscribers are used.
	 */
	private static final boolean DEFAULT_USE_AQ_NONDURABLE_SUBSCRIBER = true;
	static final boolean USE_AQ_NONDURABLE_SUBSCRIBER = Boolean.valueOf(AQjmsUtil.getSystemProperty(
			"oracle.jakarta.jms.useAQNondurableSubscriber", "" + DEFAULT_USE_AQ_NONDURABLE_SUBSCRIBER));

	/**
	 * This flag determines if Callback or Polling will be used for
	 * notifications.
	 */
	private static final String DEFAULT_USE_JMS_NOTIFICATION = "true";
	/**
	 * The default here is already a string, so "" + leaves it as "true"; notifications stay on
	 * unless the property gives other text.
	 */
	static final boolean USE_JMS_NOTIFICATION = Boolean.valueOf(AQjmsUtil.getSystemProperty(
			"oracle.jakarta.jms.useJmsNotification", "" + DEFAULT_USE_JMS_NOTIFICATION));

	/**
	 * Default notification timeout and ping intervals.
	 */
	static final long DEFAULT_JMS_NOTIFICATION_TIMEOUT = 60 * 60 * 1000; // 1 hour
	static final int INIT_PING_INTERVAL = 1000;
	static final int MAX_PING_INTERVAL = 30000;

	// teq session optimization

	static final boolean TEQ_SESSION_ONLY = Boolean.valueOf(AQjmsUtil.getSystemProperty(
			"oracle.jakarta.jms.teq.only", "" + DEFAULT_TEQ_SESSION_ONLY));

	/**
	 * -1 marks the timeout as unread; getJmsNotificationTimeout fills it on first use.
	 */
	private static long jmsNotificationTimeOut = -1;

	/**
	 * Parses oracle.jakarta.jms.notificationTimeOut once. A missing or non-numeric value gives
	 * 3600000, the one hour default, and that result is cached like a parsed one.
	 */
	static final long getJmsNotificationTimeout() {
		if (jmsNotificationTimeOut == -1) {
			String timeOutString = AQjmsUtil.getSystemProperty("oracle.jakarta.jms.notificationTimeOut");
			if (timeOutString != null) {
				try {
					jmsNotificationTimeOut = Long.parseLong(timeOutString);
				} catch (final NumberFormatException nfe) {
					jmsNotificationTimeOut = DEFAULT_JMS_NOTIFICATION_TIMEOUT;
				}
			} else {
				jmsNotificationTimeOut = DEFAULT_JMS_NOTIFICATION_TIMEOUT;
			}
		}
		return jmsNotificationTimeOut;
	}

	/**
	 * Use Pre 12c Temp destination or not. Get configuration from JMS system
	 * property oracle.jakarta.jms.usePre12TempDestination.
	 */
	private static final String DEFAULT_USE_PRE_12_TEMP_DESTINATION = "false";

	static final boolean USE_PRE_12_TEMP_DESTINATION = Boolean.valueOf(AQjmsUtil.getSystemProperty(
			"oracle.jakarta.jms.usePre12TempDestination", "" + DEFAULT_USE_PRE_12_TEMP_DESTINATION));

	/**
	 * Returns the flag fixed at class load, so the property is never consulted again here.
	 */
	static boolean usePre12TempDestination() {
		return USE_PRE_12_TEMP_DESTINATION;
	}

	/*
	 * If enabled this flag determines whether or not to use streaming lobs for
	 * sending messages.
	 */
	private static final String DEFAULT_USE_JMS_STREAMING = "false";
	static final boolean USE_JMS_STREAMING = Boolean.valueOf(AQjmsUtil.getSystemProperty(
			"oracle.jakarta.jms.useJmsStreaming", "" + DEFAULT_USE_JMS_STREAMING));

	/*
	 * Whether a network timeout is set on connections; defaults to true when
	 * running inside WebLogic Server.
	 */
	private static final boolean DEFAULT_SET_NETWORK_TIMEOUT = WebLogicHelper.runningInWLServer();
	/**
	 * The default depends on WebLogicHelper and is declared just above, which keeps it initialised
	 * before this flag reads it.
	 */
	static final boolean SET_NETWORK_TIMEOUT = Boolean.valueOf(
			AQjmsUtil.getSystemProperty("oracle.jakarta.jms.setNetworkTimeout", "" + DEFAULT_SET_NETWORK_TIMEOUT));

	// Network timeout factor, configurable through a system property
	static final int DEFAULT_NETWORK_TIMEOUT_FACTOR = 10;
	/**
	 * The raw text is captured once at class load; getNetworkTimeOutFactor parses this stored text
	 * on every call, so later property changes are not seen.
	 */
	static final String NETWORK_TIMEOUT_FACTOR_SYS_PROP = AQjmsUtil.getSystemProperty(
			"oracle.jakarta.jms.networkTimeOutFactor");

	/**
	 * Returns 10 when the property is absent or not an integer, for example "ten"; a valid value
	 * such as "5" gives 5. Nothing is cached, so each call parses the same captured text again.
	 */
	static final int getNetworkTimeOutFactor() {
		int networkTimeOutFactor = DEFAULT_NETWORK_TIMEOUT_FACTOR;
		if (NETWORK_TIMEOUT_FACTOR_SYS_PROP != null) {
			try {
				networkTimeOutFactor = Integer.parseInt(NETWORK_TIMEOUT_FACTOR_SYS_PROP);
			} catch (NumberFormatException e) {
			}
		}
		return networkTimeOutFactor;
	}

	/**
	 * Last successfully parsed network timeout, -1 until one is parsed; only getNetworkTimeOut
	 * updates it.
	 */
	private static int connectionNetworkTimeOut = -1;
	private static final boolean DEFAULT_GET_RETRY_COUNT_FLAG = true;

	/**
	 * Rereads the property on every call, and a valid value replaces the stored timeout. An
	 * invalid or missing value leaves the previous result in place. So after "3000" and then
	 * "abc", the call still returns 3000. With no valid value ever set, it returns -1.
	 */
	static final int getNetworkTimeOut() {
		String networkTimeOutString = AQjmsUtil.getSystemProperty("oracle.jakarta.jms.networkTimeOut");
		if (networkTimeOutString != null) {
			try {
				connectionNetworkTimeOut = Integer.parseInt(networkTimeOutString);
			} catch (NumberFormatException e) {
			}
		}
		return connectionNetworkTimeOut;
	}

	// JDBC read timeout from the system property, -1 if unset or invalid.
	static final int getJdbcReadTimeOut() {
		// Reads a property outside the oracle.jakarta.jms namespace and reparses it on every call;
		// nothing is stored between calls.
		int readTimeout = -1;
		String readTimeOutString = AQjmsUtil.getSystemProperty("oracle.jdbc.ReadTimeout");
		if (readTimeOutString != null) {
			try {
				readTimeout = Integer.parseInt(readTimeOutString);
			} catch (NumberFormatException e) {
			}
		}
		return readTimeout;
	}

	/*
	 * Whether the retry count is retrieved. Default - true
	 */
	static final boolean GET_RETRY_COUNT_FLAG = Boolean.valueOf(AQjmsUtil.getSystemProperty(
			"oracle.jakarta.jms.getRetryCountFlag", "" + DEFAULT_GET_RETRY_COUNT_FLAG));

	public static final int SYSTEM_EXCEPTION = 1;
	public static final int LISTENER_EXCEPTION = 2;

	public static final int SIMPLE_SCHEDULER = 1;
	/**
	 * getDefaultScheduler returns one of these two values.
	 */
	public static final int STATISTICS_SCHEDULER = 2;

	public static final long DEFAULT_MIN_SLEEP_TIME = 1000;
	public static final long DEFAULT_MAX_SLEEP_TIME = 15000;
	/**
	 * Fallbacks for getMinSleepTime, getMaxSleepTime and getListenerRetry, used when the matching
	 * property is absent or not a long.
	 */
	public static final long DEFAULT_LISTENER_RETRY = 1000;

	public static boolean useEmulatedXA() {
		return USE_EMULATED_XA;
	}

	public static boolean printLinkedException() {
		return PRINT_LINKED_EXCEPTION;
	}

	public static boolean useJdbcAQ() {
		return USE_JDBC_AQ;
	}

	public static boolean useAQNondurableSubscriber() {
		return USE_AQ_NONDURABLE_SUBSCRIBER;
	}

	static boolean useJmsNotification() {
		return USE_JMS_NOTIFICATION;
	}

	static boolean useJmsStreaming() {
		return USE_JMS_STREAMING;
	}

	public static boolean ignorePriority() {
		return IGNORE_PRIORITY;
	}

	public static boolean isStronglyTypedSelector() {
		return IS_STRONG_SELECTOR_TYPES;
	}

	public static synchronized boolean syncDebug() {
		return SYNC_DEBUG;
	}

	/**
	 * -1 marks each of these as unread. dequeueWait uses null instead, so any parsed long,
	 * including -1, can be cached for it.
	 */
	private static long minSleepTime = -1;
	private static long maxSleepTime = -1;
	private static long listenerRetry = -1;
	private static int defaultScheduler = -1;
	private static Long dequeueWait = null;

	/**
	 * Only the text STAT, in any case, selects STATISTICS_SCHEDULER; absence or any other text
	 * selects SIMPLE_SCHEDULER. The choice is cached after the first call.
	 */
	public static synchronized int getDefaultScheduler() {
		if (defaultScheduler == -1) {
			String strVal = AQjmsUtil.getSystemProperty("oracle.jakarta.jms.defaultScheduler");
			if ((strVal != null) && strVal.equalsIgnoreCase("STAT"))
				defaultScheduler = STATISTICS_SCHEDULER;
			else
				defaultScheduler = SIMPLE_SCHEDULER;
		}

		return defaultScheduler;
	}

	/**
	 * Cached after the first call unless the parsed value is -1. Non-numeric text gives 1000.
	 */
	public static synchronized long getMinSleepTime() {
		if (minSleepTime == -1) {
			String strVal = AQjmsUtil.getSystemProperty("oracle.jakarta.jms.minSleepTime");
			if (strVal != null) {
				try {
					minSleepTime = Long.parseLong(strVal);
				} catch (NumberFormatException nfe) {
					minSleepTime = DEFAULT_MIN_SLEEP_TIME;
				}
			} else
				minSleepTime = DEFAULT_MIN_SLEEP_TIME;
		}

		return minSleepTime;
	}

	/**
	 * Same pattern as getMinSleepTime with a 15000 fallback. The two values are parsed
	 * independently and are not compared with each other.
	 */
	public static synchronized long getMaxSleepTime() {
		if (maxSleepTime == -1) {
			String strVal = AQjmsUtil.getSystemProperty("oracle.jakarta.jms.maxSleepTime");
			if (strVal != null) {
				try {
					maxSleepTime = Long.parseLong(strVal);
				} catch (NumberFormatException nfe) {
					maxSleepTime = DEFAULT_MAX_SLEEP_TIME;
				}
			} else
				maxSleepTime = DEFAULT_MAX_SLEEP_TIME;
		}
		return maxSleepTime;
	}

	/**
	 * Falls back to 1000 when the property is missing or not a long, and caches the result like
	 * the sleep time getters.
	 */
	public static synchronized long getListenerRetry() {
		if (listenerRetry == -1) {
			String strVal = AQjmsUtil.getSystemProperty("oracle.jakarta.jms.listenerRetry");
			if (strVal != null) {
				try {
					listenerRetry = Long.parseLong(strVal);
				} catch (NumberFormatException nfe) {
					listenerRetry = DEFAULT_LISTENER_RETRY;
				}
			} else
				listenerRetry = DEFAULT_LISTENER_RETRY;
		}

		return listenerRetry;
	}

	/**
	 * Parses with Integer.parseInt, so a value beyond the int range, such as 3000000000, counts as
	 * invalid and yields 120 seconds. A parsed value is returned as is.
	 */
	public static synchronized int getCloseCheckInterval() {
		if (closeCheckInterval == -1) {
			String strVal = AQjmsUtil.getSystemProperty("oracle.jakarta.jms.closeCheckInterval");
			if (strVal != null) {
				try {
					closeCheckInterval = Integer.parseInt(strVal);
				} catch (NumberFormatException nfe) {
					closeCheckInterval = DEFAULT_CLOSE_CHECK_INTERVAL;
				}
			} else
				closeCheckInterval = DEFAULT_CLOSE_CHECK_INTERVAL;
		}
		return closeCheckInterval;
	}

	/*
	 * Dequeue wait used by message listeners. Default is zero. The property is
	 * read once and cached.
	 */
	public static synchronized long getListenerDequeueWait() {
		// The null test makes the first read final: later calls return the cached Long, unboxed on
		// return, even if the property changes.
		if (dequeueWait == null) {
			String strVal = AQjmsUtil.getSystemProperty("oracle.jakarta.jms.listener.dequeueWait");
			if (strVal != null) {
				try {
					dequeueWait = Long.parseLong(strVal);
				} catch (NumberFormatException nfe) {
					// Non-numeric text falls back to the same zero as a missing property.
					dequeueWait = 0L;
				}
			} else
				dequeueWait = 0L;
		}

		return dequeueWait;
	}

	// Navigation mode used for dequeue options; conservative navigation can
	// be enabled through a system property.
	private static int navigationMode = -1;

	static final String Q_PARAM_NAME_BEHAVIOUR = "AQJMS_NAME_BEHAVIOR";
	static final int NAME_BEHAVIOR_NOT_SET = 0;
	static final int NAME_BEHAVIOR_121 = 1;
	static final int NAME_BEHAVIOR_122 = 2;
	static final int NAME_BEHAVIOR_NEW = 3;

	/**
	 * Returns 1 when conservativeNavigation parses as true and 3 otherwise. These match the
	 * FIRST_MESSAGE and NEXT_MESSAGE cases of toNavigationEnum, so the result can be passed there
	 * directly.
	 */
	public static synchronized int getNavigationMode() {
		if (navigationMode == -1) {
			String strVal = AQjmsUtil.getSystemProperty("oracle.jakarta.jms.conservativeNavigation");
			// Boolean.parseBoolean accepts true in any case; any other text, such as yes, leaves
			// the default mode 3.
			if (strVal != null && Boolean.parseBoolean(strVal)) {
				navigationMode = 1;
			} else
				navigationMode = 3;
		}

		return navigationMode;
	}

	// Utility functions to convert integer constants to the DequeueOptions enumerated
	// types
	static AQDequeueOptions.DequeueMode toDequeueModeEnum(int dequeueMode) throws JMSException {
		// Codes 1 to 4 map to BROWSE, LOCKED, REMOVE and REMOVE_NODATA in that order.
		// toJmsDequeueModeEnum uses the same numbering for the JMS option type, so both must
		// change together.
		switch (dequeueMode) {
			case 1:
				return AQDequeueOptions.DequeueMode.BROWSE;
			case 2:
				return AQDequeueOptions.DequeueMode.LOCKED;
			case 3:
				return AQDequeueOptions.DequeueMode.REMOVE;
			case 4:
				return AQDequeueOptions.DequeueMode.REMOVE_NODATA;
			default:
				AQjmsError.throwEx(124);
				// Java needs a value on this path. It is reached only if AQjmsError.throwEx
				// returns without throwing, in which case the caller gets REMOVE.
				return AQDequeueOptions.DequeueMode.REMOVE;
		}
	}

	static JMSDequeueOptions.DequeueMode toJmsDequeueModeEnum(int dequeueMode) throws JMSException {
		switch (dequeueMode) {
			case 1:
				return JMSDequeueOptions.DequeueMode.BROWSE;
			case 2:
				return JMSDequeueOptions.DequeueMode.LOCKED;
			case 3:
				return JMSDequeueOptions.DequeueMode.REMOVE;
			case 4:
				return JMSDequeueOptions.DequeueMode.REMOVE_NODATA;
			default:
				AQjmsError.throwEx(124);
				return JMSDequeueOptions.DequeueMode.REMOVE;
		}
	}

	static AQDequeueOptions.NavigationOption toNavigationEnum(int navigationMode) throws JMSException {
		// Accepts 1 to 3 only. Values such as 0 or 4 go to the error path with code 128, and the
		// fallback return is NEXT_MESSAGE.
		switch (navigationMode) {
			case 1:
				return AQDequeueOptions.NavigationOption.FIRST_MESSAGE;
			case 2:
				return AQDequeueOptions.NavigationOption.NEXT_TRANSACTION;
			case 3:
				return AQDequeueOptions.NavigationOption.NEXT_MESSAGE;
			default:
				AQjmsError.throwEx(128);
				return AQDequeueOptions.NavigationOption.NEXT_MESSAGE;
		}
	}

	static AQDequeueOptions.VisibilityOption toDequeueVisibilityEnum(int visibility) throws JMSException {
		// Codes 1 and 2 mean IMMEDIATE and ON_COMMIT here and in the three sibling visibility
		// converters; any other value raises code 192.
		switch (visibility) {
			case 1:
				return AQDequeueOptions.VisibilityOption.IMMEDIATE;
			case 2:
				return AQDequeueOptions.VisibilityOption.ON_COMMIT;
			default:
				AQjmsError.throwEx(192);
				return AQDequeueOptions.VisibilityOption.ON_COMMIT;
		}
	}

	static JMSDequeueOptions.VisibilityOption toJmsDequeueVisibilityEnum(int visibility) throws JMSException {
		switch (visibility) {
			case 1:
				return JMSDequeueOptions.VisibilityOption.IMMEDIATE;
			case 2:
				return JMSDequeueOptions.VisibilityOption.ON_COMMIT;
			default:
				AQjmsError.throwEx(192);
				return JMSDequeueOptions.VisibilityOption.ON_COMMIT;
		}
	}

	static AQDequeueOptions.DeliveryFilter toDeliveryFilterEnum(int deliveryMode) throws JMSException {
		// Switches on the named AQ delivery constants, so all three, including
		// AQ_PERSISTENT_OR_IN_MEMORY (3), are valid filters. Anything else, such as 0, raises code
		// 122 with the given message.
		switch (deliveryMode) {
			case AQ_PERSISTENT:
				return AQDequeueOptions.DeliveryFilter.PERSISTENT;
			case AQ_IN_MEMORY:
				return AQDequeueOptions.DeliveryFilter.BUFFERED;
			case AQ_PERSISTENT_OR_IN_MEMORY:
				return AQDequeueOptions.DeliveryFilter.PERSISTENT_OR_BUFFERED;
			default:
				AQjmsError.throwEx(122, "Invalid AQ delivery mode");
				return AQDequeueOptions.DeliveryFilter.PERSISTENT;
		}
	}

	/**
	 * Same mapping as toDeliveryFilterEnum, applied to the JMS dequeue option type.
	 */
	static JMSDequeueOptions.DeliveryFilter toJmsDeliveryFilterEnum(int deliveryMode) throws JMSException {
		switch (deliveryMode) {
			case AQ_PERSISTENT:
				return JMSDequeueOptions.DeliveryFilter.PERSISTENT;
			case AQ_IN_MEMORY:
				return JMSDequeueOptions.DeliveryFilter.BUFFERED;
			case AQ_PERSISTENT_OR_IN_MEMORY:
				return JMSDequeueOptions.DeliveryFilter.PERSISTENT_OR_BUFFERED;
			default:
				AQjmsError.throwEx(122, "Invalid AQ delivery mode");
				return JMSDequeueOptions.DeliveryFilter.PERSISTENT;
		}
	}

	// Utility functions to convert integer constants to the EnqueueOptions enumerated
	// types
	static AQEnqueueOptions.VisibilityOption toEnqueueVisibilityEnum(int visibility) throws JMSException {
		// Same numbering as toDequeueVisibilityEnum, applied to enqueue options.
		switch (visibility) {
			case 1:
				return AQEnqueueOptions.VisibilityOption.IMMEDIATE;
			case 2:
				return AQEnqueueOptions.VisibilityOption.ON_COMMIT;
			default:
				AQjmsError.throwEx(192);
				return AQEnqueueOptions.VisibilityOption.ON_COMMIT;
		}
	}

	static JMSEnqueueOptions.VisibilityOption toJmsEnqueueVisibilityEnum(int visibility) throws JMSException {
		switch (visibility) {
			case 1:
				return JMSEnqueueOptions.VisibilityOption.IMMEDIATE;
			case 2:
				return JMSEnqueueOptions.VisibilityOption.ON_COMMIT;
			default:
				AQjmsError.throwEx(192);
				return JMSEnqueueOptions.VisibilityOption.ON_COMMIT;
		}
	}

	static AQEnqueueOptions.DeliveryMode toEnqueueDeliveryModeEnum(int deliveryMode) throws JMSException {
		// Enqueue takes a single mode, so AQ_PERSISTENT_OR_IN_MEMORY (3) is rejected here with
		// code 122, unlike in the dequeue filters.
		switch (deliveryMode) {
			case AQ_PERSISTENT:
				return AQEnqueueOptions.DeliveryMode.PERSISTENT;
			case AQ_IN_MEMORY:
				return AQEnqueueOptions.DeliveryMode.BUFFERED;
			default:
				AQjmsError.throwEx(122, "Invalid AQ delivery mode");
				return AQEnqueueOptions.DeliveryMode.PERSISTENT;
		}
	}

	static JMSEnqueueOptions.DeliveryMode toJmsEnqueueDeliveryModeEnum(int deliveryMode) throws JMSException {
		// Mirrors toEnqueueDeliveryModeEnum for the JMS option type, rejecting 3 in the same way.
		switch (deliveryMode) {
			case AQ_PERSISTENT:
				return JMSEnqueueOptions.DeliveryMode.PERSISTENT;
			case AQ_IN_MEMORY:
				return JMSEnqueueOptions.DeliveryMode.BUFFERED;
			default:
				AQjmsError.throwEx(122, "Invalid AQ delivery mode");
				return JMSEnqueueOptions.DeliveryMode.PERSISTENT;
		}
	}

	// Utility function to convert integer constants to the sequence deviation
	// enumerated type
	static AQEnqueueOptions.SequenceDeviationOption toSequenceDeviationEnum(int sd) throws JMSException {
		// Maps DEVIATION_BEFORE (2) to BEFORE and DEVIATION_TOP (3) to TOP. Other codes raise 154,
		// and fall back to TOP only if that call returns.
		switch (sd) {
			case DEVIATION_BEFORE:
				return AQEnqueueOptions.SequenceDeviationOption.BEFORE;
			case DEVIATION_TOP:
				return AQEnqueueOptions.SequenceDeviationOption.TOP;
			default:
				AQjmsError.throwEx(154);
				return AQEnqueueOptions.SequenceDeviationOption.TOP;
		}
	}

}
