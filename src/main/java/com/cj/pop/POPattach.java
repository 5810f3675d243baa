package com.cj.pop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

public class POPattach extends BodyTagSupport
{
 private static final String POPDIR = "cjppdr2002";
 private int num;
 private Letter let;
 private Vector parts;
 private String dir;
 int partIndex;

 public POPattach() {
  num=1;
  let=null;
  parts=null;
  partIndex=0;
 }

 public void setNum(int i) {
  num=i;
 }

 public void setNum(Integer i) {
  num=i.intValue();
 }

 public int getNum() {
  return num;
 }

 /**
  * Handles the first attachment, meaning a part of type 1 as set by Letter. It exposes Name, Size
  * in bytes and Path in page scope. It returns EVAL_BODY_BUFFERED to evaluate the body, or
  * SKIP_BODY to skip it when there is none.
  */
 public int doStartTag() throws JspException {
  String s = System.getProperty("file.separator");
  POPutil poputil = new POPutil();
  if(num <= 0)
   throw new JspException("Invalid number for letter: " + num);
  POPreader popreader = (POPreader)TagSupport.findAncestorWithClass(this, POPreader.class);
  if(popreader == null)
   throw new JspException("Could not find ancestor POPreader");
  dir=popreader.getDir();
  if(!dir.endsWith(s))
   dir += s;
  String s2 = dir + poputil.getName();
  // num must be from 1 to the mailbox size of the enclosing POPreader.
  if(num > popreader.getSize())
   throw new JspException("Invalid number for letter: " + num);
  if((let = popreader.getLetter(num)) == null)
   return SKIP_BODY;
  if((parts = let.getParts()) == null)
   return SKIP_BODY;
  for(partIndex = 0; partIndex < parts.size(); partIndex++)
  {
   MessagePart messagepart = (MessagePart)parts.elementAt(partIndex);
   if(messagepart.getType() != 1L)
    continue;
   pageContext.setAttribute("Name", messagepart.getFileName(), PageContext.PAGE_SCOPE);
   pageContext.setAttribute("Size", new Long(downloadFile(let, messagepart, s2)), PageContext.PAGE_SCOPE);
   pageContext.setAttribute("Path", s2, PageContext.PAGE_SCOPE);
   break;
  }

  if(partIndex >= parts.size())
  {
   return SKIP_BODY;
  } else
  {
   // partIndex is left one past the handled part, so doAfterBody continues from there.
   partIndex++;
   return EVAL_BODY_BUFFERED;
  }
 }

 public void doInitBody() throws JspException {
 }

 /**
  * Each call writes the next attachment and evaluates the body again. Once none are left, the
  * buffered output of all passes is written out once.
  */
 public int doAfterBody() throws JspException {
  POPutil poputil = new POPutil();
  String s = dir + poputil.getName();
  while(partIndex < parts.size()) 
  {
   MessagePart messagepart = (MessagePart)parts.elementAt(partIndex);
   if(messagepart.getType() == 1L)
   {
    pageContext.setAttribute("Name", messagepart.getFileName(), PageContext.PAGE_SCOPE);
    pageContext.setAttribute("Size", new Long(downloadFile(let, messagepart, s)), PageContext.PAGE_SCOPE);
    pageContext.setAttribute("Path", s, PageContext.PAGE_SCOPE);
    partIndex++;
    return EVAL_BODY_BUFFERED;
   }
   partIndex++;
  }
  try
  {
   bodyContent.writeOut(bodyContent.getEnclosingWriter());
   return SKIP_BODY;
  }
  catch(Exception exception) {
    throw new JspException(exception.getMessage());
  } 
 }

 public int doEndTag() {
  dropData();
  return EVAL_PAGE;
 }

 public void release() {
  dropData();
 }

 private void dropData() {
   let=null;
   parts=null;
   partIndex=-1;
   num=-1;

 }

 private long downloadFile(Letter letter, MessagePart messagepart,
                        String s) throws JspException {
  letter.openFile();
  letter.setFileOffset(messagepart.getFirst());
  FileOutputStream fileoutputstream = null;
  try
  {
   fileoutputstream = new FileOutputStream(s);
   String s1;
   // Each line is decoded on its own, so every line must hold whole 4-character groups. Blank
   // lines, such as the one before the next boundary, are skipped.
   while(letter.getFileOffset() <= messagepart.getLast()) 
   {
    if((s1 = letter.readLine()) == null)
     break;
    if(s1.length() == 0)
     continue;
    int ai[] = letter.readMime(s1);
    for(int i1 = 0; i1 < ai.length; i1++)
     fileoutputstream.write(ai[i1]);
   }
   letter.closeFile();
   fileoutputstream.flush();
   fileoutputstream.close();
  }
  catch(Exception exception)
  {
   letter.closeFile();
   try
   {
    fileoutputstream.close();
   }
   catch(Exception exception1) { }
   throw new JspException("Could not write attachment");
  }
  return (new File(s)).length();
 }
}
