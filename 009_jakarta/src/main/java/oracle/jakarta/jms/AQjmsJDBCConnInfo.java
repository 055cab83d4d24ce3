package oracle.jakarta.jms;

import java.util.Date;

/**
 * <p>Oracle extension to ConnectionMetaData for identifying connection.</p>
 *
 * This class has getter methods to retrieve the individual elements which make
 * up the information about the JDBC connection. These include
 * <ul>
 * <li> The database instance to which the connection is connected
 * <li> Process Id of the server process which runs the database session for which the connection is made
 * <li> Identifiers for the database session
 * <li> The Database host machine, name of the database, and service name to which the connection is made
 * <li> DB login id used to establish the connection
 * <li> Approximate time when the connection was taken up by the JMS session
 * </ul>
 *
 * Values that have not been set are returned as null.
 */
public class AQjmsJDBCConnInfo
{
    /**
     * Every field is package-private and filled in by code in this package; a field that is never
     * set stays null.
     */
    String  instanceName;
    String  instanceNum;
    String  instStartTime;
    String  dbName;
    String  dbHostName;
    String  dbUserId;
    String  dbServiceName;
    String  sessionId;
    String  serialNum;
    String  serverPid;
    Date    aqJmsStartTime;
    boolean mayBeInvalid;

    public AQjmsJDBCConnInfo()
    {
        instanceName = null;
        instanceNum = null;
        instStartTime = null;
        dbName = null;
        dbHostName = null;
        dbUserId = null;
        dbServiceName = null;
        sessionId = null;
        serialNum = null;
        serverPid = null;
        aqJmsStartTime = null;
        mayBeInvalid = false;
    }

    /**
     * aqJmsStartTime must be set first, or toString throws NullPointerException. Other null fields
     * print as "null".
     */
    public String toString()
    {
        String  jdbcInfo;

        jdbcInfo =  "Instance: " + instanceName
             + "(" + instanceNum + ")"
             + ", Session: " + "(" + sessionId + "." + serialNum + ")"
             + ", Process ID: " + serverPid
             + ", DB Name: " + dbName
             + ", DB UserId: " + dbUserId
             + ", Service: " + dbServiceName
             + ", Approx Start Time: " + aqJmsStartTime.toString();
        // The instance start time is added only at trace level 3 or higher.
        if (AQjmsOracleDebug.getTraceLevel() >= 3)
            jdbcInfo = jdbcInfo + ", Instance Start Time: " + instStartTime;
        return(jdbcInfo);
    }

    /**
     * Set to true once the recorded values may no longer describe the live connection.
     */
    void setInValid(boolean _invalid)
    {
        mayBeInvalid =  _invalid;
    }

    /**
     * Is connection information returned still VALID.
     * @return true unless the information has been marked as possibly invalid
     */
    public boolean getIsValid()
    {
        return !mayBeInvalid;
    }

    /**
     * Approximate start time of the connection use.
     * @return the time in Date format.
     */
    public Date getAQjmsStartTime()
    {  return  aqJmsStartTime;  }


    /**
     * Database session Instance name.
     * @return instance name as a string
     */
    public String getInstanceName()
    { return instanceName; }

    /**
     * Database session Id.
     * @return database session identifier name as a string
     */
    public String getSessionId()
    { return sessionId; }

    /**
     * Database session serial number.
     * @return serial number as a string
     */
    public String getSerialNum()
    { return serialNum; }

    /**
     * Server process id of the session.
     * @return server pid as a string
     */
    public String getServerPid()
    { return serverPid; }

    /**
     * Database service name.
     * @return service name as a string
     */
    public String getDBServiceName()
    { return dbServiceName; }

    /**
     * Database login id.
     * @return DB user as a string
     */
    public String getDBUserId()
    { return dbUserId; }

    /**
     * Database host machine name on which the database is running.
     * @return host machine name as a string
     */
    public String getDBHostName()
    { return dbHostName; }

    /**
     * Database name of the database instance.
     * @return DB name as string
     */
    public String getDBName()
    { return dbName; }

    /**
     * Database instance start up time.
     * @return db instance start up time as a string
     */
    public String getInstanceStartTime()
    { return instStartTime; }

    /**
     * Database instance number
     * @return db instance number as a string
     */
    public String getInstanceNum()
    { return instanceNum; }


}
