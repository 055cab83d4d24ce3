/*
 * Supplies the Norwegian texts for the AQ JMS exception messages as a
 * java.util.ListResourceBundle, keyed by the message number as a string. The _no suffix is the
 * locale part of the bundle name, so ResourceBundle lookup picks this class when the requested
 * locale's language is Norwegian. ListResourceBundle calls getContents once, when it first needs a
 * key, and builds its key-to-text map from the returned pairs. Each text is a pattern whose
 * numbered placeholders, such as {0} and {1}, are left for a caller to fill in with the actual
 * values.
 */
package oracle.jakarta.jms;

import java.util.ListResourceBundle;

/**
 * This class extends the ListResourceBundle class and acts as a dictionary for the
 * exception message numbers for the AQ JMS package. This class implements the
 * getContents() method of the ListResourceBundle class.
 */

public class AQjmsMessages_no extends ListResourceBundle
{
  /**
        __    _      ___                                       _____
       /  \- < )___ <' _>__ _ _ _ ___   Norwegian Client       / - - \
      ( '_|+ < _` |- |||_ \` | | | -_)   Message File         | 0   0 |
       \_, \ \_, |_|_ \__,_|_  _\__/      file               |   |   |
        (_)_/  /_/         (_)                                  \_____/

     Don't translate the error message parameter names i.e. names inside the
     brackets. For example, "Illegal delivery mode: {0}" should be translated as
     "Ugyldig leveringsmodus: {0}" and _not_ "Ugyldig leveringsmodus: {}".

     The parameter names may be referenced more than once within the message
     pattern to allow the target-language message pattern to pick up the
     actual parameter value in a different word order (if appropriate).
   */

  public Object[][] getContents()
  {
    // Returns the shared static table itself, so every instance and every call sees the same array
    // object. ListResourceBundle reads it as pairs of {key, value}, with element 0 as the key and
    // element 1 as the text. A key that is absent here, such as "215", is looked up in the parent
    // bundle if one is set. If no bundle in the chain has it, getString throws
    // MissingResourceException.
    return contents;
  }
  
  static final Object[][] contents =
  {
//
// General JMS Errors
//
    {"101" , "Ugyldig leveringsmodus, {0}"},
    {"102" , "Funksjonen st\u00F8ttes ikke {0}"},
    {"103" , "Metoden m\u00E5 implementeres av underklasser"},
    {"104" , "Meldingsnyttelast m\u00E5 angis"},
    {"105" , "Agent m\u00E5 angis"},
    {"106" , "Kan ikke ha mer enn \u00E9n \u00E5pen \u00F8kt p\u00E5 en JMSConnection"},
    {"107" , "Operasjonen er ikke tillatt for {0}"},
    {"108" , "Meldinger av typen {0} er ikke tillatt med m\u00E5l med datanyttelast av typen {1}"},
    {"109" , "Klassen ble ikke funnet: {0}"},
    {"110" , "Ingen skrivetilgang til egenskapen {0}"},
    {"111" , "Tilkobling m\u00E5 v\u00E6re angitt"},
    {"112" , "Tilkoblingen er ugyldig"},
    {"113" , "Tilkoblingen er i stoppet status"},
    {"114" , "Tilkoblingen er lukket"},
    {"115" , "Konsumenten er lukket"},
    {"116" , "Abonnentnavnet m\u00E5 angis"},
    {"117" , "Konverteringen mislyktes. Ugyldig egenskapstype"},
    {"118" , "Ugyldig verdi"},
    {"119" , "Ugyldig egenskapsverdi"},
    {"120" , "Fjerning fra k\u00F8 mislyktes"},
    {"121" , "DestinationProperty m\u00E5 angis"},
    {"122" , "Intern feil {0}"},
    {"123" , "Intervallet m\u00E5 v\u00E6re p\u00E5 minst {0} sekunder"},
    {"124" , "Ugyldig modus for fjerning fra k\u00F8"},
    {"125" , "Ugyldig k\u00F8 er angitt"},
    {"126" , "Ugyldig emne er angitt"},
    {"127" , "Ugyldig m\u00E5l"},
    {"128" , "Ugyldig navigeringsmodus"},
    {"129" , "Ugyldig nyttelasttype"},
    {"130" , "JMS-k\u00F8en kan ikke aktiveres for flere konsumenter"},
    {"131" , "\u00D8kten er lukket"},
    {"132" , "Maksimalt antall egenskaper (100) er overskredet, meldingen har {0} egenskaper"},
    {"133" , "Meldingen m\u00E5 angis"},
    {"134" , "Navnet m\u00E5 angis"},
    {"135" , "Driveren {0} st\u00F8ttes ikke"},
    {"136" , "Nyttelastfabrikk kan bare angis for m\u00E5l med ADT-nyttelaster"},
    {"137" , "Nyttelastfabrikk m\u00E5 angis for m\u00E5l med ADT-nyttelaster"},
    {"138" , "Produsenten er lukket"},
    {"139" , "Egenskapsnavnet m\u00E5 angis"},
    {"140" , "Ugyldig systemegenskap"},
    {"141" , "K\u00F8tabellen er ugyldig"},
    {"142" , "JMS-emne m\u00E5 opprettes i k\u00F8tabeller som er aktiverte for flere konsumenter"},
    {"143" , "K\u00F8en m\u00E5 angis"},
    {"144" , "JMS-k\u00F8en kan ikke opprettes i k\u00F8tabeller som er aktiverte for flere konsumenter"},
    {"145" , "Ugyldig mottakerliste"},
    {"146" , "Registreringen mislyktes"},
    {"147" , "Ugyldig ReplyTo-m\u00E5ltype, eller bruk av det reserverte agentnavnet JMSReplyTo, "
             + "eller serialiseringsfeil med AQjmsDestination"},
    {"148" , "St\u00F8rrelsen p\u00E5 egenskapsnavnet er overskredet"},
    {"149" , "Abonnent m\u00E5 angis"},
    {"150" , "Egenskapen st\u00F8ttes ikke"},
    {"151" , "Emner kan ikke v\u00E6re av typen EXCEPTION"},
    {"152" , "Ugyldig tilgangsmodus"},
    {"153" , "Ugyldig systemegenskapstype"},
    {"154" , "Ugyldig verdi for sekvensavvik"},
    {"155" , "AQ-unntak, {0}"},
    {"156" , "Ugyldig klasse, {0}"},
    {"157" , "I/U-unntak, {0}"},
    {"158" , "SQL-unntak, {0}"},
    {"159" , "Ugyldig utvelger, {0}"},
    {"160" , "EOF-unntak, {0}"},
    {"161" , "MessageFormat-unntak: {0}"},
    {"162" , "Meldingen kan ikke leses"},
    {"163" , "Meldingen kan ikke skrives"},
    {"164" , "Ikke noe slikt element"},
    {"165" , "Den maksimale st\u00F8rrelsen p\u00E5 egenskapsverdien er overskredet"},
    {"166" , "Emnet m\u00E5 angis"},
    {"167" , "Nyttelastfabrikk eller Sql_data_class m\u00E5 angis"},
    {"168" , "Kan ikke angi b\u00E5de nyttelastfabrikk og sql_data_class"},
    {"169" , "Sql_data_class kan ikke v\u00E6re null"},
    {"170" , "Ugyldig relativ meldings-ID"},
    {"171" , "Meldingen er ikke definert for \u00E5 inneholde {0}"},
    {"172" , "Mer enn \u00E9n k\u00F8tabell samsvarer med sp\u00F8rringen {0}"},
    {"173" , "K\u00F8tabellen {0} ble ikke funnet"},
    {"174" , "Klassen m\u00E5 v\u00E6re angitt for k\u00F8er med objektnyttelast\n Bruk "
             + "dequeue(deq_option, payload_fact) eller dequeue(deq_option, sql_data_cl)"},
    {"175" , "DequeueOption m\u00E5 angis"},
    {"176" , "EnqueueOption m\u00E5 angis"},
    {"177" , "Ugyldig nyttelasttype: Bruk dequeue(deq_option) for r\u00E5 innholdsk\u00F8er"},
    {"178" , "Ugyldig k\u00F8navn - {0}"},
    {"179" , "Ugyldig k\u00F8tabellnavn - {0}"},
    {"180" , "Ugyldig k\u00F8type"},
    {"181" , "Ugyldig verdi for wait_time"},
    {"182" , "Mer enn \u00E9n k\u00F8 samsvarer med sp\u00F8rringen"},
    {"183" , "Ingen AQ-driver er registrert"},
    {"184" , "K\u00F8objektet er ugyldig"},
    {"185" , "QueueProperty m\u00E5 angis"},
    {"186" , "QueueTableProperty m\u00E5 angis"},
    {"187" , "K\u00F8tabellen m\u00E5 angis"},
    {"188" , "K\u00F8tabellobjektet er ugyldig"},
    {"189" , "Bytematrisen er for liten"},
    {"190" , "K\u00F8en {0} ble ikke funnet"},
    {"191" , "sql_data_cl m\u00E5 v\u00E6re en klasse som implementerer SQLData-grensesnittet"},
    {"192" , "Ugyldig Visibility-verdi"},
    {"193" , "JMS-k\u00F8er kan ikke ha nyttelast av typen RAW"},
    {"194" , "\u00D8ktobjektet er ugyldig"},
    {"195" , "Ugyldig objekttype: Objektet m\u00E5 implementere CustomDatum/OracleData-"
             + " eller SQLData-grensesnittet"},
    {"196" , "Kan ikke ha mer enn \u00E9n \u00E5pen QueueBrowser for det samme m\u00E5let p\u00E5 en JMS-\u00F8kt"},
    {"197" , "Agentadressen m\u00E5 angis for den eksterne abonnenten"},
    {"198" , "Ugyldig operasjon: En priviligert meldingslytter er angitt for \u00F8kten"},
    {"199" , "Registrering for asynkront mottak av meldinger mislyktes"},
    {"200" , "M\u00E5let m\u00E5 v\u00E6re angitt"},
    {"201" , "Alle mottakere i recipient_list m\u00E5 angis"},
    {"202" , "Oppheving av registrering for asynkront mottak av meldinger mislyktes"},
    {"203" , "Nyttelastfabrikk m\u00E5 angis"},
    {"204" , "Det oppstod en feil i AQ JNI-laget"},
    {"205" , " Navngivingsunntak "},
    {"206" , "XA-unntak XA-feil -{0} :: Oracle-feil - {1} "},
    {"207" , "JMS-unntak, {0}"},
    {"208" , "XML SQL-unntak"},
    {"209" , "XML SAX-unntak"},
    {"210" , "Unntak ved XML-analyse"},

    {"220" , "Tilkoblingen er ikke lenger tilgjengelig"},
    {"221" , "Frie fysiske databasekoblinger er ikke tilgjengelig i tilkoblingsreserven "},

//
// Errors due to JMS Sender,producer/messages sender side client properties
//
    {"222" , "Ugyldig type nyttelastfabrikk"},
    {"223" , "Nyttelastfabrikken m\u00E5 v\u00E6re null for m\u00E5l med Sys.AnyData-nyttelast"
             + " - bruk typetilordning i stedet"},
    {"224" , "Typetilordningen er ugyldig - m\u00E5 fylles ut med SQLType/OraDataFactory-"
             + "tilordninger for \u00E5 kunne motta meldinger fra Sys.AnyData-m\u00E5l"},
    {"225" , "Ugyldig JDBC-driver - OCI-driveren m\u00E5 brukes til denne operasjonen"},
    {"226" , "Melding med bare hode har ikke en hoveddel"},

//
// Errors due to JMS Session : If the acknowledge & transacted mode of session
// is not used properly then the following errors are thrown back..
//
    {"227" , "Ulovlig fors\u00F8k p\u00E5 \u00E5 bekrefte en ikke-utf\u00F8rt JMS-\u00F8kt"},
    {"228" , "Ulovlig fors\u00F8k p\u00E5 \u00E5 tilbakestille en ikke-utf\u00F8rt JMS-\u00F8kt"},


//
// Errors due to JMS Destination, Producers, Consumer client properties..
//

    {"229" , "{0} m\u00E5 angis"},
    {"230" , "Ulovlig operasjon p\u00E5 et varig abonnement med aktiv TopicSubscriber"},
    {"231" , "Konsumenter p\u00E5 et varig m\u00E5l m\u00E5 tilh\u00F8re "
            + "samme tilkobling/\u00F8kt som opprettet det midlertidige m\u00E5let"},

//
// Oracle database specific errors
//
    {"232" , "Brukeren/passordet som er angitt for JMS-tilkoblingen, er ugyldig"},
    {"233" , "Den n\u00F8dvendige abonnentinformasjonen er ikke tilgjengelig"},
    {"234" , "Denne operasjonen er ikke tillatt i det gjeldende meldingsdomenet"},

    {"235" , "Kan ikke koble navnet p\u00E5 den varige abonnenten med et emne i metoden for "
            + "\u00E5 avslutte et abonnement."},
    {"236" , "OJMS oppdaget ugyldige OCI-referanser."},
    {"237" , "Kan ikke starte tr\u00E5den for meldingslytteren."},
    {"238" , "Ulovlig fors\u00F8k p\u00E5 \u00E5 gjenopprette p\u00E5 en utf\u00F8rt JMS-\u00F8kt"},
    {"239" , "Ulovlig fors\u00F8k p\u00E5 \u00E5 sende kall til {0}-metoden p\u00E5 en XASession."},
    {"240" , "Ulovlig fors\u00F8k p\u00E5 \u00E5 sende kall til setClientID etter andre handlinger."},
    {"241" , "Ulovlig fors\u00F8k p\u00E5 \u00E5 slette midlertidig m\u00E5l n\u00E5r det brukes."},
    {"242" , "Ugyldig fors\u00F8k p\u00E5 \u00E5 legge meldingen i k\u00F8 med b\u00E5de prosessen for umiddelbar "
            + "synlighet og trefasek\u00F8."},
    {"243" , "Emne {0} ikke funnet"},
    {"244" , "{0} er en ugyldig operasjon med den horisontalt partisjonerte k\u00F8en."},
    {"245" , "St\u00F8tte for JMS-str\u00F8mming er bare tilgjengelig for horisontalt partisjonerte k\u00F8er."},
    {"246" , "St\u00F8tte for JMS-str\u00F8mming er ikke tilgjengelig for driveren {0}."},
    {"247" , "Levering av NON_PERSISTENT-meldinger st\u00F8ttes ikke med JMS-str\u00F8mming."},
    {"248" , "Ugyldig fors\u00F8k p\u00E5 bruk av API for JMS-str\u00F8mming n\u00E5r str\u00F8mming er deaktivert."},
    {"249" , "InputStream som representerer meldingsdataene, m\u00E5 angis."},
    {"250" , "OutputStream m\u00E5 angis hvis meldingsdataene skal skrives."},
    {"251" , "Ugyldig fors\u00F8k p\u00E5 \u00E5 angi meldingsdata ved hjelp av b\u00E5de skrivemetode(r) og str\u00F8mmings-API."},
    {"252" , "Ugyldig fors\u00F8k p\u00E5 \u00E5 lese dataene ved hjelp av {0} n\u00E5r str\u00F8mmingen brukes med fjerning fra k\u00F8."},
    {"253" , "Operasjonen {0} er ikke tillatt i en melding som mangler JMSMessageID."},
    {"254" , "Str\u00F8mming brukes ikke med fjerning fra k\u00F8. Bruk standard JMS-API ved lesing av meldingsdataene."},
    {"255" , "St\u00F8tte for JMS-str\u00F8mming er tilgjengelig i en \u00F8kt med bekreftelsesmodusen Session.CLIENT_ACKNOWLEDGE"
             + " og Session.SESSION_TRANSACTED"},
    {"256" , "stop() for jakarta.jms.Connection ble tidsavbrutt."},
    {"257" , "receive(long timeout) for jakarta.jms.MessageConsumer tok lengre tid enn nettverkstidsavbruddet"
             + " som er konfigurert for java.sql.Connection."},

//
// Saga handler operation related exceptions
//
    {"258" , "Ugyldig Saga Opcode {0}"},
    {"259" , "Den maksimale lengden p\u00E5 en sagadeltaker kan ikke overstige 107"},
    {"260" , "Ugyldig SQL-navn {0}"},
    {"261" , "Manglende eller ugyldig sagameldingslytter"},
    {"262" , "Saga {0} er allerede tidsavbrutt"},
    {"263" , "Saga-ID-en {0} er ugyldig"},
    {"264" , "Parameteren {0} ble ikke angitt for sagaoperasjonen {1}"},
    {"265" , "Sagaobjektet er allerede knyttet til sagaen {0}"},
    {"266" , "Minste antall sagalyttere eller -produsenter kan ikke v\u00E6re mindre enn 1"},
    {"267" , "Kan ikke opprette saga\u00F8kter for \u00E5 legge til forbrukere eller produsenter"},
    {"268" , "Kan ikke fjerne sagaprodusent"},
    {"269" , "Manglende eller ugyldig sagameldingsprodusent"},
    {"270" , "Sagaoperasjonen {0} er ikke tillatt i tilbakekall"},
    {"271" , "Sagainitiatoren {0} er ugyldig."},
    {"272" , "Sagaen {0} er allerede sluttf\u00F8rt."},
    {"273" , "Sagaoperasjonen {0} er ikke tillatt."}
                  
  };

}
