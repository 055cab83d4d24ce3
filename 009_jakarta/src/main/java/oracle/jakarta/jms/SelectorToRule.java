package oracle.jakarta.jms;

import java.io.ByteArrayInputStream;

import oracle.jakarta.jms.plsql.ExceptionHandler;

/**
 * convert jms selector to sql rule
 */
public class SelectorToRule {
    /**
     * Convert jms selector to sql where clause
     * @param selector
     * @param dest_pload_type
     * @param compliant
     * @param rule array whose first element receives the where clause
     * @return 0 if successful, oracle error code otherwise
     */
    public static int convert_jms_selector(String selector,
        int dest_pload_type,
        boolean compliant,
        String[] rule)
    {
        try {
            // A ';' terminator is appended because the parser expects one. getBytes uses the
            // platform default charset. A null selector becomes the text "null".
            AQjmsParser parser = new AQjmsParser(new ByteArrayInputStream((selector + ";").getBytes()));
            parser.setDestPayloadType(dest_pload_type);

            // Results come back through rule[0]; rule must have at least one element. The
            // compliant flag is not used here.
            rule[0] = parser.SubscriberRule();

            return 0;
        }
        catch (Throwable t)
        {
            // Every failure, including a null or short rule array, is mapped to an error code
            // rather than thrown.
            return ExceptionHandler.getErrorCode(t);
        }
    }
}
