/*
 * Checks that AQjmsError builds JMS error texts from the message bundle of the JVM default locale.
 * It also checks that its throw helpers raise the expected JMS exception types, carrying the error
 * number and the cause.
 */
package oracle.jakarta.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jakarta.jms.InvalidSelectorException;
import jakarta.jms.MessageNotWriteableException;

import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AQjmsErrorTest
{
  /**
   * Captured when the test instance is created, so restore can put back the JVM-wide default
   * locale that each test changes.
   */
  private final Locale saved = Locale.getDefault();

  @AfterEach
  void restore()
  {
    Locale.setDefault(saved);
  }

  @Test
  void messagesAreFormattedFromTheBundleOfTheDefaultLocale()
  {
    Locale.setDefault(Locale.ENGLISH);
    assertEquals("JMS-108: Messages of type TextMessage not allowed with Destinations containing"
                 + " payload of type SYS.X", AQjmsError.getMessage(108, "TextMessage", "SYS.X"));
    AQjmsException ex = assertThrows(AQjmsException.class, () -> AQjmsError.throwEx(101, "7"));
    assertEquals("JMS-101: Invalid delivery mode 7", ex.getMessage());
    assertEquals(101, ex.getErrorNumber());
    // An unknown error number yields a not-found text instead of an exception.
    assertEquals("Message [99999] not found in 'AQjmsMessages'.", AQjmsError.getMessage(99999));

    Locale.setDefault(Locale.GERMANY);
    assertEquals("JMS-101: Ung\u00fcltiger Zustellungsmodus 7", AQjmsError.getMessage(101, "7"));
    Locale.setDefault(Locale.FRENCH);
    InvalidSelectorException sel = assertThrows(InvalidSelectorException.class,
      () -> AQjmsError.throwInvalidSelectorEx(159, null, new IllegalStateException("x")));
    // The null argument adds nothing after the trailing space of the French text, and the error
    // code comes back as the number in string form.
    assertEquals("JMS-159: S\u00e9lecteur non valide ", sel.getMessage());
    assertEquals("159", sel.getErrorCode());
    assertEquals(IllegalStateException.class, sel.getCause().getClass());
    assertThrows(MessageNotWriteableException.class, () -> AQjmsError.throwMsgNotWriteableEx(163));
  }
}
