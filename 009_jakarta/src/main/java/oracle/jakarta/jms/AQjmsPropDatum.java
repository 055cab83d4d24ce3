/*
 * Holds one property value with its type code. Codes 25 and 26 keep a primitive float or double,
 * code 27 keeps a String, and any other code keeps an oracle.sql.Datum. The constructors require
 * code 27 to come with a String and other codes to come with a Datum, reporting error 119 through
 * AQjmsError otherwise. getValue returns whichever field the code selects, boxing the primitives.
 */
package oracle.jakarta.jms;

import jakarta.jms.JMSException;

import oracle.sql.Datum;

class AQjmsPropDatum {
  private float  floatValue;
  private double doubleValue;
  private Datum  d_value;
  private String s_value;
  private int    type;
  

  AQjmsPropDatum(float v) throws JMSException {
    type = 25;
    floatValue = v;
  }

  AQjmsPropDatum(double v) throws JMSException {
    type = 26;
    doubleValue = v;
  }

  AQjmsPropDatum(int type, Datum value) throws JMSException {
    if (type != 27) 
        this.type = type;
    else {
        AQjmsError.throwEx(119, "type cannot be string");
    }
    d_value = value;
    s_value = null;
  }

  AQjmsPropDatum(int type, String value) throws JMSException {
    if (type == 27) 
        this.type = type;
    else {
        AQjmsError.throwEx(119, "type must be STRING");
    }
    d_value = null;
    s_value = value;
    
  }

  Object getValue() 
  {
        switch (type) 
        {
            case 25:
                return new Float(floatValue);
            case 26:
                return new Double(doubleValue);
            case 27:
                return s_value;
            default: // the remaining types are held as a Datum
                return d_value;
        }
  }
  Datum getDatumValue() 
  {
        return d_value;
  }
  String getStringValue() 
  {
        return s_value;
  }
  int getType()
  {
        return type;
  }
  
}
