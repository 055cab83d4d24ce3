package oracle.jakarta.jms;

import java.io.Serializable;

/**
    Wrapper for the map item values of MapMessage
    <p>
    This object is exposed so notonly the value can be Store in Map
    but also its type which enables conversion.
   */
class AQjmsMapItem
  implements Serializable
{
  int javatype;
  byte []value;

  /**
   * The byte array is stored as given, not copied.
   */
  AQjmsMapItem(int type, byte []value)
  {
    this.javatype=     type;
    this.value=         value;
  }

  byte [] getValue() { return value;}
  int     getjavaType() { return javatype;}
}
