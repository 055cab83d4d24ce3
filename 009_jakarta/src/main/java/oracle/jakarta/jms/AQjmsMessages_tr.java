/*
 * Supplies Turkish wording for the numbered error messages of the JMS layer as a
 * ListResourceBundle, so that ResourceBundle.getBundle picks it for a Turkish locale under the
 * base name oracle.jakarta.jms.AQjmsMessages. Lookups go through the inherited getObject and
 * getString methods, which take their key/value pairs from getContents and search them. The class
 * adds no lookup or formatting logic of its own. Each key is a decimal code held as a String, from
 * "101" to "273", and each value is a template whose {n} markers the caller fills in. The only
 * state is the static contents array, which every instance shares.
 */
package oracle.jakarta.jms;

import java.util.ListResourceBundle;

/**
 * When a key is not in this table, the inherited lookup falls back to a parent bundle if getBundle
 * has linked one, and otherwise throws MissingResourceException. A message is therefore reachable
 * only through a code listed below, such as "114" for a closed connection or "131" for a closed
 * session.
 */
public class AQjmsMessages_tr extends ListResourceBundle

{

  /**
   * ListResourceBundle calls this when it builds its internal lookup map, on the first key lookup,
   * rather than on every call. Each row must therefore be a two-element pair with a String key
   * first and a non-null value second. The key has to be the String form of the code, so "101"
   * matches but an Integer 101 would not.
   */
  @Override
  public Object[][] getContents()

  {

    // Hands back the shared static array itself rather than a copy. Every instance and every
    // caller sees the same rows, and the array's elements stay writable even though the field is
    // final.
    return contents;

  }

    /**
     * Rows are {key, template} pairs, and a template's {0} and {1} markers take arguments in order
     * when it is formatted with java.text.MessageFormat. For example, key "123" with argument 5
     * yields "Aralık en az 5 saniye olmalıdır". Key "108" takes two arguments, the message type
     * first and then the payload type of the destination. "206" also takes two: the XA error code,
     * then the Oracle error code. In "132" the 100 is fixed text, and only {0}, the property count
     * of the offending message, changes. "174" has an embedded newline, so its text prints on two
     * lines. Codes 204 to 210 wrap exceptions, and several have trailing spaces. Codes 258 to 273
     * cover saga operations, where "264" names the missing parameter as {0} and the saga operation
     * as {1}.
     */
    static final Object[][] contents =

    {

      {"101","Geçersiz teslim etme modu {0}"},

      {"102","Özellik desteklenmiyor {0}" },

      {"103","Yöntem, alt sınıflar tarafından uygulanmalıdır"},

      {"104","Mesaj İşlenmiş bilgileri belirlenmeli"},

      {"105","Aracı belirlenmelidir"},

      {"106","JMSConnection üzerinde birden fazla açık Oturum olamaz"},

      {"107","{0} üzerinde işleme izin verilmiyor"},

      {"108","{0} türündeki mesajlarının, {1}  türünde işlenmiş bilgiler içeren Hedeflerle birlikte olmasına izin verilmez"},

      {"109","Sınıf bulunamadı: {0}"},

      {"110","{0} niteliği yazılabilir değil"},

      {"111","Bağlantı belirlenmeli"},

      {"112","Bağlantı geçersiz"},

      {"113","Bağlantı durdurulmuş durumda"},

      {"114","Bağlantı kapatıldı"},

      {"115","Müşteri kapatıldı"},

      {"116","Abone adı belirlenmeli"},

      {"117","Dönüştürme başarısız oldu - geçersiz nitelik türü"},

      {"118","Geçersiz değer"},

      {"119","Geçersiz Nitelik değeri"},

      {"120","Kuyruktan çıkartma başarısız oldu"},

      {"121","DestinationProperty belirlenmeli"},

      {"122","Dahili hata {0}"},

      {"123","Aralık en az {0} saniye olmalıdır"},

      {"124","Geçersiz Kuyruktan dönüştürme modu"},

      {"125","Geçersiz Kuyruk belirlendi"},

      {"126","Geçersiz Konu belirlendi"},

      {"127","Geçersiz Hedef"},

      {"128","Geçersiz Gezinme modu"},

      {"129","Geçersiz İşlenmiş bilgiler türü"},

      {"130","JMS kuyruğunda birden çok tüketici etkinleştirilemez"},

      {"131","Oturum kapatıldı"},

      {"132","Maksimum nitelik sayısı (100) aşıldı, mesajda {0} nitelik var"},

      {"133","Mesaj belirlenmeli"},

      {"134","Ad belirlenmeli"},

      {"135","{0} sürücüsü desteklenmiyor"},

      {"136","İşlenmiş bilgiler factory'si, sadece ADT işlenmiş bilgiler hedefleri için belirlenebilir"},

      {"137","İşlenmiş bilgiler factory'si, ADT işlenmiş bilgiler hedefleri için belirlenmeli"},

      {"138","Üretici kapatıldı"},

      {"139","Nitelik adı belirlenmeli"},

      {"140","Geçersiz Sistem niteliği"},

      {"141","Kuyruk Tablosu geçersiz"},

      {"142","JMS konusu, etkinleştirilmiş kuyruk tablolarında birden çok müşteri için oluşturulmalıdır"},

      {"143","Kuyruk belirlenmeli"},

      {"144","JMS kuyruğu, kuyruk tablolarında etkinleştirmiş birden çok müşteri için oluşturulamaz"},

      {"145","Geçersiz alıcı listesi"},

      {"146","Kayıt olma başarısız oldu"},

      {"147","Geçersiz ReplyTo hedef türü veya `JMSReplyTo' aracı adı kullanımı ya da AQjmsDestination ile seri hale getirme"},

      {"148","Nitelik adı boyutu aşıldı"},

      {"149","Abone belirlenmeli"},

      {"150","Nitelik desteklenmiyor"},

      {"151","Konular EXCEPTION türünde olamaz"},

      {"152","Geçersiz erişim modu"},

      {"153","Geçersiz Sistem niteliği türü"},

      {"154","Sıra sapması için geçersiz değer"},

      {"155","AQ İstisnası {0}"},

      {"156","Geçersiz Sınıf {0}"},

      {"157","GÇ İstisnası {0}"},

      {"158","SQL İstisnası {0}"},

      {"159","Geçersiz seçici {0}"},

      {"160","EOF İstisnası {0}"},

      {"161","MessageFormat İstisnası: {0}"},

      {"162","Mesaj Okunabilir değil"},

      {"163","Mesaj Yazılabilir değil"},

      {"164","Böyle bir öğe yok"},

      {"165","Nitelik değerinin maksimum boyutu aşıldı"},

      {"166","Konu belirlenmeli"},

      {"167","İşlenmiş bilgiler factory'si veya Sql_data_class belirlenmeli"},

      {"168","İşlenmiş bilgiler factory'si ve sql_data_class belirlenemiyor"},

      {"169","Sql_data_class boş olamaz"},

      {"170","Geçersiz Göreceli mesaj no"},

      {"171","Mesaj {0} bulunduracak şekilde tanımlanmamış"},

      {"172","Birden fazla kuyruk tablosu {0} sorgusu ile eşleşiyor"},

      {"173","Kuyruk Tablosu {0} bulunamadı"},

      {"174","İşlenmiş bilgiler nesneli kuyruk için sınıf belirlenmeli\n dequeue(deq_option, payload_fact) veya dequeue(deq_option, sql_data_cl) fonksiyonunu deneyin"},

      {"175","DequeueOption seçeneği belirtilmeli"},

      {"176","EnqueueOption belirlenmeli "},

      {"177","Geçersiz işlenmiş bilgiler türü: Raw işlenmiş bilgiler kuyruğu için dequeue(deq_option) fonksiyonunu kullanın"},

      {"178","Geçersiz Kuyruk adı - {0}"},

      {"179","Geçersiz Kuyruk Tablosu adı - {0}"},

      {"180","Geçersiz Kuyruk Türü"},

      {"181","wait_time için geçersiz değer"},

      {"182","Birden fazla kuyruk sorguyla eşleşiyor"},

      {"183","Kayıtlı AQ sürücüsü yok"},

      {"184","Kuyruk nesnesi geçersiz"},

      {"185","QueueProperty belirlenmeli"},

      {"186","QueueTableProperty belirlenmeli"},

      {"187","QueueTable belirlenmeli"},

      {"188","Kuyruk Tablosu nesnesi geçersiz"},

      {"189","Bayt aralığı çok küçük"},

      {"190","Kuyruk {0} bulunamadı"},

      {"191","sql_data_cl, SQLData arayüzünü uygulayan bir sınıf olmalıdır"},

      {"192","Geçersiz Görülebilirlik değeri"},

      {"193","JMS kuyrukları RAW türünde işlenmiş bilgiler içeremez"},

      {"194","Oturum nesnesi geçersiz"},

      {"195","Geçersiz nesne türü: Nesne CustomDatum/OracleData veya SQLData arayüzünü uygulamalıdır"},

      {"196","JMS Oturumu'nda aynı hedef için birden fazla QueueBrowser olamaz"},

      {"197","Uzak abone için aracı adresi belirlenmelidir"},

      {"198","Geçersiz işlem: Ayrıcalıklı mesaj dinleyicisi, Oturum için ayarlandı"},

      {"199","Mesajların eşzamansız alınması için kayıt işlemi başarısız oldu"},

      {"200","Hedef belirlenmeli"},

      {"201","recipient_list içindeki tüm alıcılar belirlenmelidir"},

      {"202","Eşzamansız mesaj alma kaydını kaldırma başarısız oldu"},

      {"203","İşlenmiş bilgiler Factory'si belirlenmeli "},

      {"204", "AQ JNI katmanında bir hata oluştu." },

      {"205", " Adlandırma İstisnası "},

      {"206", "XA İstisnası XAError-{0} :: OracleError-{1} "},

      {"207", "JMS İstisnası {0}" },

      {"208", "XML SQL İstisnası "},

      {"209", "XML SAX İstisnası "},

      {"210", "XML İnceleme İstisnası "},

      {"220","Bağlantı kesilmiş durumda" },

      {"221", "Bağlantı havuzunda serbest fiziksel veritabanı bağlantısı yok " },

      {"222","Geçersiz İşlenmiş bilgiler factory türü" },

      {"223","İşlenmiş bilgiler factory, Sys.AnyData içeren hedefler için NULL olmalıdır - bunun yerine typemap kullanın" },

      {"224","Typemap geçersiz - Sys.AnyData hedeflerinden mesaj alabilmek için SQLType/OraDataFactory eşleşmeleri ile doldurulmalıdır" },

      {"225","Geçersiz JDBC sürücüsü - bu işlem için OCI sürücüsü kullanılmalıdır" },

      {"226","Salt Başlık Mesajlarda gövde olamaz" },

      {"227","Hareket olarak işlenmemiş JMS Oturumunda geçersiz kaydetme denemesi" },

      {"228","Hareket olarak işlenmemiş JMS Oturumunu geçersiz geri alma denemesi" },

      {"229", "{0} belirtilmelidir" },

      {"230", "Etkin TopicSubscriber için kalıcı abonelik işleminde geçersiz işlem gerçekleştirildi" },

      {"231", "Geçici hedefte bulunan işleyiciler, geçici hedefi oluşturan bağlantıya/oturuma ait olmalıdır" },

      {"232", "JMS bağlantısı için geçersiz bir kullanıcı/parola belirlendi" },

      {"233", "Gerekli abone bilgisi kullanılamaz" },

      {"234", "Geçerli mesaj alışveriş etki alanında bu işleme izin verilmez" },

      {"235", "Kalıcı abone adı, aboneliği iptal etme yöntemindeki konuya bağlanamıyor." },

      {"236", "OJMS geçersiz OCI kontrol noktalarıyla karşılaştı." },

      {"237", "Mesaj dinleyicisi için thread başlatılamıyor." },

      {"238", "İşlenmiş JMS Oturumunda kurtarma için geçersiz girişim" },

      {"239", "XASession üzerinde {0} yöntemini çağırma girişimi geçersiz." },

      {"240", "Diğer eylemlerden sonra setClientID çağrılması girişimi geçersiz." },

      {"241", "Geçici hedefi silme girişimi, bu hedefi kullanan işleyiciler olduğunda geçersizdir." },

      {"242", "Anlık görünürlüğü ve üç aşamalı kuyruğa alma işlemi olan bir mesaj geçersiz şekilde kuyruğa alınmaya çalışıldı." },

      {"243", "{0} konusu bulunamadı" },

      {"244", "{0} işlemi Veritabanı Bölme Uygulanan Kuyruk için geçersiz." },

      {"245", "JMS Veri Akışı desteği sadece Veritabanı Bölme Uygulanan Kuyruklar için kullanılabilir." },

      {"246", "JMS Veri Akışı desteği {0} sürücüsü için mevcut değildir." },

      {"247", "NON_PERSISTENT mesaj teslim etme, JMS Veri Akışı ile desteklenmez." },

      {"248", "Veri akışı devre dışıyken geçersiz JMS Veri Akışı API kullanma denemesi." },

      {"249", "Mesaj verilerini temsil eden InputStream belirtilmelidir." },

      {"250", "Mesaj verilerinin yazılması için OutputStream belirtilmelidir." },

      {"251", "Hem yazma yöntemleri ve hem de Veri Akışı API'si kullanılarak mesaj verilerini ayarlamak için geçersiz deneme yapıldı." },

      {"252", "Veri akışı kuyruktan çıkarma ile kullanılırken {0} yoluyla verileri okumak için geçersiz deneme yapıldı." },

      {"253", "Boş JMSMessageID içeren bir Mesajda {0} işlemine izin verilmez." },

      {"254", "Veri akışı kuyruktan çıkarma ile kullanılmıyor, lütfen mesaj verilerini okumak için standart JMS API'yi kullanın." },

      {"255", "JMS Veri Akışı desteği sadece Session.CLIENT_ACKNOWLEDGE ve Session.SESSION_TRANSACTED onay modundaki bir Oturumda kullanılabilir" },

      {"256", "jakarta.jms.Connection için stop() zaman aşımına uğradı." },

      {"257", "jakarta.jms.MessageConsumer için receive(long timeout), java.sql.Connection bağlantısında konfigüre edilen ağ zaman aşımından daha fazla zaman aldı." },

      {"258", "Geçersiz Saga İşlem Kodu {0}" },

      {"259", "Saga Katılımcısının Maksimum Uzunluğu 107'yi aşamaz" },

      {"260", "Geçersiz SQL Adı {0}" },

      {"261", "Eksik veya Geçersiz Saga Mesajı İzleyicisi" },

      {"262", "Saga {0} zaten zaman aşımına uğradı" },

      {"263", "Geçersiz Saga Kimliği {0}" },

      {"264", "{0} parametresi saga işlemi {1} için ayarlanmamış" },

      {"265", "Saga nesnesi zaten saga {0} ile ilişkili" },

      {"266", "Minimum saga izleyici veya üretici sayısı 1 değerinden az olamaz" },

      {"267", "Tüketici veya üretici eklemek üzere saga oturumları oluşturulamıyor" },

      {"268", "Saga üreticisi kaldırılamıyor" },

      {"269", "Eksik veya Geçersiz Saga Mesajı Üreticisi" },

      {"270", "Geri çağırmada {0} Saga İşlemine izin verilmiyor." },

      {"271", "Geçersiz Saga Başlatıcısı {0}." },

      {"272", "Saga {0} zaten sonlandırılmış." },

      {"273", "{0} Saga İşlemine izin verilmiyor." },

    };

}
