/*
 * Holds a map message body as a HashMap from names to values, either empty for building or
 * deserialized from bytes produced by flush. Deserialization resolves only classes on a fixed
 * allowlist and runs inside a privileged block. Values are added with set and read back with or
 * without type conversion, and a cached array of names is rebuilt lazily after set marks it stale.
 */
package oracle.jakarta.jms.plsql;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

class MapMsgEntity extends MsgEntity
{

    private java.util.HashMap map;
    private String[] names = null;
    /**
     * Set by set and cleared by populateNames; names is rebuilt only when it is null or this flag
     * is true.
     */
    private boolean namesDirty = false;

    // Classes that make up a serialized map message body
    private static final java.util.Set<String> MAP_BODY_CLASSES =
        new java.util.HashSet<String>(java.util.Arrays.asList(
            "java.util.HashMap",
            "java.lang.Number",
            "java.lang.Boolean",
            "java.lang.Byte",
            "java.lang.Short",
            "java.lang.Character",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.Float",
            "java.lang.Double",
            "java.lang.String",
            "[B"));

    MapMsgEntity()
    {
        map = new java.util.HashMap();
    }

    MapMsgEntity(byte[] data) throws IOException, ClassNotFoundException
    {
        
        final java.io.ObjectInputStream ois = 
            new java.io.ObjectInputStream(new ByteArrayInputStream(data))
            {
                // Any class outside MAP_BODY_CLASSES, such as a HashMap subclass or a user type,
                // stops the read with InvalidClassException; "[B" admits byte[] values.
                protected Class<?> resolveClass(java.io.ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException
                {
                    if (!MAP_BODY_CLASSES.contains(desc.getName()))
                    {
                        throw new java.io.InvalidClassException(desc.getName(),
                            "Unsupported type in map message");
                    }
                    return super.resolveClass(desc);
                }

                // Proxy objects are rejected whatever interfaces they name.
                protected Class<?> resolveProxyClass(String[] interfaces)
                    throws IOException, ClassNotFoundException
                {
                    throw new java.io.InvalidClassException("Unsupported type in map message");
                }
            };
        
        try 
        {
            Object err = AccessController.doPrivileged(new PrivilegedExceptionAction() { 
                public Object run()
                {
                    try 
                    {
                        // A read failure is returned, not thrown, and is rethrown after the
                        // privileged call completes.
                        map = (java.util.HashMap)ois.readObject();                          
                        return null;
                    }
                    catch(Throwable t)
                    {
                        return t;
                    }
                }                                 
            });                               
            // InvalidClassException from the allowlist is an IOException and is rethrown as is;
            // anything else, such as a ClassCastException when the stream holds no HashMap, is
            // wrapped in a new IOException.
            if (err instanceof IOException) throw (IOException)err;
            if (err instanceof ClassNotFoundException) throw (ClassNotFoundException)err;
            if (err != null) throw new IOException("Unable to read map message", (Throwable)err);
        } 
        catch (PrivilegedActionException e) 
        {
            System.out.println("PrivilegedActionException : " + e);
            throw (IOException)e.getCause();
        }        
        ois.close();        
    }

    void clean() throws IOException
    {
        map = null;
    }
 
    /**
     * Serializes the whole map with Java serialization, which the byte[] constructor reverses, so
     * only allowlisted value types make a body that can be read back.
     */
    byte[] flush() throws IOException
    {
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        java.io.ObjectOutputStream oos = new java.io.ObjectOutputStream(bos);
        oos.writeObject(map);
        oos.close();
        return bos.toByteArray();
    }

    int size()
    {
        return map.size();
    }

    /**
     * Maps with more than MAX_MAP_SIZE (1024) entries are refused; the cached array itself is
     * returned, with names in HashMap iteration order.
     */
    String[] getNames() throws MapTooLargeException
    {
        if (map.size() > Constants.MAX_MAP_SIZE)
        {
            throw new MapTooLargeException();
        }

        if (names == null || namesDirty)
        {
            populateNames();
        }
        return names;
    }

    /**
     * Returns a copy of the names from offset for up to length entries, with the count in
     * retrieved[0]. With 5 names, offset 3 and length 10 give two names, and offset 5 or more
     * gives an empty array and 0. The limit is checked against the requested length, so length
     * 2000 fails even for a small map.
     */
    String[] getNames(int offset, int length, int[] retrieved) throws MapTooLargeException
    {
        if (length > Constants.MAX_MAP_SIZE)
        {
            throw new MapTooLargeException();
        }

        if (names == null || namesDirty)
        {
            populateNames();
        }

       if ( offset >= names.length ) {
           retrieved[0] = 0;
           return ( new String[0] ) ;
       }
        
        length = (length > names.length - offset) ? (names.length - offset) : length;
        String[] newArray = new String[length];

        System.arraycopy(names, offset, newArray, 0, length);
        retrieved[0] = length;
        return newArray;
    }

    boolean itemExists(String name)
    {
    	return map.containsKey(name);
    }

    // Get with type conversion
    Object get(String name, int type) throws TypeConversionException
    {
        Object objData = map.get(name);

        // A missing name and a stored null both return null without conversion; other values go to
        // TypeConversion.jmsConvert with the requested type code.
        if (objData == null) return null;   

        return TypeConversion.jmsConvert(objData, type);
    }

    // Get without type conversion
    Object get(String name)
    {
        return map.get(name);
    }


    /**
     * Replaces the value of an existing name; marking names stale makes the next getNames rebuild
     * the array, which a newly added name needs.
     */
    void set(String name, Object obj)
    {
        map.put(name, obj);
        namesDirty = true;
    }

    private void populateNames()
    {
        names = new String[map.size()];
        java.util.Iterator iterator = map.keySet().iterator();
        int i = 0;
        while (iterator.hasNext())
          names[i++] = (String)iterator.next();
        namesDirty = false;
    }
}
