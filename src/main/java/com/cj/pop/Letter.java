package com.cj.pop;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 *
 * Holds letter information
 */
public class Letter
{
 private String from;
 private String to;
 private String date;
 private String subject;
 private String body;
 private String file;
 private String boundary;
 private int id;
 private Vector parts;
 private RandomAccessFile raf;
 private long offset;
 private int size;

 private String NEWLINE = System.getProperty("line.separator");

 /**
  * Constructor.
  */
 public Letter()
 {
  size=0;
 }

 /**
  * Returns From mail header.
  * @return The string contains From
  */
 public String getFrom()
 {
  return from;
 }

 /**
  * Sets From mail header
  * @param s The string contains From
  */
 public void setFrom(String s)
 {
  // If '@' is missing, first or last, the value is stored unchanged. Example: "x <a@b>" becomes s1
  // "x <a" and s2 "@b>". They are trimmed to "<a" and "@b", then joined as "<a@b", then stripped
  // to "a@b".
  int i = s.indexOf("@");
  if(i <=0 || i >= s.length() - 1)
  {
   from=s;
   return;
  }
  String s1 = s.substring(0, i);
  String s2 = s.substring(i);
  for(i=s1.length()-1;i>=0;--i)
   if(!goodChar(s1.charAt(i)))
    break;
  // substring(i) keeps the stopping character, and a leading '<' is stripped below. If the stop is
  // at index 0, or there is no stop, the whole local part is kept.
  if(i > 0)
   s1 = s1.substring(i);
  for(i=0;i<s2.length();++i)
   if(!goodChar(s2.charAt(i)))
    break;
  if(i< s2.length())
   s2 = s2.substring(0, i);
  from = s1 + s2;
  if(from.startsWith("<"))
   from = from.substring(1);
  if(from.endsWith(">"))
   from = from.substring(0,from.length()-1);
 }

 /**
  * utility method
  */
 private boolean goodChar(char c)
 {
  if(c == ' ' || c == '\t' || c == '>' || c == '<' || c == ',' || c == '\"' || c == '\'')
   return false;
  else
   return true;
 }

 /**
  * Returns "To" mail header
  * @return The string contains To mail header
  */
 public String getTo()
 {
  return to;
 }

 /**
  * Sets "To" mail header
  * @param s The string contains To mail header
  */
 public void setTo(String s)
 {
  to = s;
 }

 /**
  * Returns Date mail header
  * @return The string contains Date mail header
  */
 public String getDate()
 {
  return date;
 }

 /**
  * Sets Date mail header
  * @param s The string contains Date mail header
  */
 public void setDate(String s)
 {
  date = s;
 }

 /**
  * Returns Subject mail header
  * @return The string contains Subject mail header
  */
 public String getSubject()
 {
  return subject;
 }

 /**
  * Sets Subjec mail header
  * @param s The string contains Subject mail header
  */
 public void setSubject(String s)
 {
  subject = s;
 }

 /**
  * Returns size of letter in Kb
  * @return Size in Kb
  */
 public int getSize()
 {
  return size;
 }

 /**
  * Sets size of letter in Kb
  * @param i Size of letter in Kb
  */
 public void setSize(int i)
 {
  size = i;
 }

 /**
  * Returns name of the file contains letter
  * @return The file name
  */
 public String getFile()
 {
  return file;
 }

 /**
  * Please DON'T use this method!!! 
  */
 public String getBody()
 {
  StringBuffer stringbuffer = new StringBuffer("");
  BufferedReader bufferedreader = null;
  try
  {
   bufferedreader = new BufferedReader(new InputStreamReader(new FileInputStream(
    getFile())));
   String s;
   while((s = bufferedreader.readLine()) != null)
   {
    stringbuffer.append(s);
    stringbuffer.append("\n");
   }
   bufferedreader.close();
  }
  catch(Exception exception)
  {
   try
   {
    bufferedreader.close();
   }
   catch(Exception exception1) { }
  }
  return stringbuffer.toString();
 }

 /**
  * Sets name of the file contains letter
  */
 public void setFile(String s)
 {
  file = s;
 }

 /**
  * ID of letter
  */
 public int getId()
 {
  return id;
 }

 /**
  * Sets ID of letter
  */
 public void setId(int i)
 {
  id = i;
 }

 /**
  * Returns parts of letter as vector
  */
 public Vector getParts()
 {
  return parts;
 }

 /**
  * Sets parts of letter
  */
 public void setParts(Vector vector)
 {
  parts = vector;
 }

 /**
  * returns MIME's boundary
  */
 public String getBoundary()
 {
  return boundary;
 }

 /**
  * Sets MIME's boundary
  */
 public void setBoundary(String s)
 {
  boundary = s;
 }

 /**
  * opens the file and stores handle
  */
 public void openFile()
 {
  try
  {
   raf = new RandomAccessFile(getFile(), "r");
   offset = -1L;
  }
  catch(Exception exception)
  {
  }
 }

/**
 *closes the file
 */
 public void closeFile()
 {
  try
  {
   raf.close();
  }
  catch(Exception exception)
  {
  }
 }

 /**
  * Parses the file
  */
 public void parseFile()
 {
  boolean flag = true;
  try
  {
   raf = new RandomAccessFile(getFile(), "r");
   offset = -1L;
   // Size is in Kb and is rounded up by adding one. For example, 1500 bytes gives 2 and an empty
   // file gives 1.
   setSize((int) (raf.length() / 1024L) + 1);
   String s = scanHeader();
   if(s != null)
   {
    s = readLine();
    MessagePart messagepart = new MessagePart();
    long l = getOffset();
    messagepart.setFirst(l);
    messagepart.setType(0);
    Vector vector = new Vector();
    // Loop over body lines. When flag is false, the current line s is examined again instead of a
    // new one being read.
    for(; s != null; flag = true)
    {
     // A line of "--" plus the boundary starts a part. Each MessagePart keeps the start offsets of
     // its first and last lines, as recorded by readLine.
     if(getBoundary() != null && s.length() > 2 && s.charAt(0) == '-' && s.charAt(1) == '-' &&
                        s.substring(2).equals(getBoundary()))
     {
      if(messagepart.getFirst() != getOffset())
      {
       messagepart.setLast(getOffset());
       vector.addElement(messagepart);
       messagepart = new MessagePart();
      }
      String s1 = scanPartHeader(messagepart);
      // End of file inside part headers leaves parts unset.
      if(s1 == null)
       return;
      l = getOffset();
      s1 = readLine();
      long l1 = getOffset();
      messagepart.setFirst(l1);
      for(; s1 != null && !s1.startsWith("--" + getBoundary()); s1 = readLine())
      {
       l1 = getOffset();
       l = getOffset();
      }

      if(s1 == null)
       return;
      messagepart.setLast(l1);
      vector.addElement(messagepart);
      s = readLine();
      // A letter that ends right after its closing boundary keeps the parts found.
      if(s == null)
      {
       setParts(vector);
       return;
      }
      messagepart = new MessagePart();
      messagepart.setFirst(getOffset());
      messagepart.setType(0);
      // A header directly after a part is rewritten as a boundary line, and the offset is moved
      // back to its start. On the next pass the part header scan reads it again.
      if(s.startsWith("Content-Type:"))
      {
       s = "--" + getBoundary();
       setOffset(getOffset());
      }
      // the line after a part is examined again without reading a new one
      flag = false;
     }
     if(!flag)
     {
      flag = true;
      continue;
     }
     l = getOffset();
     s = readLine();
    }

    messagepart.setLast(l);
    vector.addElement(messagepart);
    setParts(vector);
   }
  }
  // A parse failure leaves parts as set before it, possibly null; getPart and callers must
  // handle that.
  catch(Exception exception) { }
  // Closes the file after a full parse, the early returns above and a failed parse.
  finally
  {
   closeFile();
  }
 }

 /**
  * returns part specified 
  */
 public String getPart(int i)
 {
  // The range is read line by line from first until the read offset reaches last.
  MessagePart messagepart = (MessagePart) getParts().elementAt(i);
  StringBuffer stringbuffer = new StringBuffer("");
  if(messagepart != null)
  {
   try
   {
    raf = new RandomAccessFile(getFile(), "r");
    offset = -1L;
    setOffset(messagepart.getFirst());
    do
    {
     if(getOffset() >= messagepart.getLast())
      break;
     String s = readLine();
     stringbuffer.append(s + NEWLINE);
    } while(true);
    raf.close();
   }
   catch(Exception exception) { }
  }
  return stringbuffer.toString();
 }

 /**
  * utility method. Decodes specified attachment 
  */
 public int[] readMime(String s)
  throws IOException
 {
  // Base64 decoding of one line. Null or empty input gives null. The output length is 3 bytes per
  // 4 characters, less one for each trailing '='. "QUJD" gives 3, "QUI=" gives 2 and "QQ=="
  // gives 1.
  if(s == null)
   return null;
  int i;
  if((i = s.length()) == 0)
   return null;
  int j = 0;
  int k = 0;
  byte abyte0[] = s.getBytes();
  int ai[] = {
   0, 0, 0, 0
  };
  int ai1[];
  if(abyte0[i - 2] == '=')
   ai1 = new int[3 * (i / 4) - 2];
  else
  if(abyte0[i - 1] == '=')
   ai1 = new int[3 * (i / 4) - 1];
  else
   ai1 = new int[3 * (i / 4)];
  do
  {
   if(j > i - 4)
    break;
   if(k >= ai1.length)
    break;
   ai[0] = decode(abyte0[j++]);
   ai[1] = decode(abyte0[j++]);
   ai[2] = decode(abyte0[j++]);
   ai[3] = decode(abyte0[j++]);
   // Four 6-bit values are regrouped into up to three bytes. '=' in the third or fourth position
   // ends the group early.
   ai1[k++] = (ai[0] << 2 | ai[1] >> 4);
   if(abyte0[j - 2] == '=')
    break;
   ai1[k++] = (ai[1] & 0xf) << 4 | ai[2] >> 2 & 0xf;
   if(abyte0[j - 1] == '=')
    break;
   ai1[k++] = (ai[2] & 3) << 6 | ai[3];
  } while(true);
  return ai1;
 }

 /**
  * utility method
  */
 private byte decode(byte byte0)
 {
  // Maps the base64 alphabet to 0..63. A-Z, a-z, 0-9, '+' and '/' are mapped; any other
  // byte, such as '=', is returned unchanged.
  if(byte0 >= 'A' && byte0 <= 'Z')
   return (byte)(byte0 - 'A');
  if(byte0 >= 'a' && byte0 <= 'z')
   return (byte)(26 + byte0 - 'a');
  if(byte0 >= '0' && byte0 <= '9')
   return (byte)(52 + byte0 - '0');
  if(byte0 == '+')
   return 62;
  return byte0 != '/' ? byte0 : 63;
 }

 /**
  * utility method
  */
 public String readLine()
 {
  try
  {
   // offset is the start of the line being read, while the file pointer ends up after it.
   // getOffset and getFileOffset differ for this reason.
   offset = raf.getFilePointer();
   String s = raf.readLine();
   int i;
   // At end of file raf.readLine returns null, so s.length() throws and null is returned. Callers
   // treat null as end of file.
   if((i = s.length()) == 0)
    return s;
   char c = s.charAt(i - 1);
   if(c == '\r' || c == '\n')
    return s.substring(0, i - 1);
   else
    return s;
  }
  catch(Exception exception)
  {
   return null;
  }
 }

 /**
  * utility method
  */
 public long getFileOffset()
 {
  try
  {
   return raf.getFilePointer();
  }
  catch(Exception exception)
  {
   return 0L;
  }
 }

 /**
  * utility method
  */
 public void setFileOffset(long l)
 {
  try
  {
   raf.seek(l);
  }
  catch(Exception exception)
  {
  }
 }

 /**
  * utility method
  */
 public long getOffset()
 {
  return offset;
 }

 /**
  * utility method
  */
 public void setOffset(long l)
 {
  // Moves both the recorded offset and the file pointer, so the next readLine starts at l.
  try
  {
   offset = l;
   raf.seek(l);
  }
  catch(Exception exception)
  {
  }
 }

 /**
  * utility method
  */
 private void setContentType(MessagePart messagepart, String s)
 {
  // text/plain gives type 0. Anything else is type 1 and takes its file name from name=,
  // overwriting any earlier name.
  String s1 = s.toUpperCase();
  if(s1.indexOf("TEXT/PLAIN") >= 0)
   messagepart.setType(0);
  else
  {
   messagepart.setType(1);
   int i;
   if((i = s1.indexOf("NAME=")) >= 0)
   {
    String s2 = s.substring(i + 5);
    if(s2.endsWith(";"))
     s2 = s2.substring(0, s2.length() - 1);
    if(s2.startsWith("\""))
     s2 = s2.substring(1);
    if(s2.endsWith("\""))
     s2 = s2.substring(0, s2.length() - 1);
    if(s2.length() > 0)
     messagepart.setFileName(s2);
   }
  }
 }

 /**
  * utility method
  */
 private void setContentDescription(MessagePart messagepart, String s)
 {
  // Only fills the file name if none is set yet.
  if(messagepart.getFileName() != null)
   return;
  String s1 = s;
  if(s1.endsWith(";"))
   s1 = s1.substring(0, s1.length() - 1);
  if(s1.startsWith("\""))
   s1 = s1.substring(1);
  if(s1.endsWith("\""))
   s1 = s1.substring(0, s1.length() - 1);
  if(s1.length() > 0)
   messagepart.setFileName(s1);
 }

 /**
  * utility method
  */
 private void setContentDisposition(MessagePart messagepart, String s)
 {
  String s1 = s.toUpperCase();
  if(messagepart.getFileName() != null)
   return;
  int i;
  if((i = s1.indexOf("FILENAME=")) >= 0)
  {
   String s2 = s.substring(i + 9);
   if(s2.endsWith(";"))
    s2 = s2.substring(0, s2.length() - 1);
   if(s2.startsWith("\""))
    s2 = s2.substring(1);
   if(s2.endsWith("\""))
    s2 = s2.substring(0, s2.length() - 1);
   if(s2.length() > 0)
    messagepart.setFileName(s2);
  }
 }

 /**
  * utility method
  */
 private String scanHeader()
 {
  // Reads the top header up to the blank line. It returns "" there, or null at end of file. Lines
  // starting with a space or tab are appended to the header before them. After such a header the
  // next line is already in s, so it is not read again.
  String s = null;
  do
  {
   if(s == null)
    s = readLine();
   if(s == null || s.length() == 0)
    return s;
   if(s.startsWith("Date:"))
   {
    setDate(s.substring(5).trim());
    s = null;
   } else
   if(s.startsWith("To:"))
   {
    String s1 = s.substring(3).trim();
    while((s = readLine()) != null && s.length() != 0 && (s
                        .charAt(0) == ' ' || s.charAt(0) == '\t'))
    {
     s1 += s;
    }
    setTo(s1);
   } else
   if(s.startsWith("From:"))
   {
    String s2 = s.substring(5).trim();
    while((s = readLine()) != null && s.length() != 0 && (s
                        .charAt(0) == ' ' || s.charAt(0) == '\t'))
    {
     s2 += s;
    }
    setFrom(s2);
   } else
   if(s.startsWith("Subject:"))
   {
    String s3 = s.substring(8).trim();
    while((s = readLine()) != null && s.length() != 0 && (s
                        .charAt(0) == ' ' || s.charAt(0) == '\t'))
    {
     s3 += s;
    }
    setSubject(s3);
   } else
   if(s.startsWith("Content-Type:"))
   {
    String s4 = s.substring(13).trim();
    while((s = readLine()) != null && s.length() != 0 && (s
                        .charAt(0) == ' ' || s.charAt(0) == '\t'))
    {
     s4 += s;
    }
    setBoundary(findBound(s4));
   } else
   {
    s = null;
   }
  } while(true);
 }

 /**
  * utility method
  */
 private String scanPartHeader(MessagePart messagepart)
 {
  // Reads one line ahead to spot a folded line, and joins at most one continuation per header.
  // Returns "" at the blank line that ends part headers.
  String s = null;
  boolean flag1 = true;
  String s2 = s;
  do
  {
   if(flag1)
   {
    s = readLine();
    if(s == null)
     break;
   }
   if(s.length() == 0)
    break;
   s2 = readLine();
   if(s2 == null)
    break;
   if(s2.startsWith(" ") || s2.startsWith("\t"))
   {
    flag1 = true;
    s += s2;
   } else
   {
    flag1 = false;
   }
   if(s.startsWith("Content-Type:"))
    setContentType(messagepart, s.substring(13).trim());
   else
   if(s.startsWith("Content-Description:"))
    setContentDescription(messagepart, s.substring(20).trim());
   else
   if(s.startsWith("Content-Disposition:"))
    setContentDisposition(messagepart, s.substring(20)
                        .trim());
   if(!flag1)
    s = s2;
  } while(true);
  return s;
 }

 /**
  * utility method
  */
 private String findBound(String s)
 {
  // The search ignores case but keeps the original case of the value. For example,
  // multipart/mixed; boundary="xyz" gives xyz. With no boundary= the result is "".
  String s1 = s.toUpperCase();
  int i;
  if((i = s1.indexOf("BOUNDARY=")) < 0)
   return "";
  String s2 = s.substring(i + 9);
  if(s2.startsWith("\""))
   s2 = s2.substring(1);
  if(s2.endsWith("\""))
   s2 = s2.substring(0, s2.length() - 1);
  return s2;
 }
}
