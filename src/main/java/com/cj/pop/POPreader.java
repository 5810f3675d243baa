/*
 * Opens a POP mailbox while a tag body runs, so nested tags can count, read and delete letters
 * through getSize, getLetter and delete. doInitBody creates a fresh directory under the
 * container's temp directory and records it in the session. It then configures an Mbox from the
 * host, user, password and port attributes and opens it. doAfterBody closes the mailbox and copies
 * the buffered body to the enclosing writer, and doFinally closes it when the body threw instead.
 * doEndTag and release reset the attributes so the handler can be reused.
 */
package com.cj.pop;

import java.io.File;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

/**
 * Body tag that opens a mailbox while its body runs. getSize, getLetter and delete need m, which
 * is set only between doInitBody and doAfterBody, or doFinally when the body throws.
 */
public class POPreader extends BodyTagSupport implements TryCatchFinally {
  PageContext pageContext;

  private static String     NEWLINE;
  private static String     separator;
  private static final String VER = "1.4";
  /**
   * Session attribute key for the Holder of the current mailbox directory.
   */
  private static final String POPDIR  = "cjppdr2002";

  /**
   * Standard POP3 port, used when no port attribute is given and restored by dropData.
   */
  private static final int  DEFPORT = 110;
  private String            host    = null;
  private String            dir     = null;
  private String            user    = null;
  private String            password = null;
  private int               port     = DEFPORT;
  private Mbox              m;
  /**
   * True only when the last open succeeded; both close calls check it first.
   */
  private boolean           status;

  public POPreader() {
    NEWLINE = System.getProperty("line.separator");
    separator=  System.getProperty("file.separator");
  }

  public void setHost(String v) {
    host = v;
  }

  public void setDir(String v) {
    dir = v;
    if (!dir.endsWith(separator))
      dir += separator;
  }

  public String getDir() {
    return dir;
  }

  public void setUser(String v) {
    user = v;
  }

  public void setPassword(String v) {
    password = v;
  }

  public void setPort(int v) {
    port = v;
  }

  public int getSize() {
    return m.size();
  }

  public Letter getLetter(int num) {
    return m.getLetter(num);
  }

  public void delete(int num) {
    m.delete(num);
  }

  public void doInitBody() throws JspException {
    HttpSession session = pageContext.getSession();
    Holder holder;
    POPutil     pu = new POPutil();

    if (session == null)
      throw new JspException("Could not get session for POPreader");
    // Any dir attribute is replaced here by the container's temp directory plus a name made of the
    // current time in milliseconds and nine random digits.
    dir = ((File)pageContext.getServletContext().getAttribute("javax.servlet.context.tempdir")).getAbsolutePath();
    if(!dir.endsWith("/") && !dir.endsWith("\\"))
      dir += separator;
    dir += pu.getName();

    if (!pu.createDirectory(dir))
      throw new JspException("Could not create directory " + dir);

    // A Holder left by an earlier run gets valueUnbound before it is replaced by one for this
    // directory.
    holder = (Holder) session.getAttribute(POPDIR);
    if (holder != null)
      holder.valueUnbound(null);

    session.setAttribute(POPDIR,new Holder(dir));
    status = false;
    m = new Mbox();
    m.setHost(host);
    m.setUser(user);
    m.setPass(password);
    m.setPort(port);
    m.setDir(dir);
    status = m.open();
  }

  public int doAfterBody() {
    if (status)
      m.close();
    // Cleared so doFinally does not close the mailbox a second time.
    m = null;
    BodyContent bodyContent = getBodyContent();
    JspWriter out = bodyContent.getEnclosingWriter();
    try {
       out.print(bodyContent.getString());
    } catch (Exception e) {
    }
    return SKIP_BODY;
  }

  public void doCatch(Throwable t) throws Throwable {
    throw t;
  }

  /**
   * Closes the mailbox when a tag in the body threw and doAfterBody did not run.
   */
  public void doFinally() {
    if (status && m != null)
      m.close();
    m = null;
  }

  public int doEndTag() {
    dropData();
    return EVAL_PAGE;
  }

  public void setPageContext(PageContext pageContext) {
    this.pageContext = pageContext;
  }

  public void release() {
    dropData();
  }

  private void dropData() {
    host = null;
    port = DEFPORT;
    dir  = null;
    user = null;
    password = null;
  }
}
