/*
 * Lookups check the shared static map first and then fall back to this instance's copy of the
 * environment. bind, rebind, unbind and rename change only the shared map. addToEnvironment and
 * removeFromEnvironment change only this instance's environment. Names are flat strings: every
 * Name overload converts its argument with toString and hands it to the String form. Listing and
 * subcontext operations throw OperationNotSupportedException, and close holds nothing, so a
 * context stays usable after it.
 */
package oracle.jakarta.jms;

import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.sql.DataSource;

/**
 * The flat JNDI context that AQjmsInitialContextFactory hands out. Bindings are held in memory
 * and shared by every context of the JVM, since each InitialContext (as AQjmsUtil.lookupObject
 * makes) gets a new instance. A name that is not bound is looked up in the environment the
 * context was created with; a DataSource found there is kept as a binding when
 * AQjmsConstants.CACHE_DS_IN_CONTEXT is on.
 */
public class AQjmsContext implements Context
{
  /**
   * Static, so a binding made through one instance is seen by all instances in the JVM.
   * ConcurrentHashMap lets threads bind and look up without extra locking, and it rejects null
   * names and null values with a NullPointerException.
   */
  private static final ConcurrentHashMap<String, Object> bindings =
    new ConcurrentHashMap<String, Object>();

  /**
   * Private copy of the creation environment, so addToEnvironment on this context never changes
   * the caller's table or any other context.
   */
  private final Hashtable<Object, Object> env;

  AQjmsContext(Hashtable env)
  {
    // A null environment becomes an empty table, so an unbound name ends in NameNotFoundException
    // rather than a failure on null.
    this.env = (env == null) ? new Hashtable<Object, Object>() : new Hashtable<Object, Object>(env);
  }

  public Object lookup(String name) throws NamingException
  {
    // An empty or null name returns a new context over the same environment, standing for this
    // context itself.
    if (name == null || name.isEmpty())
      return new AQjmsContext(env);
    Object obj = bindings.get(name);
    if (obj == null)
    {
      obj = env.get(name);
      if (obj == null)
        throw new NameNotFoundException(name);
      // putIfAbsent lets a binding added at the same moment by another thread win, though the
      // value from the environment is still returned here. Entries that are not DataSources are
      // never cached and are read from the environment on every call.
      if (obj instanceof DataSource && AQjmsConstants.CACHE_DS_IN_CONTEXT)
        bindings.putIfAbsent(name, obj);
    }
    return obj;
  }

  public void bind(String name, Object obj) throws NamingException
  {
    // putIfAbsent makes the check and the insert one atomic step, so two threads binding the same
    // name cannot both succeed.
    if (bindings.putIfAbsent(name, obj) != null)
      throw new NameAlreadyBoundException(name);
  }

  public void rebind(String name, Object obj) throws NamingException
  {
    // Replaces any existing binding without complaint, unlike bind.
    bindings.put(name, obj);
  }

  public void unbind(String name) throws NamingException
  {
    // Removing a name that is not bound does nothing and raises no NameNotFoundException.
    bindings.remove(name);
  }

  public void rename(String oldName, String newName) throws NamingException
  {
    // The old name is resolved through lookup, so a name found only in the environment can also be
    // renamed. bind runs before the removal, so a taken newName throws and leaves the old binding
    // in place.
    Object obj = lookup(oldName);
    bind(newName, obj);
    bindings.remove(oldName);
  }

  public Object lookup(Name name) throws NamingException { return lookup(name.toString()); }
  public void bind(Name name, Object obj) throws NamingException { bind(name.toString(), obj); }
  public void rebind(Name name, Object obj) throws NamingException { rebind(name.toString(), obj); }
  public void unbind(Name name) throws NamingException { unbind(name.toString()); }
  public void rename(Name oldName, Name newName) throws NamingException
  {
    rename(oldName.toString(), newName.toString());
  }

  public NamingEnumeration<NameClassPair> list(String name) throws NamingException
  {
    throw new OperationNotSupportedException("list");
  }

  public NamingEnumeration<NameClassPair> list(Name name) throws NamingException
  {
    return list(name.toString());
  }

  public NamingEnumeration<Binding> listBindings(String name) throws NamingException
  {
    throw new OperationNotSupportedException("listBindings");
  }

  public NamingEnumeration<Binding> listBindings(Name name) throws NamingException
  {
    return listBindings(name.toString());
  }

  public void destroySubcontext(String name) throws NamingException
  {
    throw new OperationNotSupportedException("destroySubcontext");
  }

  public void destroySubcontext(Name name) throws NamingException
  {
    destroySubcontext(name.toString());
  }

  public Context createSubcontext(String name) throws NamingException
  {
    throw new OperationNotSupportedException("createSubcontext");
  }

  public Context createSubcontext(Name name) throws NamingException
  {
    return createSubcontext(name.toString());
  }

  public Object lookupLink(String name) throws NamingException { return lookup(name); }
  public Object lookupLink(Name name) throws NamingException { return lookup(name); }

  public NameParser getNameParser(String name) throws NamingException
  {
    // Every parser returned splits names with CompositeName syntax, whatever name is passed in.
    return n -> new CompositeName(n);
  }

  public NameParser getNameParser(Name name) throws NamingException
  {
    return getNameParser(name.toString());
  }

  public String composeName(String name, String prefix) throws NamingException
  {
    // Example: name "q1" with prefix "jms" gives "jms/q1"; a null or empty prefix returns name
    // unchanged.
    return (prefix == null || prefix.isEmpty()) ? name : prefix + "/" + name;
  }

  public Name composeName(Name name, Name prefix) throws NamingException
  {
    // The prefix is cloned first because addAll changes the Name it is called on and returns it;
    // this leaves the caller's prefix as it was.
    return ((Name)prefix.clone()).addAll(name);
  }

  public Object addToEnvironment(String propName, Object propVal) throws NamingException
  {
    return env.put(propName, propVal);
  }

  public Object removeFromEnvironment(String propName) throws NamingException
  {
    return env.remove(propName);
  }

  public Hashtable<?, ?> getEnvironment() throws NamingException
  {
    return new Hashtable<Object, Object>(env);
  }

  public void close() throws NamingException
  {
  }

  public String getNameInNamespace() throws NamingException
  {
    // Empty, because the flat namespace has no enclosing name.
    return "";
  }
}
