/*
 * Stand-in for the SQL object values an Oracle Database and its thin driver exchange: object types
 * (STRUCT), collections (ARRAY), CLOBs and BLOBs, as Java proxies of the driver's interfaces holding
 * their values in memory. Nested Java objects mapped to SQL types (OracleData, SQLData) are turned into
 * their SQL form as the driver does when it binds them.
 */
package com.jalverex.stubs.oracledb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.jdbc.OracleData;
import oracle.jdbc.OracleTypes;
import oracle.jdbc.oracore.OracleTypeADT;
import oracle.sql.SQLName;
import oracle.sql.StructDescriptor;

/**
 * Wraps object, collection and LOB values in dynamic proxies of the driver's interfaces, whose
 * invocation handlers answer by method name and keep attributes, elements, text or bytes in Java
 * fields. toSql() converts bound values first, so struct() and array() store plain values and
 * nested object proxies. common() answers the Object and wrapper methods and rejects any other
 * call.
 */
final class StubObjects
{
  private StubObjects()
  {
  }

  // ---- STRUCT --------------------------------------------------------------------------------

  static final class StructValue implements InvocationHandler
  {
    final String typeName;
    final Object[] attributes;
    final Connection conn;

    StructValue(String typeName, Object[] attributes, Connection conn)
    {
      this.typeName = typeName;
      this.attributes = attributes;
      this.conn = conn;
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
    {
      switch (m.getName())
      {
        case "getSQLTypeName":
          return typeName;
        case "getAttributes":
        case "getOracleAttributes":
          return attributes.clone();
        case "getOracleMetaData":
          return metaData(OracleTypes.STRUCT, typeName);
        case "getDescriptor":
          return descriptor(typeName, conn);
        case "toBytes":
          // the pickled image is the server's business: the stand-in keeps the values themselves
          return new byte[0];
        case "getJavaSqlConnection":
          return conn;
        case "isConvertibleTo":
          return false;
        default:
          return common(proxy, m, args, "STRUCT " + typeName + Arrays.toString(attributes));
      }
    }
  }

  static Object struct(String typeName, Object[] attributes, Connection conn) throws SQLException
  {
    Object[] values = new Object[attributes == null ? 0 : attributes.length];
    for (int i = 0; i < values.length; i++)
      values[i] = toSql(attributes[i], conn);
    return Proxy.newProxyInstance(StubObjects.class.getClassLoader(),
      new Class<?>[] {oracle.jdbc.internal.OracleStruct.class}, new StructValue(typeName, values, conn));
  }

  static StructValue structOf(Object o)
  {
    if (o != null && Proxy.isProxyClass(o.getClass())
        && Proxy.getInvocationHandler(o) instanceof StructValue)
      return (StructValue) Proxy.getInvocationHandler(o);
    return null;
  }

  /** The attribute of an object value at a path of indexes, or null. */
  static Object attribute(Object struct, int... path)
  {
    Object o = struct;
    for (int i : path)
    {
      StructValue s = structOf(o);
      if (s == null || i >= s.attributes.length)
        return null;
      o = s.attributes[i];
    }
    return o;
  }

  private static StructDescriptor descriptor(String typeName, Connection conn) throws Exception
  {
    // a type's identifier (TOID) is derived from its name, as stable as the server's for one type
    byte[] toid = Arrays.copyOf(MessageDigest.getInstance("MD5")
      .digest(typeName.getBytes(StandardCharsets.UTF_8)), 16);
    toid[0] |= 1;
    OracleTypeADT adt = new OracleTypeADT(toid, 1, 0, (short) 0, typeName);
    return new StructDescriptor(new SQLName(typeName, (oracle.jdbc.OracleConnection) conn), adt, conn);
  }

  // ---- ARRAY ---------------------------------------------------------------------------------

  static final class ArrayValue implements InvocationHandler
  {
    final String typeName;
    final Object[] elements;

    ArrayValue(String typeName, Object[] elements)
    {
      this.typeName = typeName;
      this.elements = elements;
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
    {
      switch (m.getName())
      {
        case "getSQLTypeName":
        case "getBaseTypeName":
          return typeName;
        case "getBaseType":
          // The base type is guessed from the first element, STRUCT or else VARCHAR, while the
          // driver reports the collection's declared element type. A NUMBER collection or an empty
          // one therefore answers VARCHAR here.
          return elements.length > 0 && structOf(elements[0]) != null ? OracleTypes.STRUCT
                                                                      : OracleTypes.VARCHAR;
        case "length":
          return elements.length;
        case "getArray":
        case "getOracleArray":
          if (args != null && args.length >= 2 && args[0] instanceof Long)
          {
            int from = (int) (long) (Long) args[0] - 1;
            return Arrays.copyOfRange(elements, from, Math.min(elements.length, from + (Integer) args[1]));
          }
          return elements.clone();
        case "getOracleMetaData":
          return metaData(OracleTypes.ARRAY, typeName);
        case "free":
          return null;
        default:
          return common(proxy, m, args, "ARRAY " + typeName + Arrays.toString(elements));
      }
    }
  }

  static Object array(String typeName, Object elements, Connection conn) throws SQLException
  {
    Object[] in;
    if (elements == null)
      in = new Object[0];
    else if (elements instanceof Object[])
      in = (Object[]) elements;
    else
    {
      int n = java.lang.reflect.Array.getLength(elements);
      in = new Object[n];
      for (int i = 0; i < n; i++)
        in[i] = java.lang.reflect.Array.get(elements, i);
    }
    Object[] values = new Object[in.length];
    for (int i = 0; i < values.length; i++)
      values[i] = toSql(in[i], conn);
    return Proxy.newProxyInstance(StubObjects.class.getClassLoader(),
      new Class<?>[] {oracle.jdbc.internal.OracleArray.class}, new ArrayValue(typeName, values));
  }

  static Object[] elementsOf(Object o)
  {
    if (o != null && Proxy.isProxyClass(o.getClass())
        && Proxy.getInvocationHandler(o) instanceof ArrayValue)
      return ((ArrayValue) Proxy.getInvocationHandler(o)).elements;
    return null;
  }

  /** A bound Java value in the form the server holds: mapped objects become object values. */
  static Object toSql(Object v, Connection conn) throws SQLException
  {
    if (v instanceof OracleData)
      return toSql(((OracleData) v).toJDBCObject(conn), conn);
    // the server holds plain values; the driver's datum forms of them are unpacked
    if (v instanceof oracle.sql.CHAR)
      return ((oracle.sql.CHAR) v).stringValue();
    if (v instanceof oracle.sql.NUMBER)
      return ((oracle.sql.NUMBER) v).bigDecimalValue();
    if (v instanceof oracle.sql.RAW)
      return ((oracle.sql.RAW) v).getBytes();
    if (v instanceof SQLData)
    {
      List<Object> values = new ArrayList<>();
      ((SQLData) v).writeSQL((SQLOutput) Proxy.newProxyInstance(StubObjects.class.getClassLoader(),
        new Class<?>[] {SQLOutput.class}, (p, m, a) -> {
          values.add(a == null ? null : a[0]);
          return null;
        }));
      return struct(((SQLData) v).getSQLTypeName(), values.toArray(), conn);
    }
    return v;
  }

  private static Object metaData(int typeCode, String name)
  {
    Class<?> type = typeCode == OracleTypes.STRUCT ? oracle.jdbc.OracleTypeMetaData.Struct.class
                                                   : oracle.jdbc.OracleTypeMetaData.Array.class;
    return Proxy.newProxyInstance(StubObjects.class.getClassLoader(), new Class<?>[] {type},
      (p, m, a) -> {
        switch (m.getName())
        {
          case "getTypeCode":
            return typeCode;
          case "getName":
          // getSchemaName answers the whole type name here, where the driver's metadata gives only
          // the schema part.
          case "getSchemaName":
            return name;
          default:
            return common(p, m, a, "metadata " + name);
        }
      });
  }

  // ---- LOBs ----------------------------------------------------------------------------------

  /** What a CLOB and a BLOB answer alike: open state, temporary, chunk size. */
  abstract static class LobValue implements InvocationHandler
  {
    boolean open;

    Object lob(Object proxy, Method m, Object[] args, String text) throws Throwable
    {
      switch (m.getName())
      {
        case "open":
          open = true;
          return null;
        case "close":
          open = false;
          return null;
        case "isOpen":
          return open;
        case "isTemporary":
          // Every LOB here answers as temporary, while a driver LOB read from a table column is
          // not.
          return true;
        // Freeing does nothing here, so the value stays usable, whereas a freed JDBC LOB fails on
        // later calls.
        case "free":
        case "freeTemporary":
          return null;
        case "getChunkSize":
        case "getBufferSize":
          // A fixed chunk and buffer size, where the driver reports the LOB's own chunk size from
          // the server.
          return 8132;
        default:
          return common(proxy, m, args, text);
      }
    }
  }

  static final class ClobValue extends LobValue
  {
    final StringBuilder text = new StringBuilder();

    @Override
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
    {
      switch (m.getName())
      {
        case "length":
          return (long) text.length();
        case "getSubString":
        {
          int from = (int) (long) (Long) args[0] - 1;
          return text.substring(from, Math.min(text.length(), from + (Integer) args[1]));
        }
        case "setString":
        {
          int at = (int) (long) (Long) args[0] - 1;
          String s = (String) args[1];
          if (args.length > 2)
            s = s.substring((Integer) args[2], (Integer) args[2] + (Integer) args[3]);
          while (text.length() < at)
            text.append(' ');
          text.replace(at, Math.min(text.length(), at + s.length()), s);
          return s.length();
        }
        case "getCharacterStream":
        case "characterStreamValue":
          return new StringReader(text.toString());
        case "getAsciiStream":
          return new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.US_ASCII));
        case "setCharacterStream":
        case "getCharacterOutputStream":
        {
          int at = args == null || args.length == 0 ? 1 : (int) (long) (Long) args[0];
          text.setLength(Math.min(text.length(), at - 1));
          return new CharArrayWriter()
          {
            @Override
            public void flush()
            {
              text.setLength(Math.min(text.length(), at - 1));
              text.append(toCharArray());
            }

            @Override
            public void close()
            {
              flush();
            }
          };
        }
        case "truncate":
          text.setLength((int) (long) (Long) args[0]);
          return null;
        case "stringValue":
          return text.toString();
        default:
          return lob(proxy, m, args, "CLOB(" + text.length() + ")");
      }
    }
  }

  static final class BlobValue extends LobValue
  {
    byte[] bytes = new byte[0];

    @Override
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
    {
      switch (m.getName())
      {
        case "length":
          return (long) bytes.length;
        case "getBytes":
        {
          if (args == null || args.length == 0)
            return bytes.clone();
          int from = (int) (long) (Long) args[0] - 1;
          if (args.length == 3)
          {
            int n = Math.min((Integer) args[1], bytes.length - from);
            System.arraycopy(bytes, from, (byte[]) args[2], 0, Math.max(n, 0));
            return n;
          }
          return Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + (Integer) args[1]));
        }
        case "setBytes":
        {
          int at = (int) (long) (Long) args[0] - 1;
          byte[] b = (byte[]) args[1];
          int off = args.length > 2 ? (Integer) args[2] : 0;
          int len = args.length > 2 ? (Integer) args[3] : b.length;
          if (bytes.length < at + len)
            bytes = Arrays.copyOf(bytes, at + len);
          System.arraycopy(b, off, bytes, at, len);
          return len;
        }
        case "getBinaryStream":
          if (args != null && args.length == 2)
            return new ByteArrayInputStream(bytes, (int) (long) (Long) args[0] - 1, (int) (long) (Long) args[1]);
          return new ByteArrayInputStream(bytes);
        case "setBinaryStream":
        case "getBinaryOutputStream":
        {
          int at = args == null || args.length == 0 ? 1 : (int) (long) (Long) args[0];
          return new ByteArrayOutputStream()
          {
            @Override
            public void flush()
            {
              byte[] head = Arrays.copyOf(bytes, Math.min(bytes.length, at - 1));
              byte[] tail = toByteArray();
              bytes = Arrays.copyOf(head, head.length + tail.length);
              System.arraycopy(tail, 0, bytes, head.length, tail.length);
            }

            @Override
            public void close()
            {
              flush();
            }
          };
        }
        case "truncate":
          bytes = Arrays.copyOf(bytes, (int) (long) (Long) args[0]);
          return null;
        default:
          return lob(proxy, m, args, "BLOB(" + bytes.length + ")");
      }
    }
  }

  static Object clob()
  {
    return Proxy.newProxyInstance(StubObjects.class.getClassLoader(),
      new Class<?>[] {oracle.jdbc.OracleClob.class}, new ClobValue());
  }

  static Object blob()
  {
    return Proxy.newProxyInstance(StubObjects.class.getClassLoader(),
      new Class<?>[] {oracle.jdbc.OracleBlob.class}, new BlobValue());
  }

  /** Object methods and the wrapper protocol; anything else is a call the stand-in does not serve. */
  static Object common(Object proxy, Method m, Object[] args, String text) throws SQLException
  {
    switch (m.getName())
    {
      case "toString":
        return text;
      case "hashCode":
        return System.identityHashCode(proxy);
      case "equals":
        return proxy == args[0];
      case "unwrap":
        if (((Class<?>) args[0]).isInstance(proxy))
          return proxy;
        throw new SQLException("not a wrapper for " + args[0]);
      case "isWrapperFor":
        return ((Class<?>) args[0]).isInstance(proxy);
      default:
        String what = "stub-oracle-db does not serve " + m.getDeclaringClass().getSimpleName() + "." + m.getName();
        // Unserved calls fail instead of imitating the driver: SQLFeatureNotSupportedException
        // where the method declares SQLException, otherwise UnsupportedOperationException.
        if (java.util.Arrays.asList(m.getExceptionTypes()).contains(SQLException.class))
          throw new java.sql.SQLFeatureNotSupportedException(what);
        throw new UnsupportedOperationException(what);
    }
  }

  static String text(Object v) throws SQLException
  {
    if (v == null)
      return null;
    if (v instanceof java.sql.Clob)
      return ((java.sql.Clob) v).getSubString(1, (int) ((java.sql.Clob) v).length());
    if (v instanceof BigDecimal)
      return ((BigDecimal) v).toPlainString();
    return v.toString();
  }
}
