/*
 * Maps the database object type SYS.AQ$_JMS_USERPROPERTY to a Java object with five attributes:
 * name, type, string value, numeric value and Java type. The values live in an
 * OracleDataMutableStruct that the getters read and the setters write. toJDBCObject turns the
 * current attributes into an OracleStruct on a given connection. The static factory's create
 * builds instances from structs read back from the database.
 */
package oracle.jakarta.jms;

/**
 * JPublisher-style mapping of the SQL type SYS.AQ$_JMS_USERPROPERTY.
 **/
public class AQjmsProperty implements oracle.jdbc.OracleData,
        oracle.jdbc.OracleDataFactory, oracle.jdbc.internal.ObjectData {
  public static final String _SQL_NAME = "SYS.AQ$_JMS_USERPROPERTY";
  public static final int _SQL_TYPECODE = oracle.jdbc.OracleTypes.STRUCT;
  /**
   * SQL type codes for the five attributes in declaration order: java.sql.Types VARCHAR, INTEGER,
   * VARCHAR, NUMERIC and INTEGER. Each entry's position is the attribute index used by the getters
   * and setters.
   */
  static int[] _sqlType = { 12, 4, 12, 2, 4 };
  static oracle.jdbc.OracleDataFactory[] _factory = new oracle.jdbc.OracleDataFactory[5];

  oracle.jpub.runtime.OracleDataMutableStruct _struct;
  /**
   * The setters write these fields, but the getters read from _struct, so _struct holds what
   * toJDBCObject and callers see.
   */
  private String name;
  private java.lang.Integer type;
  private String strValue;
  private java.math.BigDecimal numValue;
  private java.lang.Integer javaType;
  /**
   * Shared instance returned by getFactory. AQjmsPropertyList and AQjmsPropertyRef use it to turn
   * database structs into AQjmsProperty objects.
   */
  static final oracle.jakarta.jms.AQjmsProperty _AQjmsPropertyFactory = new oracle.jakarta.jms.AQjmsProperty();

  public static oracle.jdbc.OracleDataFactory getFactory() {
    return _AQjmsPropertyFactory;
  }

  /**
   * Constructor: Creates empty instance
   **/
  public AQjmsProperty() {
    _struct = new oracle.jpub.runtime.OracleDataMutableStruct(new Object[5], _sqlType, _factory);
  }

  /** Converts this Java object to a SQL object **/
  public Object toJDBCObject(java.sql.Connection c) throws java.sql.SQLException {

    // The array order must match the attribute order of the SQL type, because createStruct assigns
    // values by position.
    Object[] attrs = new Object[5];

    attrs[0] = getName();
    attrs[1] = getType();
    attrs[2] = getStrValue();
    attrs[3] = getNumValue();
    attrs[4] = getJavaType();

    oracle.jdbc.OracleStruct ss = (oracle.jdbc.OracleStruct) c.createStruct(_SQL_NAME, attrs);
    return ss;

  }

  /** Creates instance of this class **/
  public oracle.jdbc.OracleData create(Object d, int sqlType)
          throws java.sql.SQLException {

    if (d == null)
      return null;

    oracle.jakarta.jms.AQjmsProperty o = new oracle.jakarta.jms.AQjmsProperty();
    if (d instanceof oracle.jakarta.jms.AQjmsProperty) {
      // The copy shares the same _struct object, so later setter calls on either instance are seen
      // by both.
      o.shallowCopy((oracle.jakarta.jms.AQjmsProperty) d);
    } else
      o._struct = new oracle.jpub.runtime.OracleDataMutableStruct((oracle.jdbc.OracleStruct) d, _sqlType, _factory);

    return o;

  } // end of method create

  /** Makes this instance a shallow copy of another **/
  void shallowCopy(oracle.jakarta.jms.AQjmsProperty d) throws java.sql.SQLException {

    _struct = d._struct;
    return;

  }

  /**
   * getter method for attribute name
   **/
  public String getName() throws java.sql.SQLException {
    return (String) _struct.getAttribute(0);
  }

  /**
   * setter method for attribute name
   **/
  public void setName(String name) throws java.sql.SQLException {
    this.name = name;
    _struct.setAttribute(0, name);
  }

  /**
   * getter method for attribute type
   **/
  public java.lang.Integer getType() throws java.sql.SQLException {
    java.lang.Integer type = null;
    try {
      // The attribute comes back as a BigDecimal when read from a database number and as an
      // Integer when set through setType; both are returned as Integer. BigDecimal.intValue drops
      // any fraction, so 7.9 becomes 7.
      Object obj = _struct.getAttribute(1);
      if (obj instanceof java.math.BigDecimal) {
        type = ((java.math.BigDecimal) obj).intValue();
      } else {
        type = (java.lang.Integer) obj;
      }
    } catch (NullPointerException nex) {
      type = null;
    }
    return type;
  }

  /**
   * setter method for attribute type
   **/
  public void setType(java.lang.Integer type) throws java.sql.SQLException {
    this.type = type;
    _struct.setAttribute(1, type);
  }

  /**
   * getter method for attribute strValue
   **/
  public String getStrValue() throws java.sql.SQLException {
    String strval = null;
    try {
      strval = (String) _struct.getAttribute(2);
    } catch (NullPointerException nex) {
      strval = null;
    }
    return strval;
  }

  /**
   * setter method for attribute strValue
   **/
  public void setStrValue(String strValue) throws java.sql.SQLException {
    this.strValue = strValue;
    _struct.setAttribute(2, strValue);
  }

  /**
   * getter method for attribute numValue
   **/
  public java.math.BigDecimal getNumValue() throws java.sql.SQLException {
    java.math.BigDecimal numval = null;
    try {
      // Unlike type and javaType, numValue stays a BigDecimal, so no conversion is needed on read.
      numval = (java.math.BigDecimal) _struct.getAttribute(3);
    } catch (NullPointerException nex) {
      numval = null;
    }
    return numval;
  }

  /**
   * setter method for attribute numValue
   **/
  public void setNumValue(java.math.BigDecimal numValue) throws java.sql.SQLException {
    this.numValue = numValue;
    _struct.setAttribute(3, numValue);
  }

  /**
   * getter method for attribute javaType
   **/
  public java.lang.Integer getJavaType() throws java.sql.SQLException {
    java.lang.Integer jtype = null;
    try {
      Object obj = _struct.getAttribute(4);
      if (obj instanceof java.math.BigDecimal) {
        jtype = ((java.math.BigDecimal) obj).intValue();
      } else {
        jtype = (java.lang.Integer) obj;
      }
    } catch (NullPointerException nex) {
      jtype = null;
    }
    return jtype;
  }

  /**
   * setter method for attribute javaType
   **/
  public void setJavaType(java.lang.Integer javaType) throws java.sql.SQLException {
    this.javaType = javaType;
    _struct.setAttribute(4, javaType);
  }

} // end of class AQjmsProperty
