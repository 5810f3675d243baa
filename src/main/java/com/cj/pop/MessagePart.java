/*
 * A plain holder with getters and setters for one part's kind, attachment file name and first and
 * last line offsets; it does no checking, so any long value is accepted for each.
 */
package com.cj.pop;

/**
 * One MIME part of a letter file: its type (0 text, 1 attachment), the attachment's file name and
 * the offsets of its first and last lines in the file, as Letter records them.
 */
public class MessagePart
{
 private long type;
 private String fileName;
 private long first;
 private long last;

 public long getType()
 {
  return type;
 }

 public void setType(long l)
 {
  type = l;
 }

 public String getFileName()
 {
  return fileName;
 }

 public void setFileName(String s)
 {
  fileName = s;
 }

 public long getFirst()
 {
  return first;
 }

 public void setFirst(long l)
 {
  first = l;
 }

 public long getLast()
 {
  return last;
 }

 public void setLast(long l)
 {
  last = l;
 }
}
