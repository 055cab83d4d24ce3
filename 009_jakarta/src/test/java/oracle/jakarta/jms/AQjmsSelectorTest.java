/*
 * Checks how AQjmsSelector classifies JMS selectors. An equality on JMSCorrelationID or
 * JMSMessageID alone is kept as an id with no rule; anything else becomes a rule on header columns
 * and typed property getters. Malformed selectors fail with error 159.
 * SelectorToRule.convert_jms_selector is also called directly, and there a failure comes back as a
 * return code.
 */
package oracle.jakarta.jms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jakarta.jms.InvalidSelectorException;

import org.junit.jupiter.api.Test;

class AQjmsSelectorTest
{
  private static final short DB23 = 23000;
  private static final String HDR = "tab.user_data.header.";

  @Test
  void queueSelectorsOnMessageIdOrCorrelationDequeueById() throws Exception
  {
    // The doubled quote inside the literal is unescaped, so the stored correlation id is it's.
    AQjmsSelector corr = new AQjmsSelector("JMSCorrelationID = 'it''s'", 10, 1, DB23, true);
    assertEquals(20, corr.getSelectorType());
    assertEquals("it's", corr.getSelectorCorrelationId());
    assertNull(corr.getRule());

    AQjmsSelector msg = new AQjmsSelector("JMSMessageID = 'ID:000102030405060708090A0B0C0D0E0F'",
                                          10, 1, DB23, true);
    assertEquals(30, msg.getSelectorType());
    // The 32 hex digits after ID: become 16 bytes, one byte per pair of digits.
    assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15},
                      msg.getSelectorMessageId());

    // an id selector combined with a condition is a dequeue condition
    AQjmsSelector both = new AQjmsSelector("JMSCorrelationID = 'a' AND JMSPriority < 3",
                                           10, 1, DB23, false);
    assertEquals(50, both.getSelectorType());
    assertEquals("corrid = 'a' AND priority < 3", both.getRule());
  }

  @Test
  void selectorsBecomeRulesOnHeaderFieldsAndTypedProperties() throws Exception
  {
    AQjmsSelector topic = new AQjmsSelector(
      "color IN ('red', 'blue') AND (price * 2 >= 10.5 OR urgent) AND NOT JMSType LIKE 'x\\_%' "
      + "ESCAPE '\\' AND JMSPriority BETWEEN 5 AND 9 AND code IS NOT NULL", 20, 1, DB23, true);
    assertEquals(10, topic.getSelectorType());
    // The property getter follows how the property is used. A comparison or a null test picks the
    // string getter, arithmetic picks the double getter, and a bare name picks the int getter
    // compared with 1. JMSPriority becomes 9 minus the priority column, and BETWEEN 5 AND 9 is
    // applied to that difference.
    assertEquals(HDR + "get_string_property('color') IN ('red', 'blue') AND ("
      + HDR + "get_double_property('price') * 2 >= 10.5 OR " + HDR + "get_int_property('urgent') = 1)"
      + " AND NOT " + HDR + "type LIKE 'x\\_%' ESCAPE '\\' AND (9 - priority) BETWEEN 5 AND 9 AND "
      + HDR + "get_string_property('code') IS NOT NULL", topic.getRule());

    String rule = SelectorToRule(" flag = true and JMSDeliveryMode = 'PERSISTENT' ");
    // Lowercase and becomes AND, the outer spaces are dropped, and true becomes = 1.
    // JMSDeliveryMode is read from the JMS_OracleDeliveryMode property, where '1' decodes to
    // NON_PERSISTENT and any other value to PERSISTENT.
    assertEquals(HDR + "get_int_property('flag') = 1 AND DECODE(" + HDR
      + "get_string_property('JMS_OracleDeliveryMode'), '1', 'NON_PERSISTENT', 'PERSISTENT')"
      + " = 'PERSISTENT'", rule);
  }

  private static String SelectorToRule(String selector)
  {
    String[] rule = new String[1];
    // The one-element array receives the rule; the test expects return code 0 together with it.
    assertEquals(0, oracle.jakarta.jms.SelectorToRule.convert_jms_selector(selector, 1, false, rule));
    return rule[0];
  }

  @Test
  void invalidSelectorsAreRejected()
  {
    for (String selector : new String[] {"color = ", "color = 'red", "color == 'x'", "price + 1",
                                         "a = 1 = 2", "x NOT = 1"})
    {
      InvalidSelectorException ex = assertThrows(InvalidSelectorException.class,
        () -> new AQjmsSelector(selector, 20, 1, DB23, true), selector);
      assertEquals("159", ex.getErrorCode());
    }
    assertThrows(InvalidSelectorException.class,
      () -> new AQjmsSelector("JMSCorrelationID = 'abc", 10, 1, DB23, true));
    String[] rule = new String[1];
    // The converter reports this syntax error through its return value instead of throwing.
    assertEquals(-24197, SelectorToRule.convert_jms_selector("a >", 1, false, rule));
  }
}
