/*
 * Holds one logger's entry in a display tree: its name, alias and additivity flag, plus child
 * entries. The whole subtree can be serialised to nested logger XML elements.
 */
package com.fensalor.esb.base.logging;

import java.util.ArrayList;
import java.util.List;

public class LogTreeNode {
    protected String name;
    protected String alias;
    /**
     * Callers build the tree by adding to the list returned by getChildren, so this list is
     * shared, not copied.
     */
    protected List<LogTreeNode> children = new ArrayList<LogTreeNode>();
    protected boolean additivity;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public List<LogTreeNode> getChildren() {
        return children;
    }

    public boolean isAdditivity() {
        return additivity;
    }

    public void setAdditivity(boolean additivity) {
        this.additivity = additivity;
    }
    
    /**
     * Builds the XML recursively. A node without children is self-closed, and otherwise each
     * child's XML is nested in list order. For example, a leaf named a.b with alias B and
     * additivity false gives <logger name="a.b" alias="B" additivity="false"/>.
     */
    public String toXML() {
        StringBuilder builder = new StringBuilder("<logger name=\"");
        builder.append(name).append("\" alias=\"");
        builder.append(alias).append("\" additivity=\"");
        builder.append(additivity);
        if (children.isEmpty()) {
            builder.append("\"/>");
        } else {
            builder.append("\">");
            for (LogTreeNode logTreeNode : children) {
                builder.append(logTreeNode.toXML());
            }
            builder.append("</logger>");
        }
        return builder.toString();
    }
}
