/*
 * These tests exercise the library classes the MIDlet's jobs use. They cover Base64, date
 * formatting, property files and the record-store-backed KeyValueStore. They also check the
 * XML-RPC response parser on in-memory XML, and the XML-RPC client against a local HTTP server.
 * PropertyStore is reached through the MIDlet's class loader, because it finds resources in the
 * MIDlet's jar. The server's handler sends whatever the shared reply field holds, so each execute
 * call is preceded by setting reply.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.kxml2.io.KXmlParser;
import org.microemu.MIDletBridge;
import org.microemu.app.classloader.MIDletClassLoader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import unnamed.Base64;
import unnamed.DateFormatter;
import unnamed.FaultException;
import unnamed.KeyValueStore;
import unnamed.XmlParseException;
import unnamed.XmlRpcClient;
import unnamed.XmlRpcResponseParser;

/**
 * The library calls the jobs rest on.
 */
public class LibraryTest {
  /**
   * Body the test HTTP server sends back; set just before each client call.
   */
  static String reply;

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  private static String response(String value) {
    return "<?xml version=\"1.0\"?><methodResponse><params><param><value>"+value
        +"</value></param></params></methodResponse>";
  }

  /**
   * Builds a fault response whose faultString is the given text; only that text is checked,
   * faultCode 4 is not.
   */
  private static String fault(String text) {
    return "<methodResponse><fault><value><struct><member><name>faultCode</name><value><int>4</int></value>"
        +"</member><member><name>faultString</name><value>"+text+"</value></member></struct></value></fault></methodResponse>";
  }

  /**
   * A fault comes back as a returned FaultException value, not a thrown one, which is why a result
   * is cast to it below.
   */
  private static Object parse(String xml) throws Exception {
    KXmlParser reader=new KXmlParser();
    reader.setInput(new StringReader(xml));
    return new XmlRpcResponseParser(reader).parse();
  }

  @Test
  public void base64EncodesInLinesAndDecodes() {
    // Three bytes make one full group, so no padding. "ManM" leaves one byte over, giving two
    // characters plus "==", and "ManMa" leaves two, giving three characters plus "=".
    assertEquals("TWFu",Base64.encode("Man".getBytes()));
    assertEquals("TWFuTQ==",Base64.encode("ManM".getBytes()));
    assertEquals("TWFuTWE=",Base64.encode("ManMa".getBytes()));
    // 46 bytes give 16 groups, 64 characters. The CRLF falls after 60 characters (15 groups, 45
    // bytes), and decode skips it to return all 46 bytes.
    String long60=Base64.encode(new byte[46]);
    assertEquals(60,long60.indexOf("\r\n"));
    assertArrayEquals(new byte[46],Base64.decode(long60));
    assertEquals("ManMa",new String(Base64.decode("TWFuTWE=")));
  }

  @Test
  public void datesAreFormattedAndParsed() {
    Calendar calendar=Calendar.getInstance();
    calendar.set(2026,Calendar.MARCH,7,9,5,3);
    // Cleared because the parsed date carries whole seconds only, and Date equality compares
    // milliseconds.
    calendar.set(Calendar.MILLISECOND,0);
    // Single-digit hour, minute and second are zero padded: 9:5:3 becomes 09:05:03.
    assertEquals("20260307T09:05:03",DateFormatter.format(calendar.getTime()));
    assertEquals(calendar.getTime(),DateFormatter.parse("20260307T09:05:03"));
  }

  @Test
  public void propertiesAreReadFromTheJar() throws Exception {
    Class<?> store=MIDletBridge.getMIDletAccess().midlet.getClass().getClassLoader().loadClass("unnamed.PropertyStore");
    Object res=store.getConstructor(String.class).newInstance("res.properties");
    assertEquals("http://www.example.com/xmlrpc",store.getMethod("getString",String.class).invoke(res,"url"));
    // A missing key yields this marker text rather than null.
    assertEquals("???nokey???",store.getMethod("getString",String.class).invoke(res,"nokey"));
    Object pairs=store.getConstructor(String.class).newInstance("languagepair.properties");
    // Key 0 holds the EN to DE pair with its general and travel dictionaries, the pair
    // LanguageStoreTest finds shipped.
    assertEquals("DE,general#travel*EN",store.getMethod("getString",String.class).invoke(pairs,"0"));
    ((MIDletClassLoader)store.getClassLoader()).addURL(new URL(LibraryTest.class.getResource("/utf8.properties"),"."));
    // Readable only after its test folder was added to the loader. The expected text needs the
    // file decoded as UTF-8.
    Object text=store.getConstructor(String.class).newInstance("utf8.properties");
    assertEquals("Grüße, 你好",store.getMethod("getString",String.class).invoke(text,"text"));
  }

  @Test
  public void keyValueStoreKeepsValuesAndRecentList() throws Exception {
    KeyValueStore store=new KeyValueStore("test");
    // The store must be opened before values are put or read.
    store.open();
    store.putValue("a","1=2");
    store.putValue("b","3");
    // Putting an existing key replaces the value, so "1=2" is never seen again.
    store.putValue("a","4");
    assertEquals("4",store.getValue("a"));
    assertEquals("3",store.getValue("b"));
    assertNull(store.getValue("c"));
    KeyValueStore list=new KeyValueStore("list");
    list.open();
    // An empty recent list comes back as null, not as an empty array.
    assertNull(list.getList());
    // The expected result fits this trace: a, b, c are added; the repeated b and the empty string
    // change nothing; d pushes out the oldest, a, leaving b, c, d.
    for(String s:new String[]{"a","b","c","b","","d"}) {
      list.addToRecentList(s,1,3);
    }
    assertArrayEquals(new String[]{"b","c","d"},list.getList());
  }

  @Test
  public void responseValuesAreParsed() throws Exception {
    // One struct covering every value type the parser knows.
    Hashtable<?,?> struct=(Hashtable<?,?>)parse(response("<struct>"
        +"<member><name>s</name><value><string>a b</string></value></member>"
        +"<member><name>u</name><value>plain</value></member>"
        +"<member><name>e</name><value></value></member>"
        +"<member><name>i</name><value><i4> 7 </i4></value></member>"
        +"<member><name>n</name><value><int>-3</int></value></member>"
        +"<member><name>b</name><value><boolean>1</boolean></value></member>"
        +"<member><name>d</name><value><double>2.5</double></value></member>"
        +"<member><name>t</name><value><dateTime.iso8601>20260307T09:05:03</dateTime.iso8601></value></member>"
        +"<member><name>x</name><value><base64>TWFu</base64></value></member>"
        +"<member><name>a</name><value><array><data><value>1</value>\n<value><int>2</int></value></data></array></value></member>"
        +"</struct>"));
    assertEquals("a b",struct.get("s"));
    // A value without a type tag is read as a string, and an empty one (next check) as "".
    assertEquals("plain",struct.get("u"));
    assertEquals("",struct.get("e"));
    // The spaces around 7 are trimmed and the result is an Integer, like int below.
    assertEquals(7,struct.get("i"));
    assertEquals(-3,struct.get("n"));
    // The boolean 1 becomes TRUE; 2.5 becomes a Double.
    assertEquals(Boolean.TRUE,struct.get("b"));
    assertEquals(2.5,struct.get("d"));
    assertEquals(DateFormatter.parse("20260307T09:05:03"),struct.get("t"));
    assertEquals("Man",new String((byte[])struct.get("x")));
    // In the array, the untagged "1" stays a String and the int becomes an Integer. The newline
    // between the values is ignored.
    Vector<Object> array=new Vector<Object>();
    array.addElement("1");
    array.addElement(2);
    assertEquals(array,struct.get("a"));
    assertEquals("no such pair",((FaultException)parse(fault("no such pair"))).getMessage());
    // A truncated document, a non-response root and a non-numeric int must each throw
    // XmlParseException.
    for(String bad:new String[]{"<methodResponse><params>","<html/>",response("<int>x</int>")}) {
      try {
        parse(bad);
        fail(bad);
      } catch(XmlParseException e) {
      }
    }
  }

  @Test
  public void clientReturnsValuesAndThrowsFaults() throws Exception {
    // Port 0 lets the system choose a free port, read back when building the URL.
    HttpServer server=HttpServer.create(new InetSocketAddress("127.0.0.1",0),0);
    server.createContext("/",new HttpHandler() {
      public void handle(HttpExchange exchange) throws java.io.IOException {
        byte[] body=reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(200,body.length);
        OutputStream out=exchange.getResponseBody();
        out.write(body);
        out.close();
      }
    });
    server.start();
    try {
      XmlRpcClient client=new XmlRpcClient("http://127.0.0.1:"+server.getAddress().getPort()+"/");
      Vector<Object> params=new Vector<Object>();
      params.addElement("x");
      reply=response("<boolean>0</boolean>");
      assertEquals(Boolean.FALSE,client.execute("m",params));
      // The same truncated text that makes parse throw above makes execute return null.
      reply="<methodResponse><params>";
      assertNull(client.execute("m",params));
      // Unlike parse, execute throws the fault instead of returning it.
      reply=fault("refused");
      try {
        client.execute("m",params);
        fail();
      } catch(FaultException e) {
        assertEquals("refused",e.getMessage());
      }
    } finally {
      // Stopping in finally frees the port even when an assertion fails.
      server.stop(0);
    }
  }
}
