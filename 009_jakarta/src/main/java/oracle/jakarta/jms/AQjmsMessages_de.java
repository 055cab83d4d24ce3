/*
 * Supplies German text for numbered error messages, each pairing a numeric string key with a
 * message template, some of which hold positional placeholders such as {0} and {1}. The class
 * holds only data. java.util.ResourceBundle finds it through the "_de" locale suffix when a German
 * locale is requested, calls getContents once to build a lookup map, and answers later requests
 * from that map. Keys not present here are passed to the parent bundle in the chain, and
 * ResourceBundle throws MissingResourceException if no bundle has them. The texts cover
 * connection, session, queue, topic, streaming, XA and saga failures.
 */
package oracle.jakarta.jms;

import java.util.ListResourceBundle;

/**
 * Extending ListResourceBundle means only the key/value array must be supplied, while
 * handleGetObject, handleKeySet and getKeys come from the superclass, which turns getContents into
 * a HashMap on first use. ResourceBundle.getBundle creates the class by reflection, derives the
 * class name from the base name plus the locale suffix, and calls the implicit public no-argument
 * constructor. Renaming the class, moving its package or adding a constructor with parameters
 * (with no no-argument one beside it) would stop the German texts from loading, and lookups would
 * silently fall back to the parent chain.
 */
public class AQjmsMessages_de extends ListResourceBundle
{
  /**
   * Each row is exactly {key, value}: ListResourceBundle casts element 0 to String and a null key
   * or value makes loading throw NullPointerException. A repeated key silently replaces the
   * earlier row in the lookup map, so a new message needs an unused number. Keys are strings, so
   * callers look up "157", not 157. Numbering runs upward from "101" and jumps from "210" to
   * "220". Row "174" embeds a line break plus indentation and row "147" embeds double quotes, and
   * both appear verbatim in the returned text. Under java.text.MessageFormat a lone apostrophe
   * would start quoted text and hide later placeholders, so it must be doubled.
   */
  static final Object[][] contents =
  {
    { "101" , "Ungültiger Zustellungsmodus {0}" },
    { "102" , "Feature nicht unterstützt {0}"},
    { "103" , "Methode muss nach Unterklassen implementiert werden"},
    { "104" , "Meldungs-Payload muss angegeben werden"},
    { "105" , "Agent muss angegeben werden"},
    { "106" , "Bei einer JMSConnection kann nur eine Session geöffnet sein"},
    { "107" , "Vorgang nicht zulässig bei {0}"},
    { "108" , "Meldungen vom Typ {0} nicht zulässig bei Zielen, die Payloads vom Typ {1} enthalten "},
    { "109" , "Klasse nicht gefunden: {0}"},
    { "110" , "Kein Schreibzugriff für Eigenschaft {0}"},
    { "111" , "Verbindung muss angegeben werden"},
    { "112" , "Verbindung ist ungültig"},
    { "113" , "Verbindung befindet sich im Status Gestoppt." },
    { "114" , "Verbindung ist geschlossen" },
    { "115" , "Empfänger ist geschlossen" },
    { "116" , "Teilnehmername muss angegeben werden"},
    { "117" , "Konvertierung nicht erfolgreich - ungültiger Eigenschaftstyp" },    
    { "118" , "Ungültiger Wert"},
    { "119" , "Ungültiger Eigenschaftswert"},
    { "120" , "Entfernen aus Queue nicht erfolgreich"},
    { "121" , "DestinationProperty muss angegeben werden"},
    { "122" , "Interner Fehler {0}"},
    { "123" , "Intervall muss mindestens {0} Sekunden betragen"},
    { "124" , "Ungültiger Dequeue-Modus"},
    { "125" , "Ungültige Queue angegeben"},
    { "126" , "Ungültiges Thema angegeben"},
    { "127" , "Ungültiges Ziel"},
    { "128" , "Ungültiger Navigationsmodus"},
    { "129" , "Ungültiger Wartschlangentyp"},
    { "130" , "JMS-Queue kann nicht für mehrere Consumer aktiviert sein"},
    { "131" , "Session ist geschlossen"},
    { "132" , "Maximale Anzahl an Eigenschaften (100) überschritten, Meldung enthält {0} Eigenschaften"},
    { "133" , "Meldung muss angegeben werden"},
    { "134" , "Name muss angegeben werden"},
    { "135" , "Treiber {0} nicht unterstützt" },
    { "136" , "Payload-Factory kann nur für Ziele mit ADT-Payloads angegeben werden" },
    { "137" , "Payload-Factory muss für Ziele mit ADT-Payloads angegeben werden"},
    { "138" , "Producer ist geschlossen"},
    { "139" , "Eigenschaftsname muss angegeben werden"},
    { "140" , "Ungültige Systemeigenschaft"},
    { "141" , "Queuetabelle ist ungültig"},
    { "142" , "JMS-Topic muss in Mehr-Empfänger-fähigen Queuetabellen erstellt werden"},
    { "143" , "Queue muss angegeben werden"},
    { "144" , "JMS-Queue kann nicht in Mehr-Empfänger-fähigen Queuetabellen erstellt werden."},
    { "145" , "Ungültige Empfängerliste" },
    { "146" , "Registrierung nicht erfolgreich" },
    { "147" , "Ungültiger Zieltyp ReplyTo, Verwendung des reservierten Agent-Namens \"JMSReplyTo\" oder Serialisierungsfehler mit AQjmsDestination" },
    { "148" , "Größe von Eigenschaftsname überschritten" },        
    { "149" , "Teilnehmer muss angegeben werden" },
    { "150" , "Eigenschaft nicht unterstützt" },
    { "151" , "Themen können nicht vom Typ EXCEPTION sein" },
    { "152" , "Ungültiger Zugriffsmodus" },
    { "153" , "Ungültiger System-Eigenschaftstyp" },
    { "154" , "Ungültiger Wert für Sequenzabweichung" },
    { "155" , "AQ-Ausnahme {0}" },
    { "156" , "Ungültige Klasse {0}" },
    { "157" , "IO-Ausnahme {0}" },
    { "158" , "SQL-Ausnahme {0}" },
    { "159" , "Ungültiger Selektor {0}" },
    { "160" , "EOF-Ausnahme {0}" },
    { "161" , "MessageFormat-Ausnahme: {0}" },
    { "162" , "Kein Lesezugriff für Meldung" },
    { "163" , "Kein Schreibzugriff für Meldung" },
    { "164" , "Kein derartiges Element" },
    { "165" , "Maximale Größe von Eigenschaftswert überschritten" },
    { "166" , "Thema muss angegeben werden" },
    { "167" , "Payload-Factory oder Sql_data_class muss angegeben werden" },
    { "168" , "Payload-Factory und sql_data_class können nicht beide angegeben werden" },
    { "169" , "Sql_data_class darf nicht null sein" },
    { "170" , "Ungültige Relative Meldungs-ID" },
    { "171" , "Meldung ist nicht zur Aufnahme von {0} definiert" },
    { "172" , "Mehr als eine Queuetabelle entspricht Abfrage {0}" },
    { "173" , "Queuetabelle {0} nicht gefunden" },
    { "174" , "Klasse muss für Queues mit Objekt-Payloads angegeben werden\n  Verwenden Sie dequeue(deq_option, payload_fact) oder dequeue(deq_option, sql_data_cl)" },
    { "175" , "DequeueOption muss angegeben werden" },
    { "176" , "EnqueueOption muss angegeben werden " },
    { "177" , "Ungültiger Payload-Typ: Verwenden Sie dequeue(deq_option) für Raw-Payload-Queues" },
    { "178" , "Ungültiger Queuename - {0}" },
    { "179" , "Ungültiger Name von Queuetabelle - {0}" },
    { "180" , "Ungültiger Queuetyp" },
    { "181" , "Ungültiger Wert für wait_time" },
    { "182" , "Mehr als eine Queue entspricht Abfrage" },
    { "183" , "Kein AQ-Treiber registriert" },
    { "184" , "Queue-Objekt ist ungültig" },
    { "185" , "Queue-Eigenschaft muss angegeben werden"},
    { "186" , "QueueTable-Eigenschaft muss angegeben werden"},
    { "187" , "Queuetabelle muss angegeben werden"},
    { "188" , "Queuetabellen-Objekt ist ungültig"},
    { "189" , "Byte-Array zu klein" },
    { "190" , "Queue {0} nicht gefunden" },
    { "191" , "sql_data_cl muss eine Klasse sein, die die SQLData-Oberfläche implementiert" },
    { "192" , "Ungültiger Visibility-Wert"},
    { "193" , "JMS-Queues können keine Payload vom Typ RAW enthalten"},
    { "194" , "Session-Objekt ist ungültig"},
    { "195" , "Ungültiger Objekttyp: Objekt muss CustomDatum/OracleData- oder SQLData-Schnittstelle implementieren" },
    { "196" , "Für dasselbe Ziel in einer JMS-Session kann nur ein QueueBrowser geöffnet sein" },
    { "197" , "Für remoten Teilnehmer muss eine Agent-Adresse angegeben werden" },
    { "198" , "Ungültiger Vorgang: Privilegierter Meldungs-Listener für die Session festgelegt" },
    { "199", "Registrierung für asynchronen Empfang von Meldungen nicht erfolgreich"},
    { "200", "Ziel muss angegeben werden"},
    { "201", "Alle Empfänger in recipient_list müssen angegeben werden"},
    { "202", "Aufhebung der Registrierung für den asynchronen Empfang von Meldungen nicht erfolgreich"},
    { "203", "Payload-Factory muss angegeben werden "},
    { "204", "Fehler in AQ JNI-Ebene aufgetreten" },
    { "205", " Benennungsausnahme " },
    { "206", "XA-Ausnahme XAError-{0} :: OracleError-{1} " },
    { "207", "JMS-Ausnahme {0}" },
    { "208", "XML SQL-Ausnahme " },
    { "209", "XML SAX-Ausnahme " },
    { "210", "XML Parse-Ausnahme " },
    { "220", "Verbindung nicht mehr verfügbar" },
    { "221", "Keine freie physische Datenbankverbindung in Verbindungspool vorhanden" },
    { "222", "Ungültiger Payload-Factory-Typ" },    
    { "223", "Payload-Factory muss bei Zielen mit Payload Sys.AnyData null sein - verwenden Sie stattdessen typemap" },
    { "224", "Typemap ist ungültig - muss mit SQLType/OraDataFactory-Zuordnungen aufgefüllt werden, um Meldungen von Sys.AnyData-Zielen zu empfangen" },
    { "225", "Ungültiger JDBC-Treiber - OCI-Treiber muss für diesen Vorgang verwendet werden" },
    { "226", "Nur Headernachricht enthält keinen Hauptteil" },
    { "227", "Unzulässiger Versuch, eine JMS-Session festzuschreiben, für die keine Transaktion ausgeführt wurde" },
    { "228", "Unzulässiger Versuch, eine JMS-Session zurückzusetzen, für die keine Transaktion ausgeführt wurde" },
    { "229", "{0} muss angegeben werden" },
    { "230", "Unzulässiger Vorgang bei dauerhafter Subscription mit aktivemTopicSubscriber" },
    { "231", "Consumer in temporärem Ziel müssen zu derselben Verbindung/Session gehören, die das temporäre Ziel erstellt hat" },
    { "232", "Ungültiger Benutzer/ungültiges Kennwort wurde für die JMS-Verbindung angegeben" },
    { "233", "Die erforderlichen Abonnenteninformationen sind nicht verfügbar" },
    { "234", "Dieser Vorgang ist in der aktuellen Messaging-Domain nicht zulässig" },
    { "235", "Dauerhafter Abonnentenname kann nicht mit einem Thema in Unsubscribe-Methode verknüpft werden." },
    { "236", "OJMS hat ungültige OCI-Handles gefunden." },
    { "237", "Thread für Meldungs-Listener kann nicht gestartet werden." },
    { "238", "Unzulässiger Versuch, eine JMS Session wiederherzustellen, für die eine Transaktion ausgeführt wurde." },
    { "239", "Unzulässiger Versuch, {0} Methode bei einer XASession aufzurufen." },
    { "240", "Unzulässiger Versuch, setClientID nach anderen Aktionen aufzurufen." },
    { "241", "Unzulässiger Versuch, temporäres Ziel zu löschen, während  es von Consumern verwendet wird." },
    { "242", "Unzulässiger Versuch, Meldung mit sofortiger Sichtbarmachung und Three-Phase-Enqueue-Prozess in die Queue zu stellen." },
    { "243", "Topic {0} nicht gefunden" },
    { "244", "{0} ist ein ungültiger Vorgang mit der Shared Queue." },
    { "245", "Unterstützung von JMS-Streaming ist nur für Shared Queues verfügbar." },
    { "246", "Unterstützung von JMS-Streaming ist für {0}-Treiber nicht verfügbar." },
    { "247", "Zustellung von NON_PERSISTENT-Meldung wird bei JMS-Streaming nicht unterstützt." },
    { "248", "Unzulässiger Versuch, JMS-Streaming-API zu verwenden, während das Streaming deaktiviert ist." },
    { "249", "InputStream, der die Meldungsdaten darstellt, muss angegeben werden." },
    { "250", "OutputStream muss angegeben werden, um die Meldungsdaten zu schreiben." },
    { "251", "Unzulässiger Versuch, Meldungsdaten sowohl mit Schreibmethoden als auch mit Streaming-API festzulegen." },
    { "252", "Unzulässiger Versuch, die Daten mit {0} zu lesen, während das Streaming mit Dequeue verwendet wird." },
    { "253", "Vorgang {0} bei einer Meldung ohne JMSMessageID nicht zulässig." },
    { "254", "Streaming wird bei Dequeue nicht verwendet. Verwenden Sie die Standard-JMS-API, um die Meldungsdaten zu lesen." },
    { "255", "JMS-Streaming wird in einer Session mit Bestätigungsmodus Session.CLIENT_ACKNOWLEDGE und Session.SESSION_TRANSACTED unterstützt" },
    { "256", "stop() von jakarta.jms.Connection wegen Timeouts abgebrochen." },
    { "257", "receive(long timeout) von jakarta.jms.MessageConsumer dauerte länger als der bei java.sql.Connection konfigurierte Netzwerktimeout." },
    { "258", "Ungültiger Saga-Opcode {0}" },
    { "259", "Die maximale Länge eines Saga-Teilnehmers darf 107 nicht überschreiten" },
    { "260", "Ungültiger SQL-Name {0}" },
    { "261", "Saga-Meldungs-Listener fehlt oder ist ungültig" },
    { "262", "Timeout von Saga {0} ist bereits aufgetreten" }, 
    { "263", "Ungültige Saga-ID {0}" },
    { "264", "Parameter {0} war für Saga-Vorgang {1} nicht festgelegt" },
    { "265", "Saga-Objekt ist bereits mit Saga {0} verknüpft" },
    { "266", "Mindestanzahl an Saga-Listenern oder -Producers darf nicht kleiner als 1 sein" },    
    { "267", "Es konnten keine Saga-Sessions zum Hinzufügen von Consumers oder Producers erstellt werden" },
    { "268", "Saga-Producer konnte nicht entfernt werden" },
    { "269", "Saga-Nachrichtenproducer fehlt oder ist ungültig" },
    { "270", "Saga-Vorgang {0} ist in Callback nicht zulässig" },
    { "271", "Ungültiger Saga-Initiator {0}." },
    { "272", "Saga {0} ist bereits abgeschlossen." },
    { "273", "Saga-Vorgang {0} ist nicht zulässig." }
          
  };

 /**
  * Returns the shared static array itself, not a copy, so every instance and every call see the
  * same rows. ListResourceBundle invokes this only while building its lookup map the first time
  * any key is requested, then serves all further lookups from that map without calling back here.
  * The array's order has no effect on lookup, and getKeys yields keys in map order, not in the
  * numeric order written above. Callers normally go through getString or getObject rather than
  * calling this directly, so changing the return value changes every message at once.
  */
 public Object[][] getContents()
  {
        // For example, a lookup of "114" finds the row {"114", "Verbindung ist geschlossen"} in
        // the map built from this array and returns that text unchanged. A lookup of "215" finds
        // no row here and goes to the parent bundle instead. For "206" the returned template still
        // contains {0} and {1}, which stay literal until the caller formats them with two
        // arguments, giving the XA error code and the second value in that order. A template with
        // one placeholder, such as "155", ignores any extra arguments.
        return contents;
  }

}
