/*
 * Supplies the French text for the driver's numbered error and status messages as a
 * ListResourceBundle. Under the standard ResourceBundle naming rule, a lookup for the base name
 * oracle.jakarta.jms.AQjmsMessages with a French locale selects this class. The lookup then reads
 * a message by its numeric string key. ListResourceBundle calls getContents to fill its key table,
 * and getString or getObject then return the stored template or fall back to a parent bundle.
 * Placeholders such as {0} and {1} follow java.text.MessageFormat syntax and are meant to be
 * filled with arguments after lookup.
 */
package oracle.jakarta.jms;

import java.util.ListResourceBundle;

/**
 * This class defines the french messages used by the Oracle JMS driver.
 *
 */

public class AQjmsMessages_fr extends ListResourceBundle {
  /**
   *
   * Returns the Message Strings and their corresponding message IDs
   *
   * @return an Object array containing the message ID and the message string
   *
   */

  public Object[][] getContents() {
    // Returns the shared static table itself rather than a fresh array. ListResourceBundle reads
    // it when it first builds its lookup map, not on each message request. Each inner array must
    // hold exactly a String key followed by its value, because ListResourceBundle casts the first
    // element to String. A null key or value makes that load fail with a NullPointerException. If
    // a key appeared twice, the later pair would replace the earlier one in the map.
    return contents;
  }

  static final Object[][] contents = {
      {"101", "Mode de livraison non valide {0}"},
      {"102", "Fonction non prise en charge {0}"},
      {"103", "La m\u00e9thode doit \u00eatre mise en oeuvre par les sous-classes"},
      {"104", "Vous devez indiquer une valeur pour la charge utile du message"},
      {"105", "Vous devez indiquer un agent"},
      {"106", "Vous ne pouvez pas avoir plusieurs sessions ouvertes sur une connexion JMS"},

      {"107", "Op\u00e9ration interdite sur {0}"},
      {"108", "Messages de type {0} interdits avec des destinations contenant une charge utile de type {1}"},
      {"109", "Classe introuvable : {0}"},

      {"110", "Impossible d''\u00e9crire la propri\u00e9t\u00e9 {0}"},
      {"111", "Vous devez indiquer une connexion"},
      {"112", "Connexion non valide"},
      {"113", "Etat de la connexion : Arr\u00eat\u00e9"},
      {"114", "Connexion ferm\u00e9e"},
      {"115", "Agent ferm\u00e9"},
      {"116", "Vous devez indiquer un nom d'abonn\u00e9"},
      {"117", "Echec de conversion - type de propri\u00e9t\u00e9 non valide"},
      {"118", "Valeur non valide"},
      {"119", "Valeur de propri\u00e9t\u00e9 non valide"},
      {"120", "Echec du retrait d'une file d'attente"},
      {"121", "Vous devez indiquer une valeur pour DestinationProperty"},
      {"122", "Erreur interne {0}"},
      {"123", "L''intervalle doit \u00eatre d''au moins {0} secondes"},
      {"124", "Mode de retrait d'une file d'attente non valide"},
      {"125", "La file d'attente indiqu\u00e9e n'est pas valide"},
      {"126", "La rubrique indiqu\u00e9e n'est pas valide"},
      {"127", "Destination non valide"},
      {"128", "Mode de navigation non valide"},
      {"129", "Type de charge utile non valide"},
      {"130", "La file d'attente JMS ne peut pas \u00eatre multi-agent"},
      {"131", "Session ferm\u00e9e"},
      {"132", "Nombre maximal de propri\u00e9t\u00e9s (100) d\u00e9pass\u00e9, le message compte {0} propri\u00e9t\u00e9s"},
      {"133", "Vous devez indiquer un message"},
      {"134", "Vous devez indiquer un nom"},
      {"135", "Pilote {0} non pris en charge"},
      {"136", "La fabrique de la charge utile ne peut \u00eatre indiqu\u00e9e que pour des destinations avec des charges utiles ADT"},
      {"137", "La fabrique de charge utile doit \u00eatre indiqu\u00e9e pour des destinations avec des charges utiles ADT"},
      {"138", "Producer ferm\u00e9"},
      {"139", "Vous devez indiquer un nom de propri\u00e9t\u00e9"},
      {"140", "Propri\u00e9t\u00e9 System non valide"},
      {"141", "Table de file d'attente non valide"},
      {"142", "La rubrique JMS doit \u00eatre cr\u00e9\u00e9e dans des tables de file d'attente multi-agents"},
      {"143", "Vous devez indiquer une file d'attente"},
      {"144", "Impossible de cr\u00e9er la file d'attente JMS dans des tables de file d'attente multi-agents"},
      {"145", "Liste de destinataires non valide"},
      {"146", "Echec d'inscription"},
      {"147", "Type de destination ReplyTo non valide ou utilisation du nom d'agent r\u00e9serv\u00e9 `JMSReplyTo', ou encore erreur de s\u00e9rialisation avec AQjmsDestination"},
      {"148", "Nom de propri\u00e9t\u00e9 trop long"},
      {"149", "Vous devez indiquer un abonn\u00e9"},
      {"150", "Propri\u00e9t\u00e9 non prise en charge"},
      {"151", "Les rubriques ne peuvent pas \u00eatre de type EXCEPTION"},
      {"152", "Mode d'acc\u00e8s non valide"},
      {"153", "Type de propri\u00e9t\u00e9 Syst\u00e8me non valide"},
      {"154", "Valeur non valide pour l'\u00e9cart de s\u00e9quence"},
      {"155", "Exception AQ {0}"},
      {"156", "Classe non valide {0}"},
      {"157", "Exception d''E/S {0}"},
      {"158", "Exception SQL {0}"},
      {"159", "S\u00e9lecteur non valide {0}"},
      {"160", "Exception de type fin de fichier {0}"},
      {"161", "Exception de type format de message : {0}"},
      {"162", "Impossible de lire le message"},
      {"163", "Impossible d'\u00e9crire le message"},
      {"164", "El\u00e9ment inexistant"},
      {"165", "Taille maximale de la valeur de propri\u00e9t\u00e9 d\u00e9pass\u00e9e"},
      {"166", "Vous devez indiquer une rubrique"},
      {"167", "Vous devez indiquer le cr\u00e9ateur de charge utile ou Sql_data_class"},
      {"168", "Vous ne pouvez pas indiquer \u00e0 la fois le cr\u00e9ateur de charge utile et sql_data_class"},
      {"169", "Sql_data_class ne peut pas \u00eatre NULL"},
      {"170", "ID message relatif non valide"},

      {"171", "Message non d\u00e9fini pour contenir {0}"},
      {"172", "Plusieurs tables de file d''attente correspondent \u00e0 la requ\u00eate {0}"},
      {"173", "Table de file d''attente {0} introuvable"},
      {"174", "Vous devez indiquer la classe pour les files d'attente avec des charges utiles d'objet\n " +
       "Utilisez dequeue(deq_option, payload_fact) ou dequeue(deq_option, sql_data_cl)"},
      {"175", "Vous devez indiquer une valeur pour DequeueOption"},
      {"176", "Vous devez indiquer une valeur pour EnqueueOption "},
      {"177", "Type de charge utile non valide : utilisez dequeue(deq_option) pour les files d'attente de charge utile de type RAW"},
      {"178", "Nom de file d''attente non valide - {0}"},
      {"179", "Nom de table de files d''attente non valide - {0}"},
      {"180", "Type de file d'attente non valide"},
      {"181", "Valeur non valide pour wait_time"},

      {"182", "Plusieurs files d'attente correspondent \u00e0 la requ\u00eate"},
      {"183", "Aucun pilote AQ inscrit"},
      {"184", "Objet de file d'attente non valide"},
      {"185", "Vous devez indiquer une valeur pour QueueProperty"},
      {"186", "Vous devez indiquer une valeur pour QueueTableProperty"},
      {"187", "Vous devez indiquer une table de files d'attente"},
      {"188", "Objet de table de files d'attente non valide"},
      {"189", "Tableau d'octets trop petit"},
      {"190", "File d''attente {0} introuvable"},
      {"191", "sql_data_cl doit \u00eatre une classe mettant en oeuvre l'interface SQLData"},
      {"192", "Valeur de visibilit\u00e9 non valide"},
      {"193", "Les files d'attente JMS ne peuvent pas contenir de charge utile de type RAW"},

      {"194", "Objet de session non valide"},
      {"195", "Type d'objet non valide : l'objet doit mettre en oeuvre l'interface CustomDatum/OracleData ou SQLData"},
      {"196", "Vous ne pouvez pas avoir plusieurs QueueBrowser ouverts pour la m\u00eame destination dans une session JMS"},
      {"197", "Vous devez indiquer l'adresse de l'agent pour l'abonn\u00e9 distant"},
      {"198", "Op\u00e9ration non valide : processus d'\u00e9coute de messages privil\u00e9gi\u00e9 d\u00e9fini pour la session"},
      {"199", "Echec d'inscription pour la r\u00e9ception asynchrone des messages"},
      {"200", "Vous devez indiquer une destination"},
      {"201", "Vous devez indiquer tous les destinataires dans recipient_list"},
      {"202", "Echec de d\u00e9sinscription pour la r\u00e9ception asynchrone des messages"},
      {"203", "Vous devez indiquer le cr\u00e9ateur de charge utile "},
      {"204", "Une erreur s'est produite dans la couche AQ JNI"},
      {"205", " Exception de r\u00e9solution de noms "},
      {"206", "Exception XA XAError-{0} :: OracleError-{1} "},
      {"207", "Exception JMS {0}"},
      {"208", "Exception XML SQL "},
      {"209", "Exception XML SAX "},
      {"210", "Exception d'analyse XML "},
      {"220", "Cette connexion n'est plus disponible"},
      {"221", "Aucune connexion \u00e0 la base de donn\u00e9es physique n'est disponible dans le pool de connexions "},
      {"222", "Type de cr\u00e9ateur de charge utile non valide"},
      {"223", "La fabrique de charge utile doit \u00eatre null pour les destinations avec charge utile Sys.AnyData - utilisez plut\u00f4t typemap"},
      {"224", "Typemap non valide - il doit \u00eatre rempli avec les mappings SQLType/OraDataFactory pour recevoir les messages des destinations Sys.AnyData"},
      {"225", "Pilote JDBC non valide - cette op\u00e9ration exige le pilote OCI"},
      {"226", "Le message avec en-t\u00eate seulement n'a pas de corps"},
      {"227", "Tentative interdite de validation sur une session JMS sans transaction"},
      {"228", "Tentative interdite d'annulation sur une session JMS sans transaction"},
      {"229", "{0} doit \u00eatre indiqu\u00e9"},
      {"230", "Op\u00e9ration interdite sur un abonnement durable avec TopicSubscriber actif"},
      {"231", "Les agents d'une destination temporaire doivent appartenir \u00e0 la connexion/session ayant cr\u00e9\u00e9 cette destination."},
      {"232", "Un nom utilisateur/mot de passe non valide a \u00e9t\u00e9 indiqu\u00e9 pour la connexion JMS."},
      {"233", "Les informations requises sur l'abonn\u00e9 ne sont pas disponibles."},
      {"234", "Cette op\u00e9ration n'est pas autoris\u00e9e dans le domaine de messagerie actuel."},
      {"235", "Impossible de lier le nom d'abonn\u00e9 durable \u00e0 une rubrique dans la m\u00e9thode de d\u00e9sabonnement"},
      {"236", "OJMS a rencontr\u00e9 des descripteurs OCI non valides"},
      {"237", "Impossible de d\u00e9marrer le thread pour le processus d'\u00e9coute de message."},
      {"238", "Tentative interdite de r\u00e9cup\u00e9ration sur une session JMS avec transaction"},
      {"239", "Tentative interdite d''appel de la m\u00e9thode {0} sur une session XASession."},
      {"240", "Tentative interdite d'appel de setClientID apr\u00e8s d'autres actions."},
      {"241", "Tentative interdite de suppression de la destination temporaire lorsque des agents l'utilisent."},
      {"242", "Tentative interdite de mise en file d'attente du message avec une visibilit\u00e9 imm\u00e9diate et un processus de mise en file d'attente en trois phases."},
      {"243", "Rubrique {0} introuvable"},
      {"244", "Op\u00e9ration {0} non valide avec la file d''attente distribu\u00e9e."},
      {"245", "La transmission en continu JMS n'est prise en charge que pour les files d'attente distribu\u00e9es."},
      {"246", "La transmission en continu JMS n''est prise en charge que pour le pilote {0}."},
      {"247", "La remise des messages NON_PERSISTENT n'est pas prise en charge avec la transmission en continu JMS."},
      {"248", "Tentative interdite d'utilisation de l'API de transmission en continu JMS lorsque la transmission en continu est d\u00e9sactiv\u00e9e."},
      {"249", "Le flux en entr\u00e9e repr\u00e9sentant les donn\u00e9es de message doit \u00eatre sp\u00e9cifi\u00e9."},
      {"250", "Le flux en sortie doit \u00eatre sp\u00e9cifi\u00e9 pour \u00e9crire les donn\u00e9es de message."},
      {"251", "Tentative interdite de d\u00e9finition des donn\u00e9es de message avec des m\u00e9thodes d'\u00e9criture et l'API de transmission en continu."},
      {"252", "Tentative interdite de lecture des donn\u00e9es avec {0} lorsque la transmission en continu est utilis\u00e9e avec le retrait de la file d''attente."},
      {"253", "Op\u00e9ration {0} non autoris\u00e9e sur un message avec un ID de message JMS NULL."},
      {"254", "La transmission en continu n'est pas utilis\u00e9e avec le retrait de la file d'attente. Utilisez l'API JMS standard pour lire les donn\u00e9es de message."},
      {"255", "La transmission en continu JMS est prise en charge dans une session avec les modes d'accus\u00e9 de r\u00e9ception " +
   "Session.CLIENT_ACKNOWLEDGE et Session.SESSION_TRANSACTED"},
      {"256", "Expiration de stop() pour jakarta.jms.Connection."},
      {"257", "L'op\u00e9ration receive(long timeout) pour jakarta.jms.MessageConsumer a pris plus de temps que l'expiration " +
     "r\u00e9seau configur\u00e9e sur java.sql.Connection."},

     {"258", "Code d''op\u00e9ration de saga {0} non valide"},
     {"259", "La longueur maximale d'un participant de saga ne peut pas d\u00e9passer 107"},
     {"260", "Nom SQL non valide {0}"},
     {"261", "Processus d'\u00e9coute de message de saga non valide ou manquant"},
     {"262", "La saga {0} a d\u00e9j\u00e0 expir\u00e9"},
     {"263", "ID de saga {0} non valide"},
     {"264", "Le param\u00e8tre {0} n''a pas \u00e9t\u00e9 d\u00e9fini pour l''op\u00e9ration de saga {1}"},
     {"265", "L''objet de saga est d\u00e9j\u00e0 associ\u00e9 \u00e0 la saga {0}"},
     {"266", "Le nombre minimal de processus d'\u00e9coute et d'\u00e9metteurs de saga ne peut \u00eatre inf\u00e9rieur \u00e0 1"},
     {"267", "Impossible de cr\u00e9er des sessions de saga pour ajouter de nouveaux consommateurs ou \u00e9metteurs"},
     {"268", "Impossible d'enlever l'\u00e9metteur de saga"},
     {"269", "Emetteur de message de saga non valide ou manquant"},
     {"270", "Op\u00e9ration de saga {0} non autoris\u00e9e dans le callback"},
     {"271", "Initiateur de saga non valide {0}."},
     {"272", "La saga {0} est d\u00e9j\u00e0 finalis\u00e9e."},
    {"273", "L''op\u00e9ration de saga {0} n''est pas autoris\u00e9e."} ,
  };
}
