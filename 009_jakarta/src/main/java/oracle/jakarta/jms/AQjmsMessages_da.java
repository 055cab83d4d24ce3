/*
 * Supplies the Danish texts for the AQ JMS error and status messages as a
 * java.util.ListResourceBundle. Under the standard ResourceBundle naming rule, the _da suffix
 * makes this bundle the Danish match. The class holds one static table that pairs numeric string
 * codes with message texts. The inherited ResourceBundle lookup reads that table through
 * getContents and builds its key index from it. Callers then fetch a text by its code and fill in
 * any {0} or {1} argument markers themselves.
 */
package oracle.jakarta.jms;

import java.util.ListResourceBundle;

/*-----------------------------------------------------------
    Danish messages.
    This file defines the text for messages in Danish.
*/ /*-----------------------------------------------------------*/
public class AQjmsMessages_da extends ListResourceBundle {
    /**
     * Each row is a two-element pair, with the key first and the text second. The keys are decimal
     * strings, so a lookup must match the exact characters: "101" finds a row, but an integer 101
     * or "0101" does not. The codes run from 101 to 210 and from 220 to 273, with no rows for 211
     * through 219. A code that is absent from the table is not resolved here, so ResourceBundle
     * falls back to a parent bundle or throws MissingResourceException. A null key or null text in
     * any row makes ListResourceBundle throw NullPointerException when it loads its lookup.
     */
    static final Object[][] contents = {

            { "101", "Ugyldig leveringstilstand {0}" },
            { "102", "Facilitet understøttes ikke {0}" },
            { "103", "Metode bør implementeres af underklasser" },
            { "104", "Meddelelses-payload skal angives" },
            { "105", "Agent skal angives" },
            { "106", "Kan ikke have mere end én åben session for en " +
                     "JMSConnection" },
            { "107", "Operation er ikke tilladt på {0}" },
            { "108", "Meddelelser af typen {0} er ikke tilladt for " +
                     "destinationer, der indeholder payload af typen {1}" },
            { "109", "Klasse ikke fundet: {0}" },
            { "110", "Egenskab {0} er skrivebeskyttet" },
            { "111", "Forbindelse skal angives" },
            { "112", "Forbindelse er ugyldig" },
            { "113", "Forbindelse er i stoppet tilstand" },
            { "114", "Forbindelse er lukket" },
            { "115", "Forbruger er lukket" },
            { "116", "Abonnentnavn skal angives" },
            { "117", "Konvertering fejlede - ugyldig egenskabstype" },
            { "118", "Ugyldig værdi" },
            { "119", "Ugyldig egenskabværdi" },
            { "120", "Fjernelse fra kø fejlede" },
            { "121", "DestinationProperty skal angives" },
            { "122", "Intern fejl {0}" },
            { "123", "Interval skal være på mindst {0} sekunder" },
            { "124", "Ugyldig tilstand for fjernelse fra kø" },
            { "125", "Den angivne kø er ugyldig" }, 
            { "126", "Det angivne emne er ugyldigt" }, 
            { "127", "Ugyldig destination" }, 
            { "128", "Ugyldig navigeringstilstand" }, 
            { "129", "Ugyldig Payload-type" }, 
            { "130", "JMS-kø kan ikke aktiveres for flere forbrugere" }, 
            { "131", "Session er lukket" },
            { "132", "Det maksimale antal egenskaber (100) er overskredet: " +
                     "Meddelelsen har {0} egenskaber" },
            { "133", "Meddelelse skal angives" }, 
            { "134", "Navn skal angives" }, 
            { "135", "Driver {0} understøttes ikke" }, 
            { "136", "Payload factory kan kun angives for destinationer " +
                     "med ADT-payloads" }, 
            { "137", "Payload factory skal angives for destinationer med " +
                     "ADT-payloads" }, 
            { "138", "Producer er lukket" }, 
            { "139", "Egenskabsnavn skal angives" }, 
            { "140", "Ugyldig systemegenskab" }, 
            { "141", "Køtabel er ugyldig" }, 
            { "142", "JMS-emne skal oprettes i køtabeller, der er aktiveret " +
                     "for flere forbrugere" },
            { "143", "Kø skal angives" }, 
            { "144", "JMS-kø kan ikke oprettes i køtabeller, der er " +
                     "aktiveret for flere forbrugere" },
            { "145", "Ugyldig modtagerliste" },
            { "146", "Registrering fejlede" },
            { "147", "Ugyldig ReplyTo-destinationstype, eller brug af reserveret " +
                     "`JMSReplyTo'-agentnavn, eller serialiseringsfejl med AQjmsDestination" },
            { "148", "Størrelse på egenskabsnavn er overskredet" },
            { "149", "Abonnent skal angives" },
            { "150", "Egenskab understøttes ikke" },
            { "151", "Emner kan ikke være af typen EXCEPTION" },
            { "152", "Ugyldig adgangstilstand" },
            { "153", "Ugyldig systemegenskabstype" },
            { "154", "Ugyldig værdi for sekvensafvigelse" },
            { "155", "AQ-undtagelse {0}" },
            { "156", "Ugyldig klasse {0}" },
            { "157", "IO-undtagelse {0}" },
            { "158", "SQL-undtagelse {0}" },
            { "159", "Ugyldig selektor {0}" },
            { "160", "EOF-undtagelse {0}" },
            { "161", "MessageFormat-undtagelse: {0}" },
            { "162", "Meddelelse kan ikke læses" },
            { "163", "Meddelelse kan ikke skrives" },
            { "164", "Element findes ikke" },
            { "165" , "Maks. størrelse på egenskabsværdi er overskredet"},
            { "166", "Emne skal angives" }, 
            { "167", "Payload factory eller Sql_data_class skal angives" }, 
            { "168", "Kan ikke angive både payload factory og " +
                     "sql_data_class" }, 
            { "169", "Sql_data_class kan ikke være NULL" }, 
            { "170", "Ugyldigt relativt messageID" }, 
            { "171", "Meddelelse er ikke defineret til at indeholde {0}" },
            { "172", "Mere end én køtabel matcher forespørgsel {0}" },
            { "173", "Køtabel {0} ikke fundet" },
            { "174", "Klasse skal angives for køer med objekt-payloads\n" +
                     "  Brug dequeue(deq_option, payload_fact) eller " +
                     "dequeue(deq_option, sql_data_cl)" },
            { "175", "DequeueOption skal angives" },
            { "176", "EnqueueOption skal angives " },
            { "177", "Ugyldig payload-type: Brug dequeue(deq_option) til raw " +
                     "payload-køer" },
            { "178", "Ugyldigt kønavn - {0}" },
            { "179", "Ugyldigt køtabelnavn - {0}" },
            { "180", "Ugyldig køtype" },
            { "181", "Ugyldig værdi for wait_time" },
            { "182", "Mere end én kø matcher forespørgsel" },
            { "183", "Ingen AQ-driver registreret" },
            { "184", "Køobjekt er ugyldigt" },
            { "185", "QueueProperty skal angives" },
            { "186", "QueueTableProperty skal angives" },
            { "187", "Køtabel skal angives" },
            { "188", "QueueTable-objekt er ugyldigt" },
            { "189", "Byte-array for lille" },
            { "190", "Kø {0} ikke fundet" },
            { "191", "sql_data_cl skal være en klasse, der implementerer " +
                     "SQLData-interface" },
            { "192" , "Ugyldig værdi for Visibility"},
            { "193", "JMS-køer kan ikke indeholde payload af typen RAW" },
            { "194", "Sessionsobjekt er ugyldigt" },
            { "195", "Ugyldig objekttype: Objekt skal implementere " +
                     "CustomDatum/OracleData- eller SQLData-interface" },
 
            { "196", "Kan ikke have mere end én åben QueueBrowser for " +
                     "den samme destination i en JMS-session" },
            { "197", "Agentadresse skal angives for ekstern abonnent" },
            { "198", "Ugyldig operation: Priviligeret meddelelses-listener er " +
                     "sat for sessionen" },
            { "199", "Registrering for asynkron meddelelsesmodtagelser " +
                     "fejlede" },
            { "200", "Destination skal angives" },
            { "201", "Alle modtagere i recipient_list skal angives" },
            { "202", "Afregistrering for asynkron meddelelsesmodtagelse " +
                     "fejlede" },
            { "203", "Payload Factory skal angives " },
            { "204", "En fejl opstod i AQ JNI-laget" },

            { "205", " Navngivningsundtagelse " },

            { "206", "XA-undtagelse XAError-{0} :: OracleError-{1} " },

            { "207", "JMS-undtagelse {0}" },

            { "208", "XML SQL-undtagelse " },

            { "209", "XML SAX-undtagelse " },

            { "210", "XML-analyseundtagelse " },

            { "220", "Forbindelse er ikke tilgængelig længere" },
            { "221", "Ledig fysisk databaseforbindelse er ikke tilgængelig " +
            		 "i forbindelsespulje " },
            { "222", "Ugyldig Payload factory-type" },
            { "223", "Payload factory skal være NULL for destinationer med " +
                     "Sys.AnyData-payload - brug type-map i stedet for" },
            { "224", "Type-map er ugyldig - skal udfyldes med " +
                     "SQLType/OraDataFactory-mappings for at modtage " +
                     "meddelelser fra Sys.AnyData-destinationer" },
            { "225", "Ugyldig JDBC-driver - OCI-driver skal bruges til denne operation" },
            { "226", "Kun header-meddelelse har ingen tekst" },
            { "227", "Ugyldigt forsøg på at bekræfte en JMS-session uden transaktioner" },
            { "228", "Ugyldigt forsøg på at tilbagestille en JMS-session uden transaktioner" },
            { "229", "{0} skal angives" },
            { "230", "Ulovlig operation på varigt abonnement med aktiv TopicSubscriber" },
            { "231", "Forbrugere på midlertidig destination skal tilhøre den samme forbindelse/session, der oprettede den midlertidige destination" },
            { "232", "Der blev angivet en ugyldig bruger/adgangskode for JMS-forbindelsen" },
            { "233", "De påkrævede abonnentoplysninger er ikke tilgængelige" },
            { "234", "Denne operation er ikke tilladt i det aktuelle meddelelsesdomæne" },
            { "235", "Kan ikke sammenkæde navn på varig abonnent med et emne i metode, der ikke abonneres på." },
            { "236", "OJMS fandt ugyldige OCI-handles." },
            { "237", "Kan ikke starte tråd for meddelelses-listener." },
            { "238", "Ulovligt forsøg på at retablere på en JMS-session med transaktioner" },
            { "239", "Ulovligt forsøg på at kalde metoden {0} på en XASession." },
            { "240", "Ulovligt forsøg på at kalde setClientID efter andre handlinger." },
            { "241", "Ulovligt forsøg på at slette midlertidig destination, når der er forbrugere, der bruger den." },
            { "242", "Ulovligt forsøg på at sætte meddelelse i kø med både IMMEDIATE-synlighed og køindsættelse i tre faser." },
            { "243", "Emnet {0} er ikke fundet" },
            { "244", "{0} er en ugyldig operation sammen med vandret opsplitning." },
            { "245", "Understøttelse af JMS Streaming er kun tilgængelig for køer med vandret opsplitning." },
            { "246", "Understøttelse af JMS Streaming er ikke tilgængelig for {0} driver." },
            { "247", "Levering af NON_PERSISTENT-meddelelse understøttes ikke med JMS Streaming." },
            { "248", "Ugyldigt forsøg på at bruge JMS Streaming-API, når streaming er deaktiveret." },
            { "249", "InputStream, der repræsenterer meddelelsesdata, skal være angivet." },
            { "250", "OutputStream skal være angivet for skrivning af meddelelsesdata." },
            { "251", "Ugyldigt forsøg på at sætte meddelelsesdata med både skrivemetode(r) og Streaming-API." },
            { "252", "Ugyldigt forsøg på at læse data ved hjælp af {0}, når streaming bruges med ophævelse af kø." },
            { "253", "Operationen {0} er ikke tilladt på en meddelelse med NULL-JMSMessageID." },
            { "254", "Streaming bruges ikke med ophævelse af kø. Brug JMS-standard-API til at læse meddelelsesdata." },
            { "255", "Understøttelse af JMS Streaming er tilgængelig i en session med bekræftelsestilstanden Session.CLIENT_ACKNOWLEDGE og Session.SESSION_TRANSACTED" },
            { "256", "stop() af jakarta.jms.Connection fik timeout." },
            { "257", "receive(long timeout) for jakarta.jms.MessageConsumer tog længere tid end det netværkstimeout, der er konfigureret for java.sql.Connection." },
            /* Saga related.         */
            { "258", "Ugyldig saga-opcode {0}" },
            { "259", "Maksimumlængde på en saga-deltager kan ikke overstige 107" },
            { "260", "Ugyldigt SQL-navn {0}" },
            { "261", "Manglende eller ugyldig saga-meddelelses-listener" },
            { "262", "Der er allerede opstået timeout for sagaen {0}"},
            { "263", "Ugyldig saga-id {0}"},
            { "264", "Parameteren {0} var ikke sat for saga-operationen {1}"},
            { "265", "Saga-objekt er allerede knyttet til sagaen {0}"},
            { "266", "Minimum antal saga-listeners eller producere kan ikke være mindre end 1"},
            { "267", "Kan ikke oprette saga-sessioner for at tilføje forbrugere eller producere"},
            { "268", "Kan ikke fjerne saga-producer" },
            { "269", "Manglende eller ugyldig saga-meddelelses-producer" },
            { "270", "Saga-operationen {0} er ikke tilladt i en applikationshandling" },
            { "271", "Ugyldig saga-igangsætter {0}." },
            { "272", "Sagaen {0} er allerede afsluttet."},
            { "273", "Saga-operationen {0} er ikke tilladt."},
          };
    /**
     * Implements the abstract hook that ListResourceBundle calls to obtain its key/value pairs.
     * The base class builds its lookup index from these pairs when the bundle is first accessed.
     * Rows added to contents therefore become visible through getString and getObject without
     * further code here. Literal pieces joined with + in a row form one string with no separator,
     * so spacing must sit inside the pieces. For example, "for en " plus "JMSConnection" gives
     * "for en JMSConnection". Code 174 also embeds a \n, which puts a line break inside that
     * message.
     */
    @Override
    public Object[][] getContents() {
        // Hands back the shared static array itself, so every caller and the base class see the
        // same rows. The argument markers are MessageFormat-style slots, numbered from zero in the
        // order the caller passes values. As a traced example, code 108 formatted with arguments A
        // and B yields "Meddelelser af typen A er ikke tilladt for destinationer, der indeholder
        // payload af typen B". A text without markers, such as code 118, stays unchanged whatever
        // arguments are given.
        return contents;
    }
}
