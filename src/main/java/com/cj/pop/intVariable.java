/*
 * Tells the JSP translator to declare an Integer scripting variable, named by the tag's id
 * attribute and available after the tag ends; with no id, none is declared.
 */
package com.cj.pop;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class intVariable extends TagExtraInfo {

    public VariableInfo[] getVariableInfo(TagData data) {
        String name = data.getAttributeString("id");
        if (name == null) {
            return null;
        }
        VariableInfo info = new VariableInfo(name, "java.lang.Integer", true, VariableInfo.AT_END);
        VariableInfo ret[] = {info};
        return ret;
    }
}
