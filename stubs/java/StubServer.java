/*
 * Stand-in for the translator's XML-RPC server, for runs and tests on this machine; not the real
 * server. It translates word by word from the word lists in stubs/words (SOURCE-TARGET-DICTIONARY.txt,
 * "word=translation" lines, read backwards for the reverse direction), appends mail to an outbox
 * file, computes data updates from the same word lists, and stands in for the trial licence
 * server, which always refuses.
 *
 * java StubServer <port> [words folder] [outbox file]
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;

public class StubServer {
  static File words=new File("stubs/words");
  static File outbox=new File("target/outbox.txt");

  public static void main(String[] args) throws Exception {
    if(args.length>1) {
      words=new File(args[1]);
    }
    if(args.length>2) {
      outbox=new File(args[2]);
    }
    WebServer server=start(Integer.parseInt(args[0]));
    System.out.println("XML-RPC stand-in on 127.0.0.1:"+server.getPort()+", outbox "+outbox.getAbsolutePath());
  }

  public static WebServer start(int port) throws Exception {
    PropertyHandlerMapping mapping=new PropertyHandlerMapping();
    mapping.addHandler("translation",Translation.class);
    mapping.addHandler("email",Email.class);
    mapping.addHandler("authentication",Authentication.class);
    mapping.addHandler("account",Account.class);
    WebServer server=new WebServer(port,InetAddress.getByName("127.0.0.1"));
    server.getXmlRpcServer().setHandlerMapping(mapping);
    server.start();
    return server;
  }

  static Properties load(File file) throws Exception {
    Properties properties=new Properties();
    InputStream in=new FileInputStream(file);
    try {
      properties.load(in);
    } finally {
      in.close();
    }
    return properties;
  }

  /** The pairs the word lists serve, as "SOURCE TARGET DICTIONARY", both directions. */
  static TreeSet<String> servedPairs() {
    TreeSet<String> pairs=new TreeSet<String>();
    for(String name:words.list()) {
      String[] part=name.replace(".txt","").split("-");
      if(part.length==3) {
        pairs.add(part[0]+" "+part[1]+" "+part[2]);
        pairs.add(part[1]+" "+part[0]+" "+part[2]);
      }
    }
    return pairs;
  }

  public static class Translation {
    public String translate(String text,String source,String target,String dictionary) throws Exception {
      if(text.trim().length()==0) {
        return "";
      }
      Properties list=new Properties();
      File forward=new File(words,source+"-"+target+"-"+dictionary+".txt");
      File backward=new File(words,target+"-"+source+"-"+dictionary+".txt");
      if(forward.isFile()) {
        list=load(forward);
      } else if(backward.isFile()) {
        Properties reverse=load(backward);
        for(String word:reverse.stringPropertyNames()) {
          list.setProperty(reverse.getProperty(word),word);
        }
      } else {
        throw new XmlRpcException("no dictionary "+dictionary+" for "+source+" > "+target);
      }
      StringBuilder result=new StringBuilder();
      for(String word:text.trim().split("\\s+")) {
        result.append(result.length()>0?" ":"").append(list.getProperty(word.toLowerCase(),word));
      }
      return result.toString();
    }

    /** Compares the client's pairs ("B,x#y*A") with the served ones: s 1 is new, s 3 is gone. */
    public Hashtable<String,Object> updatedata(Object[] knownPairs) throws Exception {
      Properties names=load(new File(words,"names.properties"));
      TreeSet<String> known=new TreeSet<String>();
      for(Object pair:knownPairs) {
        String p=(String)pair;
        for(String dictionary:p.substring(p.indexOf(',')+1,p.indexOf('*')).split("#")) {
          known.add(p.substring(p.indexOf('*')+1)+" "+p.substring(0,p.indexOf(','))+" "+dictionary);
        }
      }
      TreeSet<String> served=servedPairs();
      Hashtable<String,Object> dictionaries=new Hashtable<String,Object>();
      Hashtable<String,Object> languages=new Hashtable<String,Object>();
      TreeSet<String> knownLanguages=new TreeSet<String>();
      TreeSet<String> servedLanguages=new TreeSet<String>();
      for(int side=0;side<2;side++) {
        TreeSet<String> pairs=side==0?served:known;
        for(String pair:pairs) {
          String[] part=pair.split(" ");
          (side==0?servedLanguages:knownLanguages).add(part[0]);
          (side==0?servedLanguages:knownLanguages).add(part[1]);
          if(!(side==0?known:served).contains(pair)) {
            Hashtable<String,String> record=new Hashtable<String,String>();
            record.put("SL",part[0]);
            record.put("TL",part[1]);
            record.put("DIC",part[2]);
            record.put("DICN",names.getProperty(part[2],part[2]));
            record.put("s",side==0?"1":"3");
            dictionaries.put(""+dictionaries.size(),record);
          }
        }
      }
      for(int side=0;side<2;side++) {
        for(String language:side==0?servedLanguages:knownLanguages) {
          if(!(side==0?knownLanguages:servedLanguages).contains(language)) {
            Hashtable<String,String> record=new Hashtable<String,String>();
            record.put(language,names.getProperty(language,language));
            record.put("s",side==0?"1":"3");
            languages.put(""+languages.size(),record);
          }
        }
      }
      Hashtable<String,Object> update=new Hashtable<String,Object>();
      update.put("languages",languages);
      update.put("dictionaries",dictionaries);
      return update;
    }
  }

  public static class Email {
    public boolean send(String from,String to,String subject,String text) throws Exception {
      if(to.trim().length()==0) {
        throw new XmlRpcException("no recipient");
      }
      outbox.getAbsoluteFile().getParentFile().mkdirs();
      FileWriter writer=new FileWriter(outbox,true);
      writer.write("From: "+from+"\nTo: "+to+"\nSubject: "+subject+"\n\n"+text+"\n\n");
      writer.close();
      return true;
    }
  }

  /** The trial licence server: it always refuses. */
  public static class Authentication {
    public boolean activate(String email) throws Exception {
      throw new XmlRpcException("trial licence refused for "+email);
    }
  }

  public static class Account {
    public boolean pause(String email) {
      return true;
    }

    public boolean resume(String email) {
      return true;
    }
  }
}
