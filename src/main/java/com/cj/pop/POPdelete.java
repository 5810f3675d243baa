package com.cj.pop;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag used inside a POPreader body. It deletes letter num when the tag ends and has no body of its
 * own.
 */
public class POPdelete implements Tag {
  private PageContext pageContext;  // the page context
  private Tag         parent;       // the parent

  // --------------------------------------------------------------

  private int    num = -1;

  /**
   * Set the number of the letter to delete.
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

  // --------------------------------------------------------------

  /**
   * for a Tag this method should always return SKIP_BODY
   */
   public int doStartTag() throws JspException {
    return SKIP_BODY;
  }

  /**
   * Delete the configured letter from the enclosing POPreader.
   *
   * @return EVAL_PAGE to continue evaluating the page.
   */
  public int doEndTag() throws JspException {
    POPreader m = (POPreader) TagSupport.findAncestorWithClass(this, POPreader.class);
    if (null == m)
      throw new JspException("Could not find ancestor POPreader");
    try {
      // A num of zero or below, including the default -1 when no num was set, deletes nothing. Any
      // exception from the delete is swallowed so the page keeps rendering.
      if (num > 0)
        m.delete(num);
    } catch (Exception ig) {}
    // Resetting num means a reused instance that never had num set will not delete the previous
    // letter again.
    dropData();
    return EVAL_PAGE;
  }

  public void release() {
    dropData();
  }

  private void dropData() {
    num  = -1;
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
