package oracle.jakarta.jms;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * AQjmsInitialContextFactory implements the initial context factory for JNDI lookup;
 * it creates AQjmsContext instances from the given environment.
*/
public class AQjmsInitialContextFactory implements InitialContextFactory
{
    /**
     * Public no-argument constructor so JNDI can create the factory by class name.
     */
    public AQjmsInitialContextFactory()
    {
    }

    /**
     * Constructs the initial context from the given environment.
     */
    public Context getInitialContext(Hashtable env) throws NamingException
    {
        return new AQjmsContext(env);
    }
}
