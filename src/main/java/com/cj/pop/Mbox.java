package com.cj.pop;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Random;

/**
 * Access to mailbox
 */
public class Mbox
{
 private static Object forLock = new Object();
 private static int HOW_LONG = 6;
 private static String OK = "+OK";
 private String host;
 private String user;
 private String pass;
 private int port;
 private String dir;
 private String separator = "/";
 private Socket server;
 private BufferedReader in;
 private BufferedWriter out;
 private Random rnd;

 /**
  * Constructor. By default connects to localhost, port 110, user "guest", password "guest",
  * downloading letters to current directory
  */
 public Mbox()
 {
  host = "localhost";
  user = "guest";
  pass = "guest";
  port = 110;
  dir = ".";
  separator = System.getProperty("file.separator");
  rnd = new Random();
  server = null;
 }

 /**
  * utility method
  */
 private String getId()
 {
  // The result is the millisecond clock followed by HOW_LONG digits, each from 1 to 6. The lock
  // is shared by all instances.
  String s = "";
  synchronized(forLock)
  {
   s = String.valueOf(System.currentTimeMillis());
   for(int i = 1; i <= HOW_LONG; i++)
   {
    s += (int)(1.0D + HOW_LONG * rnd.nextDouble());
   }
  }
  return s;
 }

 /**
  * Sets host
  * @param s host's name or IP address
  */
 public void setHost(String s)
 {
  host = s;
 }

 /**
  * Returns host
  * @return  host's name or IP address
  */
 public String getHost()
 {
  return host;
 }

 /**
  * Returns name of user to login
  * @return  Name of the user
  */
 public String getUser()
 {
  return user;
 }

 /**
  * Sets user name
  * @param s User's name
  */
 public void setUser(String s)
 {
  user = s;
 }

 /**
  * Returns password to login
  * @return  Password
  */
 public String getPass()
 {
  return pass;
 }

 /**
  * Sets password
  * @param s Password
  */
 public void setPass(String s)
 {
  pass = s;
 }

 /**
  * Returns directory where letters is downladed
  * @return Temporal directory to store letters
  */
 public String getDir()
 {
  return dir;
 }

 /**
  * Sets directory to store letters
  * @param s Destination directory
  */
 public void setDir(String s)
 {
  dir = s;
 }

 /**
  * Returns port number. By default it is 110
  * @return Number of port
  */
 public int getPort()
 {
  return port;
 }

 /**
  * Sets port number
  * @param i Number of port
  */
 public void setPort(int i)
 {
  // Zero or negative values are ignored and the previous port is kept.
  if(i > 0)
   port = i;
 }

 /**
  * Opens connection to server
  * @return true if connection is successfully opened
  */
 public boolean open()
 {
  if(server != null)
   close();
  try
  {
   server = new Socket(host, port);
   in = new BufferedReader(new InputStreamReader(server.getInputStream()));
   out = new BufferedWriter(new OutputStreamWriter(server.getOutputStream()));
   // Reads the server greeting before USER. Only the reply to PASS decides success.
   String s = in.readLine();
   s = sendCommand("USER " + user);
   s = sendCommand("PASS " + pass);
   if(s.startsWith(OK))
    return true;
  }
  catch(Exception exception)
  {
   return false;
  }
  return false;
 }

 /**
  * Returns letter requested
  * @param i Number of letter
  * @return The Letter coming with specified number
  */
 public Letter getLetter(int i)
 {
  String s = sendCommand("RETR " + i);
  if(!s.startsWith(OK))
   return null;
  PrintWriter printwriter = null;
  try
  {
   String s2 = dir + separator + getId();
   // Opened in append mode. The dot-terminated reply is copied line by line up to the lone ".",
   // which is not written.
   printwriter = new PrintWriter(new FileWriter(s2, true));
   do
   {
    s = in.readLine();
    if(s.length() == 1 && s.charAt(0) == '.')
    {
     printwriter.close();
     break;
    }
    // A line the server began with a dot has that dot doubled; the added dot is removed.
    if(s.startsWith("."))
     s = s.substring(1);
    printwriter.println(s);
   } while(true);
   return parseFile(s2, i);
  }
  catch(Exception exception)
  {
   if(printwriter != null)
    printwriter.close();
  }
  return null;
 }

 /**
  * utility method
  */
 private Letter parseFile(String s, int i)
 {
  Letter letter = new Letter();
  letter.setFile(s);
  letter.setId(i);
  letter.parseFile();
  return letter;
 }

 /**
  * Returns number of letters in mailbox
  * @return Number of letters
  */
 public int size()
 {
  try
  {
   String s = sendCommand("STAT");
   if(!s.startsWith(OK))
    return -1;
   // Example: "+OK 2 320" becomes "2 320", then "2", and 2 is returned. Any failure returns -1.
   s = s.substring(3).trim();
   int i;
   if((i = s.indexOf(" ")) >= 0)
    s = s.substring(0, i);
   return Integer.parseInt(s);
  }
  catch(Exception exception) { }
  return -1;
 }

 /**
  * Deletes Letter from mailbox
  * @param letter Letter to delete
  */
 public void delete(Letter letter)
 {
  // The local copy is removed whatever the server replies.
  sendCommand("DELE " + letter.getId());
  try
  {
   File file = new File(letter.getFile());
   file.delete();
  }
  catch(Exception exception) { }
 }

 /**
  * Deletes letter by number
  * @param i number of letter to delete
  */
 public void delete(int i)
 {
  sendCommand("DELE " + i);
 }

 /**
  * utility method
  */
 private String sendCommand(String s)
 {
  try
  {
   out.write(s);
   out.write("\r\n");
   out.flush();
   String s1 = in.readLine();
   // Upper-cased so that the OK check ignores case. On any I/O failure "-ERR" is returned, so
   // callers' OK checks fail.
   return s1.toUpperCase();
  }
  catch(Exception exception)
  {
  }
  return "-ERR";
 }

 /**
  * Closes the connection to server
  */
 public void close()
 {
  try
  {
   if(server != null)
   {
    // QUIT is sent before the socket closes, because sendCommand needs the open streams.
    sendCommand("QUIT");
    server.close();
   }
   if(in != null)
    in.close();
   if(out != null)
    out.close();
  }
  catch(Exception exception)
  {
  }
  server = null;
 }
}
