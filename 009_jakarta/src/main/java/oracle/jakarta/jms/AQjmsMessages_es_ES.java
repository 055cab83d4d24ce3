/*
 * Holds Spanish message texts for Spain as a second resource bundle, using the same numbered
 * string keys and served through ListResourceBundle from a static table. It covers keys "101"
 * through "210" and "220" through "229". Several texts word things differently from the
 * language-only bundle, for example "payload" where that bundle says "carga útil". When
 * ResourceBundle.getBundle is asked for locale es_ES and both bundles can be found, this one
 * answers first and the "_es" bundle is its parent. Keys from "230" on therefore come from the
 * parent.
 */
package oracle.jakarta.jms;

import java.util.ListResourceBundle;

/**
 * The "_es_ES" suffix ties the class to the Spain country variant of Spanish. getBundle builds
 * candidate class names from the requested locale and instantiates the class reflectively, so the
 * name, the package and the public implicit constructor must all stay as they are. Worked example:
 * for locale es_ES, a lookup of "101" is answered here. A lookup of "243" has no row in this
 * table, falls through to the parent, and yields "Tema {0} no encontrado".
 */
public class AQjmsMessages_es_ES extends ListResourceBundle 

{
   /**
    * Follows the same contract as any ListResourceBundle. The returned array is the static table
    * itself, read once by the base class to fill its lookup map, and every row must hold a
    * non-null key and a non-null value.
    */
   public Object[][] getContents() { return contents;  }

   /**
    * Rows use the same key scheme as the "_es" bundle, so one key picks the equivalent message in
    * whichever bundle is chosen. A key defined here hides the parent's text for that key.
    * Placeholders are filled by index, so key "178" with the argument Q1 reads "Nombre de cola no
    * válido: Q1". Key "229" is the generic form, where {0} names what must be specified. Key "174"
    * contains a line break, and trailing spaces such as those in keys "176" and "203" stay part of
    * the text.
    */
   static final Object[][] contents =
   {   

    // LOCALIZE THIS
    { "101", "Modo de entrega {0} no válido" }, // Translatable
    { "102", "Función {0} no soportada" }, // Translatable
    { "103", "El método se debe implementar por subclases" }, // Translatable
    { "104", "Se debe especificar el payload de mensaje" }, // Translatable
    { "105", "Se debe especificar el agente" }, // Translatable
    { "106", "No puede tener más de una sesión abierta en JMSConnection" }, // Translatable
    { "107", "Operación no permitida en {0}" }, // Translatable
    { "108", "El tipo de mensaje {0} no está permitido con destinos que contienen payload del tipo {1}" }, // Translatable
    { "109", "Clase no encontrada: {0}" }, // Translatable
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
    { "123", "El intervalo debe ser de {0} segundos como mínimo" }, // Translatable
    { "124", "El modo de eliminación de la cola no es válido" }, // Translatable
    { "125", "La cola especificada no es válida" }, // Translatable
    { "126", "El tema especificado no es válido" }, // Translatable
    { "127", "Destino no válido" }, // Translatable
    { "128", "Modo de navegación no válido" }, // Translatable
    { "129", "Tipo de payload no válido" }, // Translatable
    { "130", "La cola de JMS no puede estar activada para varios consumidores" }, // Translatable
    { "131", "La sesión está cerrada" }, // Translatable
    { "132", "Se ha excedido el número máximo de propiedades {0}" }, // Translatable
    { "133", "Se debe especificar el mensaje" }, // Translatable
    { "134", "Se debe especificar el nombre" }, // Translatable
    { "135", "Controlador {0} no soportado" }, // Translatable
    { "136", "Payload factory sólo se puede especificar para destinos con payloads ADT" }, // Translatable
    { "137", "Payload factory se debe especificar para destinos con payloads ADT" }, // Translatable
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
    { "167", "Se debe especificar payload factory o Sql_data_class" }, // Translatable
    { "168", "No se pueden especificar payload factory y sql_data_class" }, // Translatable
    { "169", "Sql_data_class no puede ser nula" }, // Translatable
    { "170", "messageID relativo no válido" }, // Translatable
    { "171", "El mensaje no está definido para contener {0}" }, // Translatable
    { "172", "Más de una tabla de colas coincide con la consulta {0}" }, // Translatable
    { "173", "No se ha encontrado la tabla de colas {0}" }, // Translatable
    { "174", "Se debe especificar la clase para las colas con payloads de objeto.\n  Utilice dequeue(deq_option, payload_fact) o dequeue(deq_option, sql_data_cl)" }, // Translatable
    { "175", "Se debe especificar DequeueOption" }, // Translatable
    { "176", "Se debe especificar EnqueueOption " }, // Translatable
    { "177", "Tipo de payload no válido: Utilice dequeue(deq_option) para las colas de payload RAW" }, // Translatable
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
    { "193", "Las colas de JMS no pueden contener payload del tipo RAW" }, // Translatable
    { "194", "Objeto de sesión no válido" }, // Translatable
    { "195", "Tipo de objeto no válido: El objeto debe implementar la interfaz CustomDatum/ORAData o SQLData" }, // Translatable
    { "196", "No puede haber más de un QueueBrowser abierto para el mismo destino en una sesión de JMS" }, // Translatable
    { "197", "Se debe especificar la dirección del agente para el suscriptor remoto" }, // Translatable
    { "198", "Operación no válida: Listener de mensajes con privilegios definido para la sesión" }, // Translatable
    { "199", "Fallo al registrar la recepción asíncrona de mensajes" }, // Translatable
    { "200", "Se debe especificar el destino" }, // Translatable
    { "201", "Se deben especificar todos los destinatarios de recipient_list" }, // Translatable
    { "202", "Fallo al anular el registro de la recepción asíncrona de mensajes" }, // Translatable
    { "203", "Se debe especificar Payload Factory " }, // Translatable
    { "204", "Se ha producido un error en el nivel AQ JNI" }, // Translatable
    { "205", " Excepción de Nomenclatura " }, // Translatable
    { "206", "Excepción XA XAError-{0} :: OracleError-{1} " }, // Translatable
    { "207", "Excepción {0} de JMS" }, // Translatable
    { "208", "Excepción SQL de XML" }, // Translatable
    { "209", "Excepción SAX de XML" }, // Translatable
    { "210", "Excepción de Análisis de XML" }, // Translatable
    { "220", "La conexión ya no está disponible" }, // Translatable
    { "221", "La conexión libre a la base de datos física no está disponible en el conjunto de conexiones " }, // Translatable
    { "222", "Tipo de Payload Factory no válido" }, // Translatable
    { "223", "Payload Factory debe ser nulo para los destinos con payload Sys.AnyData: Utilice typemap en su lugar" }, // Translatable
    { "224", "Typemap no es válido: Se debe rellenar con asignaciones SQLType/OraDataFactory para recibir mensajes de destinos Sys.AnyData" }, // Translatable
    { "225", "Controlador JDBC no válido: Se debe utilizar el controlador OCI para esta operación" }, // Translatable
    { "226", "El mensaje de sólo cabecera no tiene cuerpo" }, // Translatable
    { "227", "Intento no válido de validar una sesión de JMS no transferida" }, // Translatable
    { "228", "Intento no válido de realizar un rollback en una sesión de JMS no transferida" }, // Translatable
    { "229", "Se debe especificar {0}" } // Translatable

   };

}
