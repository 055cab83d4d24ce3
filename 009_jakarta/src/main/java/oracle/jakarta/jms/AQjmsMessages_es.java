/*
 * Supplies Spanish text for numbered error messages as a resource bundle that Java's
 * ResourceBundle lookup can find by string key. Its only behavior is getContents returning the
 * static key/value table. The ListResourceBundle base class turns that table into its lookup map
 * and answers getString and getObject from it. Texts carry numbered placeholders such as {0} and
 * {1}, which a caller fills in after the lookup. Keys run from "101" to "210" and then from "220"
 * to "273".
 */
package oracle.jakarta.jms;

import java.util.ListResourceBundle;

/**
 * The class name is the bundle's base name plus the "_es" language suffix, which is how
 * ResourceBundle.getBundle finds it for a Spanish locale. Renaming the class or moving it to
 * another package stops it from being found. getBundle creates it through its implicit public
 * no-argument constructor, so the class must stay public and must not be given only constructors
 * that take arguments. When it is loaded for a locale such as es_ES, a more specific bundle can
 * sit in front of it, and this one becomes that bundle's parent.
 */
public class AQjmsMessages_es extends ListResourceBundle 

{
   /**
    * Returns the shared static array itself, not a copy. ListResourceBundle calls this method when
    * it first needs a key and builds its own map from the pairs, so later lookups read that map.
    * Each row must be exactly a key and a value, both non-null, or the base class fails while
    * building the map. Keys are compared as strings, so a caller must ask for "155", not the
    * number 155. A key with no row here, such as "215", is looked up in the parent bundle, and if
    * no bundle has it, getString throws MissingResourceException.
    */
   public Object[][] getContents() { return contents;  }

   /**
    * Each row pairs a numeric-looking string key with its Spanish text, and each placeholder is
    * replaced by the argument at that index. With 5 as the argument, key "123" reads "El intervalo
    * debe ser de al menos 5 segundos". Key "206" takes two arguments, and so does key "264", with
    * the parameter in {0} and the operation in {1}. In key "132" the 100 is fixed text, and only
    * the property count in {0} varies. Key "174" contains a line break, and key "205" keeps its
    * leading and trailing spaces exactly as written. A new message needs a key not already used in
    * this table and the placeholder indexes the calling code supplies.
    */
   static final Object[][] contents =
   {   

    // LOCALIZE THIS
    { "101", "Modo de entrega {0} no válido" }, // Translatable
    { "102", "Función {0} no soportada" }, // Translatable
    { "103", "El método se debe implantar por subclases" }, // Translatable
    { "104", "Se debe especificar la carga útil de mensaje" }, // Translatable
    { "105", "Se debe especificar el agente" }, // Translatable
    { "106", "No puede tener más de una sesión abierta en JMSConnection" }, // Translatable
    { "107", "Operación no permitida en {0}" }, // Translatable
    { "108", "El tipo de mensaje {0} no está permitido con destinos que contienen carga útil del tipo {1}" }, // Translatable
    { "109", "No se ha encontrado la clase: {0}" }, // Translatable
    { "110", "La propiedad {0} no permite la escritura" }, // Translatable
    { "111", "Se debe especificar la conexión" }, // Translatable
    { "112", "La conexión no es válida" }, // Translatable
    { "113", "La conexión está parada" }, // Translatable
    { "114", "La conexión está cerrada" }, // Translatable
    { "115", "El consumidor está cerrado" }, // Translatable
    { "116", "Se debe especificar el nombre del suscriptor" }, // Translatable
    { "117", "Fallo al convertir: tipo de propiedad no válido" }, // Translatable
    { "118", "Valor no válido" }, // Translatable
    { "119", "Valor de propiedad no válido" }, // Translatable
    { "120", "Fallo al quitar de la cola" }, // Translatable
    { "121", "Se debe especificar DestinationProperty" }, // Translatable
    { "122", "Error interno {0}" }, // Translatable
    { "123", "El intervalo debe ser de al menos {0} segundos" }, // Translatable
    { "124", "El modo de eliminación de la cola no es válido" }, // Translatable
    { "125", "La cola especificada no es válida" }, // Translatable
    { "126", "El tema especificado no es válido" }, // Translatable
    { "127", "Destino no válido" }, // Translatable
    { "128", "Modo de navegación no válido" }, // Translatable
    { "129", "Tipo de carga útil no válido" }, // Translatable
    { "130", "La cola de JMS no puede estar activada para varios consumidores" }, // Translatable
    { "131", "La sesión está cerrada" }, // Translatable
    { "132", "Se ha excedido el número máximo de propiedades (100). El mensaje tiene {0} propiedades" }, // Translatable
    { "133", "Se debe especificar el mensaje" }, // Translatable
    { "134", "Se debe especificar el nombre" }, // Translatable
    { "135", "Controlador {0} no soportado" }, // Translatable
    { "136", "Carga Útil factory sólo se puede especificar para destinos con carga útils ADT" }, // Translatable
    { "137", "Carga Útil factory se debe especificar para destinos con carga útils ADT" }, // Translatable
    { "138", "El productor está cerrado" }, // Translatable
    { "139", "Se debe especificar el nombre de la propiedad" }, // Translatable
    { "140", "Propiedad del sistema no válida" }, // Translatable
    { "141", "La tabla de colas no es válida" }, // Translatable
    { "142", "El tema de JMS se debe crear en tablas de colas activadas para varios consumidores" }, // Translatable
    { "143", "Se debe especificar la cola" }, // Translatable
    { "144", "La cola de JMS no se puede crear en tablas de colas activadas para varios consumidores" }, // Translatable
    { "145", "Lista de destinatarios no válida" }, // Translatable
    { "146", "Fallo de registro" }, // Translatable
    { "147", "Tipo de destino ReplyTo no válido, se ha utilizado el nombre de agente reservado `JMSReplyTo' o se ha producido un error de serialización con AQjmsDestination" }, // Translatable
    { "148", "Se ha excedido el tamaño del nombre de la propiedad" }, // Translatable
    { "149", "Se debe especificar el suscriptor" }, // Translatable
    { "150", "Propiedad no soportada" }, // Translatable
    { "151", "Los temas no pueden ser del tipo EXCEPTION" }, // Translatable
    { "152", "Modo de acceso no válido" }, // Translatable
    { "153", "Tipo de propiedad System no válido" }, // Translatable
    { "154", "Valor no válido para desviación de secuencia" }, // Translatable
    { "155", "Excepción AQ {0}" }, // Translatable
    { "156", "Clase {0} no válida" }, // Translatable
    { "157", "Excepción de E/S {0}" }, // Translatable
    { "158", "Excepción SQL {0}" }, // Translatable
    { "159", "Selector {0} no válido" }, // Translatable
    { "160", "Excepción EOF {0}" }, // Translatable
    { "161", "Excepción de MessageFormat: {0}" }, // Translatable
    { "162", "No se puede leer el mensaje" }, // Translatable
    { "163", "No se puede escribir el mensaje" }, // Translatable
    { "164", "No existe ese elemento" }, // Translatable
    { "165", "Se ha excedido el tamaño máximo del valor de la propiedad" }, // Translatable
    { "166", "Se debe especificar el tema" }, // Translatable
    { "167", "Se debe especificar carga útil factory o Sql_data_class" }, // Translatable
    { "168", "No se pueden especificar carga útil factory y sql_data_class" }, // Translatable
    { "169", "Sql_data_class no puede ser nula" }, // Translatable
    { "170", "messageID relativo no válido" }, // Translatable
    { "171", "El mensaje no está definido para contener {0}" }, // Translatable
    { "172", "Más de una tabla de colas coincide con la consulta {0}" }, // Translatable
    { "173", "No se ha encontrado la tabla de colas {0}" }, // Translatable
    { "174", "Se debe especificar la clase para las colas con carga útils de objeto.\n  Utilice dequeue(deq_option, carga útil_fact) o dequeue(deq_option, sql_data_cl)" }, // Translatable
    { "175", "Se debe especificar DequeueOption" }, // Translatable
    { "176", "Se debe especificar EnqueueOption " }, // Translatable
    { "177", "Tipo de carga útil no válido: Utilice dequeue(deq_option) para las colas de carga útil RAW" }, // Translatable
    { "178", "Nombre de cola no válido: {0}" }, // Translatable
    { "179", "Nombre de tabla de colas no válido: {0}" }, // Translatable
    { "180", "Tipo de cola no válido" }, // Translatable
    { "181", "Valor no válido para wait_time" }, // Translatable
    { "182", "Más de una cola coincide con la consulta" }, // Translatable
    { "183", "No hay ningún controlador AQ registrado" }, // Translatable
    { "184", "El objeto Queue no es válido" }, // Translatable
    { "185", "Se debe especificar QueueProperty" }, // Translatable
    { "186", "Se debe especificar QueueTableProperty" }, // Translatable
    { "187", "Se debe especificar la tabla de colas" }, // Translatable
    { "188", "El objeto QueueTable no es válido" }, // Translatable
    { "189", "La matriz de bytes es demasiado pequeña" }, // Translatable
    { "190", "No se ha encontrado la cola {0}" }, // Translatable
    { "191", "sql_data_cl debe ser una clase que implemente la interfaz SQLData" }, // Translatable
    { "192", "Valor de visibilidad no válido" }, // Translatable
    { "193", "Las colas de JMS no pueden contener carga útil del tipo RAW" }, // Translatable
    { "194", "Objeto de sesión no válido" }, // Translatable
    { "195", "Tipo de objeto no válido: el objeto debe implantar la interfaz CustomDatum/OracleData o SQLData" }, // Translatable
    { "196", "No puede haber más de un QueueBrowser abierto para el mismo destino en una sesión de JMS" }, // Translatable
    { "197", "Se debe especificar la dirección del agente para el suscriptor remoto" }, // Translatable
    { "198", "Operación no válida: Listener de mensajes con privilegios definido para la sesión" }, // Translatable
    { "199", "Fallo al registrar la recepción asíncrona de mensajes" }, // Translatable
    { "200", "Se debe especificar el destino" }, // Translatable
    { "201", "Se deben especificar todos los destinatarios de recipient_list" }, // Translatable
    { "202", "Fallo al anular el registro de la recepción asíncrona de mensajes" }, // Translatable
    { "203", "Se debe especificar Carga Útil Factory " }, // Translatable
    { "204", "Se ha producido un error en el nivel AQ JNI" }, // Translatable
    { "205", " Excepción de Nomenclatura " }, // Translatable
    { "206", "Excepción XA XAError-{0} :: OracleError-{1} " }, // Translatable
    { "207", "Excepción {0} de JMS" }, // Translatable
    { "208", "Excepción SQL de XML " }, // Translatable
    { "209", "Excepción SAX de XML " }, // Translatable
    { "210", "Excepción de Análisis de XML " }, // Translatable
    { "220", "La conexión ya no está disponible" }, // Translatable
    { "221", "La conexión libre a la base de datos física no está disponible en el pool de conexiones " }, // Translatable
    { "222", "Tipo de Carga Útil Factory no válido" }, // Translatable
    { "223", "Carga Útil Factory debe ser nulo para los destinos con carga útil Sys.AnyData: Utilice typemap en su lugar" }, // Translatable
    { "224", "Typemap no es válido: Se debe rellenar con asignaciones SQLType/OraDataFactory para recibir mensajes de destinos Sys.AnyData" }, // Translatable
    { "225", "Controlador JDBC no válido: Se debe utilizar el controlador OCI para esta operación" }, // Translatable
    { "226", "El mensaje de sólo cabecera no tiene cuerpo" }, // Translatable
    { "227", "Intento no válido de confirmar una sesión de JMS no transferida" }, // Translatable
    { "228", "Intento no válido de realizar un rollback en una sesión de JMS no transferida" }, // Translatable
    { "229", "Se debe especificar {0}" }, // Translatable
    { "230", "Operación no válida en la suscripción duradera con TopicSubscriber activo" }, // Translatable
    { "231", "Los consumidores del destino temporal deben pertenecer a la misma conexión/sesión que ha creado el destino temporal" }, // Translatable
    { "232", "Se ha especificado un usuario/contraseña no válidos para la conexión de JMS" }, // Translatable
    { "233", "La información de suscriptor necesaria no está disponible" }, // Translatable
    { "234", "Esta operación no está permitida en el dominio de mensaje actual" }, // Translatable
    { "235", "No se puede enlazar el nombre de suscriptor duradero con un tema del método de anulación de suscripción." }, // Translatable  
    { "236", "OJMS ha encontrado manejadores OCI no válidos." }, // Translatable
    { "237", "No se puede inciar el thread para el listener de mensajes." }, // Translatable
    { "238", "Intento no válido de recuperar en una sesión de JMS transferida" }, // Translatable
    { "239", "Intento no válido de llamar al método {0} en una sesión de XA." }, // Translatable
    { "240", "Intento no válido de llamar a setClientID después de otras acciones." }, // Translatable
    { "241", "Intento no válido de suprimir el destino temporal con consumidores que lo están utilizando." }, // Translatable
    { "242", "Intento no válido de poner el mensaje en cola con visibilidad inmediata y proceso de cola en tres fases." }, // Translatable
    { "243", "Tema {0} no encontrado" }, // Translatable
    { "244", "{0} es una operación no válida con la cola compartida." }, // Translatable
    { "245", "El soporte de flujo de JMS solo está disponible para colas con formato shard." }, // Translatable
    { "246", "El soporte de flujo de JMS no está disponible para el controlador {0}." }, // Translatable
    { "247", "La entrega del mensaje NON_PERSISTENT no está soportada con el flujo JMS." }, // Translatable
    { "248", "Intento no válido de utilizar la API de flujo de JMS cuando el flujo está desactivado." }, // Translatable
    { "249", "Se debe especificar el flujo de entrada que representa los datos del mensaje." }, // Translatable
    { "250", "Se debe especificar el flujo de salida para escribir los datos del mensaje." }, // Translatable
    { "251", "Intento no válido de definir los datos del mensaje mediante los métodos de escritura y la API de flujo." }, // Translatable
    { "252", "Intento no válido de leer los datos mediante {0} al utilizar el flujo con la anulación de cola." }, // Translatable
    { "253", "La operación {0} no está permitida en un mensaje con un JMSMessageID nulo." }, // Translatable
    { "254", "El flujo no se utiliza en procesos de anulación de cola, utilice la API de JMS estándar para leer los datos del mensaje." }, // Translatable
    { "255", "El soporte de flujo de JMS está disponible en una sesión con modo de confirmación Session.CLIENT_ACKNOWLEDGE y Session.SESSION_TRANSACTED" }, // Translatable
    { "256", "Timeout de stop() de jakarta.jms.Connection." }, // Translatable
    { "257", "la recepción (timeout prolongado) de jakarta.jms.MessageConsumer ha tardado más tiempo que el timeout de red configurado en java.sql.Connection." }, // Translatable
    { "258", "Código de operación de saga no válido {0}" }, // Translatable
    { "259", "La longitud máxima de un participante de saga no puede ser superior a 107" }, // Translatable
    { "260", "Nombre de SQL no válido {0}" }, // Translatable
    { "261", "Falta el listener de mensajes de saga o no es válido" }, // Translatable
    { "262", "El elemento saga {0} ya ha sufrido un timeout" }, // Translatable
    { "263", "ID de saga no válido {0}" }, // Translatable
    { "264", "No se ha definido el parámetro {0} para la operación de saga {1}" }, // Translatable
    { "265", "El objeto de saga ya está asociado al elemento saga {0}" }, // Translatable
    { "266", "El número mínimo de listeners o productores de saga no puede ser menor que 1" }, // Translatable
    { "267", "No se ha podido crear sesiones de saga para agregar consumidores o productores" }, // Translatable
    { "268", "No se ha podido eliminar el productor de saga" }, // Translatable
    { "269", "Falta el productor de mensajes de saga o no es válido" }, // Translatable
    { "270", "La operación de saga {0} no está permitida en una devolución de llamada" }, // Translatable
    { "271", "Iniciador de saga no válido {0}." }, // Translatable
    { "272", "El elemento saga {0} ya ha finalizado." }, // Translatable
    { "273", "La operación de saga {0} no está permitida." } // Translatable

   };

}
