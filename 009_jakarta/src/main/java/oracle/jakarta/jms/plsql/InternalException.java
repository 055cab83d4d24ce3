/*
 * Checked exception signalling an unsupported type code, reported as ERROR_JAVA_EXCEPTION.
 */
package oracle.jakarta.jms.plsql;

public class InternalException extends Exception
{
}
