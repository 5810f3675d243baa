/*
 * When removed from an HTTP session, this listener deletes the directory path it was built with,
 * along with everything beneath it. Binding does nothing.
 */
package com.cj.pop;

import java.io.File;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Cleanup <code>popreader</code> custom tag.
 * This class just saves Directory name for cleanup.
 */
public class Holder implements HttpSessionBindingListener
{
 private String tempDirectory = null;

 public Holder(String s)
 {
  tempDirectory = s;
 }

 public void valueBound(HttpSessionBindingEvent httpsessionbindingevent)
 {
 }

 /**
  * Runs when the holder leaves the session. Nothing is deleted unless the path exists and is a
  * directory.
  */
 public void valueUnbound(HttpSessionBindingEvent httpsessionbindingevent)
 {
  File file = new File(tempDirectory);
  if(file != null && file.exists() && file.isDirectory())
  {
   deleteDirectory(tempDirectory, file);
  }
 }

 private void deleteFile(File file)
 {
  try
  {
   // The boolean result is ignored, so a failed delete silently leaves the entry in place.
   file.delete();
  }
  catch(Exception localexception)
  {
  }
 }

 /**
  * Deletes children first so the directory is empty when it is deleted itself. Subdirectories are
  * handled by recursion.
  */
 private void deleteDirectory(String s, File file)
 {
  String as[] = file.list();
  String s1 = System.getProperty("file.separator");
  if(as != null)
  {
   for(int i = 0; i < as.length; i++)
   {
    String s2 = s;
    // Adds the separator only when it is missing. For example, "/tmp/x" plus "a" gives "/tmp/x/a".
    if(!s.endsWith(s1))
     s2 += s1;
    s2 += as[i];
    File file1 = new File(s2);
    if(file1 != null && file1.exists())
    {
     if(file1.isFile())
     {
      deleteFile(file1);
     } else
     {
      deleteDirectory(s2, file1);
     }
    }
   }
  }
  deleteFile(file);
 }
}
