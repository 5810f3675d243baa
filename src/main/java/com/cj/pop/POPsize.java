package com.cj.pop;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag used inside a POPreader body. It reports how many letters the mailbox holds.
 */
public class POPsize implements Tag {
  private PageContext pageContext;  // the page context
  private Tag         parent;       // the parent

  // --------------------------------------------------------------

  private String id    = null;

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

  /**
   * Store the number of letters under the configured id,
   * or write it to the page.
   *
   * @return EVAL_PAGE to continue evaluating the page.
   */
  public int doEndTag() throws JspException {
    Object             value  = null;
    String             sid    = getId();
    POPreader m = (POPreader) TagSupport.findAncestorWithClass(this, POPreader.class);
    if (null == m)
      throw new JspException("Could not find ancestor POPreader");
    // The count comes from the enclosing reader, so it is only valid while that reader's mailbox
    // is open.
    value = new Integer(m.getSize());

    // With an id, an Integer is stored in page scope, which matches the type intVariable declares.
    // Otherwise the number is written as text.
    if (sid != null)
      pageContext.setAttribute(sid,value,pageContext.PAGE_SCOPE);
    else try {
      pageContext.getOut().write(value.toString());
    } catch(IOException e) {
      throw new JspException("IO Error: " + e.getMessage());
    }

    // id is kept after the tag ends and cleared only in release.
    return EVAL_PAGE;
  }

  public void release() {
    id  = null;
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
