/*
 * Checks TypeConversion. jmsConvert widens numbers and parses or prints strings, but it refuses
 * narrowing and unparseable text. objToNumber and numberToObj carry values through an Oracle
 * NUMBER and back without loss.
 */
package oracle.jakarta.jms.plsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TypeConversionTest
{
  @Test
  void convertsByWideningOrParsingAndRejectsTheRest() throws Exception
  {
    assertEquals(5L, TypeConversion.jmsConvert((byte)5, Constants.DATA_TYPE_LONG));
    assertEquals(12, TypeConversion.jmsConvert("12", Constants.DATA_TYPE_INTEGER));
    assertEquals(2.5d, TypeConversion.jmsConvert(2.5f, Constants.DATA_TYPE_DOUBLE));
    assertEquals("true", TypeConversion.jmsConvert(Boolean.TRUE, Constants.DATA_TYPE_STRING));

    // 7 would fit in a short, yet an int to short conversion is still refused as narrowing.
    TypeConversionException narrowing = assertThrows(TypeConversionException.class,
      () -> TypeConversion.jmsConvert(7, Constants.DATA_TYPE_SHORT));
    assertThrows(TypeConversionException.class,
      () -> TypeConversion.jmsConvert("x", Constants.DATA_TYPE_BYTE));
    // ExceptionHandler maps this failure to the type-mismatch code that is handed back to PL/SQL.
    assertEquals(Constants.ERROR_TYPE_MISMATCH, ExceptionHandler.getErrorCode(narrowing));
  }

  @Test
  void numbersRoundTripThroughOracleNumber() throws Exception
  {
    assertEquals(Long.MAX_VALUE, TypeConversion.numberToObj(
      TypeConversion.objToNumber(Long.MAX_VALUE, Constants.DATA_TYPE_LONG), Constants.DATA_TYPE_LONG));
    assertEquals(Boolean.TRUE, TypeConversion.numberToObj(
      TypeConversion.objToNumber(true, Constants.DATA_TYPE_BOOLEAN), Constants.DATA_TYPE_BOOLEAN));
    // A null value stays null instead of failing.
    assertNull(TypeConversion.objToNumber(null, Constants.DATA_TYPE_INTEGER));
    // A string type has no numeric form, so it raises an internal error and not a conversion
    // failure.
    assertThrows(InternalException.class,
      () -> TypeConversion.objToNumber("s", Constants.DATA_TYPE_STRING));
  }
}
