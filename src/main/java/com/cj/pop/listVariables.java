/*
 * Declares three new scripting variables for the tag it serves: Name and Path as String and Size
 * as Long, each NESTED, so they are visible only inside the tag body.
 */
package com.cj.pop;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class listVariables extends TagExtraInfo {

    public VariableInfo[] getVariableInfo(TagData data) {
        VariableInfo nameInfo = new VariableInfo("Name", "java.lang.String", true, VariableInfo.NESTED);
        VariableInfo pathInfo = new VariableInfo("Path", "java.lang.String", true, VariableInfo.NESTED);
        VariableInfo sizeInfo = new VariableInfo("Size", "java.lang.Long", true, VariableInfo.NESTED);
        VariableInfo ret[] = {nameInfo, pathInfo, sizeInfo};
        return ret;
    }
}
