package com.cj.pop;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag used inside a POPreader body. It fetches one field of letter num and stores it under id or
 * writes it to the page.
 */
public class POPletter implements Tag {
  private PageContext pageContext;  // the page context
  private Tag         parent;       // the parent

  // --------------------------------------------------------------

  private String id    = null;
  private String field = null;
  private int    num = -1;

  /**
   * Set the number of the letter to read.
   */
  public void setNum(int v) {
    num = v;
  }

  public void setNum(Integer v) {
    num = v.intValue();
  }

  public int getNum() {
    return num;
  }

  public void setField(String v) {
    // The field is kept upper-case so "subject" matches SUBJECT. A null argument throws here.
    field = v.toUpperCase();
  }

  public String getField() {
    return field;
  }

  /**
   * Set the name of the attribute to set.  This name will
   * be used as the ID used to store this value for later
   * retrieval.
   */
  public void setId(String v) {
    id = v;
  }

  /**
   * get the name of the attribute to set.
   */
  public String getId() {
    return id;
  }

  // --------------------------------------------------------------

  /**
   * for a Tag this method should always return SKIP_BODY
   */
   public int doStartTag() throws JspException {
    return SKIP_BODY;
  }

  private static final String DATE    = "DATE";
  private static final String FROM    = "FROM";
  private static final String SUBJECT = "SUBJECT";
  private static final String BODY    = "BODY";

  /**
   * Read the requested field of the letter and store it under
   * the configured id, or write it to the page.
   *
   * @return EVAL_PAGE to continue evaluating the page.
   */
   public int doEndTag() throws JspException {
     Object             value = null;
     int                mnum  = num;

     // Letters are numbered from 1 up to the reader's size. Anything outside that range is
     // rejected before getLetter is called.
     if (num <= 0)
       throw new JspException("Invalid number for letter: " + num);
     POPreader m = (POPreader) TagSupport.findAncestorWithClass(this, POPreader.class);
     if (null == m)
       throw new JspException("Could not find ancestor POPreader");
     if (mnum > m.getSize())
       throw new JspException("Invalid number for letter: " + num);
     Letter l = m.getLetter(mnum);

     // A missing letter yields an empty string whatever field was asked for. Otherwise field must
     // be set and be one of the four names.
     if (l == null)
       value = "";
     else if (field.equals(DATE))
       value = l.getDate();
     else if (field.equals(FROM))
       value = l.getFrom();
     else if (field.equals(SUBJECT))
       value = l.getSubject();
     else if (field.equals(BODY))
       value = l.getBody();
     else
       throw new JspException("Invalid field: " + field);

    // A null field value becomes "" so the stored attribute is never null and toString below
    // cannot fail.
    if (value == null)
      value = "";

    // With an id, the raw value goes into page scope unescaped. Without one, it is HTML-escaped
    // before being written.
    if (id != null)
      pageContext.setAttribute(id,value,pageContext.PAGE_SCOPE);
    else try {
      pageContext.getOut().write(escapeHtml(value.toString()));
    } catch(IOException e) {
      throw new JspException("IO Error: " + e.getMessage());
    }

    // Clears id, field and num so a reused instance starts from the unset state.
    dropData();
    return EVAL_PAGE;
  }

  public void release() {
    dropData();
  }

  private void dropData() {
    id  = null;
    field = null;
    num = -1;
  }

  /**
   * Escapes the five HTML-significant characters, e.g. a<b & "c" becomes a&lt;b &amp;
   * &quot;c&quot;.
   */
  private static String escapeHtml(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&':  sb.append("&amp;");  break;
        case '<':  sb.append("&lt;");   break;
        case '>':  sb.append("&gt;");   break;
        case '"':  sb.append("&quot;"); break;
        case '\'': sb.append("&#39;");  break;
        default:   sb.append(c);
      }
    }
    return sb.toString();
  }

  // --------------------------------------------------------------

  /** <p>The <code>pageContext</code> for this <code>Tag</code></p>
   *  @param pageContext The pageContext for this <code>Tag</code>
   */
  public void setPageContext(PageContext pageContext) {
     this.pageContext = pageContext;
  }
  
  /**
   * <p> Set the parent Tag of this <code>Tag</code>.</p>
   *  @param tag The parent Tag of this <code>Tag</code>
   */
  public void setParent(Tag tag) {
    parent = tag;
  }

  /**
   * <p> Get the parent Tag of this <code>Tag</code>.</p>
   *  @return The parent Tag of this <code>Tag</code>
   */
  public Tag     getParent() {
    return parent;
  }
}
