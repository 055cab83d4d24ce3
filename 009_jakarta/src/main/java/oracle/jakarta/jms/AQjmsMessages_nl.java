/*
 * Supplies Dutch text for the JMS layer's error and status messages as a java.util ResourceBundle.
 * Each message is found by a three-digit code held as a String. Many texts carry numbered
 * placeholders such as {0} and {1} in java.text.MessageFormat syntax, which a caller fills in
 * after lookup. The class has no logic of its own: it hands its fixed table to ListResourceBundle,
 * which builds its key lookup from getContents on first use. Under the standard ResourceBundle
 * naming convention, the _nl suffix lets ResourceBundle.getBundle choose this class for a Dutch
 * locale.
 */
package oracle.jakarta.jms;

import java.util.ListResourceBundle;

/**
 * Declares no fields of its own beyond the table and no constructor, so ResourceBundle.getBundle
 * creates it by reflection through the implicit public no-argument constructor; the class and that
 * constructor must therefore stay public. A code present in the table resolves here. A code absent
 * from it is searched for in parent bundles, if any, and getString throws MissingResourceException
 * when none has it. Keys are compared as exact Strings, so "101" matches but "0101" or the integer
 * 101 does not.
 */
public class AQjmsMessages_nl extends ListResourceBundle {

  /**
   * ListResourceBundle calls this method when it first needs a key rather than on every getString.
   * It copies the rows into its own lookup map at that point, and later lookups on the same
   * instance read that map.
   */
  @Override
  public Object[][] getContents() {
    // Returns the shared static array itself, not a copy. A caller that wrote into a row would
    // therefore change the text seen by every bundle instance that has not yet loaded its table.
    // An instance that has already built its map keeps the old text.
    return contents;
  }

  /**
   * Each row must be a two-element pair of key then value, and the key must be a String. While
   * loading, ListResourceBundle throws NullPointerException for a null key or value, and a
   * non-String key fails with ClassCastException. Codes run from "101" to "273" but skip "211"
   * through "219", so a request for "215" goes on to parent bundles. Placeholder numbers index the
   * caller's argument array. For "108", the arguments ("TextMessage", "RAW") give "Berichten van
   * type TextMessage niet toegestaan met bestemmingen die payload van type RAW bevatten". Entry
   * "174" contains a newline and prints on two lines. Entry "132" states its limit of 100 as fixed
   * text, not as a placeholder.
   */
  static final Object[][] contents = {

{"101", "Ongeldige leveringsmodus {0}"},
{"102", "Mogelijkheid wordt niet ondersteund {0}"},
{"103", "Methode moet worden geïmplementeerd door subklassen"},
{"104", "Bericht-payloads moeten worden opgegeven"},
{"105", "Agent moet worden opgegeven"},
{"106", "Kan slechts een geopende sessie op een JMSConnection hebben"},
{"107", "Bewerking niet toegestaan op {0}"},
{"108", "Berichten van type {0} niet toegestaan met bestemmingen die payload van type {1} bevatten"},
{"109", "Klasse niet gevonden: {0}."},
{"110", "Kan niet schrijven naar eigenschap {0}"},
{"111", "Verbinding moet worden opgegeven"},
{"112", "Verbinding is ongeldig."},
{"113", "Verbinding is gestopt"},
{"114", "Verbinding is gesloten"},
{"115", "Gebruiker is gesloten"},
{"116", "Aanmeldingnaam moet worden opgegeven"},
{"117", "Conversie mislukt - ongeldig eigenschapstype"},
{"118", "Ongeldige waarde"},
{"119", "Ongeldige eigenschapswaarde"},
{"120", "Verwijderen uit wachtrij mislukt"},
{"121", "DestinationProperty moet worden opgegeven"},
{"122", "Interne fout {0}"},

{"123", "Interval moet minimaal {0} seconden bedragen."},
{"124", "Ongeldige modus Verwijderen uit wachtrij"},
{"125", "Ongeldige wachtrij opgegeven"},
{"126", "Ongeldig topic opgegeven"},
{"127", "Ongeldige bestemming"},
{"128", "Ongeldige navigatiemodus"},
{"129", "Ongeldig payload-type"},
{"130", "JMS-wachtrij kan niet worden geactiveerd voor meerdere gebruikers."},

{"131", "Sessie is gesloten"},
{"132","Maximum aantal eigenschappen (100) is overschreden, bericht heeft {0} eigenschappen."},
{"133", "Bericht moet worden opgegeven"},
{"134","Naam moet worden opgegeven"},
{"135","Driver {0} niet ondersteund"},
{"136","Payload-factory kan alleen worden opgegeven voor bestemmingen met ADT-payloads"},
{"137","Payload-factory moet worden opgegeven voor bestemmingen met ADT-payloads"},
{"138", "Producer is gesloten"},
{"139", "Eigenschapsnaam moet worden opgegeven"},
{"140", "Ongeldige systeemeigenschap"},
{"141", "Wachtrijtabel is ongeldig"},

{"142","JMS-topic moet worden gemaakt in wachtrijtabellen met meerdere gebruikers."},
{"143", "Wachtrij moet worden opgegeven"},
{"144" ,"JMS-wachtrij kan niet worden gemaakt in wachtrijtabellen met meerdere gebruikers."},
{"145","Ongeldige lijst met geadresseerden"},
{"146","Registratie mislukt"},
{"147","Ongeldig ReplyTo-bestemmingstype of gebruik van gereserveerde `JMSReplyTo'-agentnaam of serialisatiefout met AQjmsDestination"},
{"148","Grootte van eigenschapsnaam overschreden"},
{"149", "Aanmelding moet worden opgegeven"},
{"150", "Eigenschap niet ondersteund"},

{"151","Topics kunnen niet van het type EXCEPTION zijn"},
{"152","Ongeldige toegangsmodus"},
{"153","Ongeldig systeemeigenschapstype"},
{"154","Ongeldige waarde voor afwijking van volgorde."},
{"155","AQ-uitzondering {0}"},
{"156","Ongeldige klasse {0}"},
{"157","IO-uitzondering {0}"},
{"158","SQL-uitzondering {0}"},
{"159","Ongeldige selector {0}"},
{"160", "EOF-uitzondering {0}"},
{"161","MessageFormat-uitzondering: {0}"},
{"162","Bericht kan niet worden gelezen"},
{"163","Bericht kan niet worden geschreven"},
{"164","Een dergelijk element komt niet voor"},
{"165","Maximale grootte van eigenschapswaarde is overschreden."},
{"166","Topic moet worden opgegeven"},
{"167","Payload-factory of Sql_data_class moet worden opgegeven"},
{"168","Kan niet zowel payload-factory als sql_data_class opgeven"},
{"169","Sql_data_class kan niet NULL zijn"},
{"170","Ongeldige relatieve messageID"},
{"171","Bericht is niet gedefinieerd als bevattende {0}"},
{"172","Meerdere wachtrijtabellen komen overeen met zoekvraag {0}"},
{"173","Wachtrijtabel {0} niet gevonden"},

{"174","Klasse moet worden opgegeven voor wachtrijen met object-payloads\nGebruik dequeue(deq_option, payload_fact) of dequeue(deq_option, sql_data_cl)"},
{"175","DequeueOption moet worden opgegeven"},
{"176","EnqueueOption moet worden opgegeven "},
{"177","Ongeldig payload-type: Gebruik dequeue(deq_option) voor binaire payload-wachtrijen"},
{"178","Ongeldige wachtrijnaam - {0}"},
{"179","Ongeldige wachtrijtabelnaam - {0}"},
{"180","Ongeldig wachtrijtype"},
{"181","Ongeldige waarde voor wait_time"},
{"182","Meerdere wachtrijen komen overeen met zoekvraag"},
{"183","Geen AQ-driver geregistreerd"},
{"184","Wachtrijobject is ongeldig"},
{"185","QueueProperty moet worden opgegeven"},
{"186","QueueTableProperty moet worden opgegeven"},
{"187","Wachtrijtabel moet worden opgegeven"},
{"188","QueueTable-object is ongeldig"},
{"189","Byte-array te klein"},
{"190","Wachtrij {0} niet gevonden"},
{"191","sql_data_cl moet een klasse zijn die SQLData-interface implementeert"},
{"192","Ongeldige zichtbaarheidswaarde"},
{"193","JMS-wachtrijen kunnen geen payload van type RAW bevatten"},
{"194","Sessie-object is ongeldig"},
{"195","Ongeldig objecttype: object moet CustomDatum/OracleData- of SQLData-interface implementeren."},
{"196","Kan niet meer dan een geopende QueueBrowser voor dezelfde bestemming hebben in een JMS-sessie"},
{"197","Agentadres moet worden opgegeven voor externe aanmelding"},
{"198","Ongeldige bewerking: Beschermd berichtlistener ingesteld voor de sessie"},
{"199","Registratie voor asynchrone berichtontvangst mislukt"},
{"200","Bestemming moet worden opgegeven"},
{"201","Alle geadresseerden in recipient_list moeten worden opgegeven"},
{"202","Registratie opheffen voor asynchrone berichtontvangst mislukt"},
{"203","Payload-factory moet worden opgegeven "},

{"204","Er is een fout opgetreden in de AQ JNI-laag."},
{"205"," Naamsuitzondering "},
{"206","XA-uitzondering XAError-{0} :: OracleError-{1} "},
{"207","JMS-uitzondering {0}"},

{"208", "XML SQL-uitzondering "},
{"209", "XML SAX-uitzondering "},
{"210", "XML-ontleeduitzondering "},

{"220","De verbinding is niet langer beschikbaar."},
{"221","Beschikbare fysieke databaseverbinding is niet beschibaar in verbindingsgroep. "},
{"222","Ongeldig payload factory-type"},
{"223","Payload-factory moet NULL zijn voor bestemmingen met Sys.AnyData-payload - gebruik in plaats daarvan typemap"},
{"224","Typemap is ongeldig - moet worden gevuld met SQLType/OraDataFactory-toewijzingen om berichten te ontvangen van Sys.AnyData-bestemmingen"},
{"225","Ongeldige JDBC-driver - OCI-driver moet voor deze bewerking worden gebruikt"},
{"226","Bericht met alleen koptekst heeft geen hoofdtekst"},
{"227","Ongeldige poging een niet-uitgevoerde JMS-sessie vast te leggen"},
{"228","Ongeldige poging een niet-uitgevoerde JMS-sessie terug te draaien"},
{"229","{0} moet worden opgegeven."},
{"230","Ongeldige bewerking op duurzame aanmelding met actieve TopicSubscriber"},
{"231","Gebruikers op een tijdelijke bestemming moeten bij dezelfde verbinding/sessie horen als waarmee de tijdelijke bestemming is gemaakt."},
{"232","Voor de JMS-verbinding is een ongeldige gebruiker of ongeldig wachtwoord opgegeven."},
{"233","De benodigde aanmeldinggegevens zijn niet beschikbaar."},
{"234","Deze bewerking is in dit messagingdomein niet toegestaan."},
{"235","Een duurzame-aanmeldingnaam kan niet worden gekoppeld aan een topic met de opzegmethode."},
{"236","OJMS heeft ongeldige OCI-handles aangetroffen."},
{"237","De thread voor het berichtenlistener kan niet worden gestart."},
{"238","Ongeldige herstelpoging voor verwerkte JMS-sessie"},
{"239","Ongeldige poging om methode {0} aan te roepen op een XASession"},
{"240","Ongeldige poging om setClientID na andere acties aan te roepen"},
{"241","Ongeldige poging om tijdelijke bestemming te verwijderen, omdat anderen deze gebruiken"},
{"242","Ongeldige poging om bericht in de wachtrij te zetten met zowel onmiddellijke zichtbaarheid als wachtrijproces in drie fasen."},

{"243","Topic {0} niet gevonden."},
{"244","{0} is een ongeldige bewerking met de sharded wachtrij."},
{"245","Ondersteuning van JMS-streaming is alleen beschikbaar voor sharded wachtrijen."},
{"246","Ondersteuning van JMS-streaming is niet beschikbaar voor driver {0}."},
{"247","NON_PERSISTENT bezorging van bericht wordt niet ondersteund met JMS-streaming."},
{"248","Ongeldige poging de JMS-streaming-API te gebruiken wanneer streaming inactief is"},
{"249","InputStream waarmee de berichtgegevens worden aangegeven, moet worden opgegeven."},
{"250","OutputStream waarmee de berichtgegevens worden geschreven, moet worden opgegeven."},
{"251","Ongeldige poging om berichtgegevens in te stellen met zowel (een) schrijfmethode(n) als streaming-API"},
{"252","Ongeldige poging om de gegevens te lezen met {0} wanneer de streaming wordt gebruikt met de optie voor verwijderen uit wachtrij"},
{"253","Bewerking {0} is niet toegestaan voor een bericht met NULL JMSMessageID."},
{"254","Streaming wordt niet gebruikt met de optie voor verwijderen uit wachtrij. Gebruik de standaard-JMS-API om de berichtgegevens te lezen."},
{"255","Ondersteuning van JMS-streaming is beschikbaar in een sessie met de bevestigingsmodus Session.CLIENT_ACKNOWLEDGE en Session.SESSION_TRANSACTED."},
{"256","Er is een time-out opgetreden voor stop() van jakarta.jms.Connection."},
{"257","Lange time-out bij ontvangen van jakarta.jms. MessageConsumer heeft meer tijd gebruikt dan de netwerktime-out die is geconfigureerd in java.sql.Connection."},

{"258","Ongeldige saga-opcode {0}"},
{"259","Maximumlengte van sagadeelnemer mag niet meer zijn dan 107."},
{"260","Ongeldige SQL-naam {0}"},
{"261","Ontbrekend of ongeldig saga-berichtluisterproces"},
{"262","Er is al een time-out opgetreden voor saga {0}."},
{"263","Ongeldige saga-ID {0}"},
{"264","Parameter {0} is niet ingesteld voor saga-bewerking {1}."},
{"265","Saga-object is al gekoppeld aan saga {0}."},
{"266","Minimum aantal saga-listeners of producers kan niet kleiner zijn dan 1."},
{"267","Er kunnen geen saga-sessies worden gemaakt om consumenten of producers toe te voegen."},
{"268","Saga-producer kan niet worden verwijderd."},
{"269","Ontbrekende of ongeldige saga-berichtproducer"},
{"270","Saga-bewerking {0} is niet toegestaan binnen callback."},
{"271","Saga-initiator {0} is ongeldig."},
{"272","Saga {0} is al voltooid."},
{"273","Saga-bewerking {0} is niet toegestaan."}

  };
}
