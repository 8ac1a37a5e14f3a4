package com.fensalor.esb.base.resource.ws.model;

import java.io.Serializable;

/**
 * Has no JAXB annotations. Inside WSMessageDescription it is mapped by default from its
 * getter/setter pairs, so each XML element name follows the property name. Renaming a getter or
 * setter renames the element.
 */
public class WSPartDescription implements Serializable {
    private static final long serialVersionUID = -5807979262092991702L;
    private String partName;

    private String xsdName;

    private String typeURL;

    private String typeName;

    // 参数类型
    private String attachmentType;

    // attachement relative path
    private String attachementPath;

    /**
     * @return the attachmentType
     */
    public String getAttachmentType() {
        return attachmentType;
    }

    /**
     * @param attachmentType
     *            the attachmentType to set
     */
    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    /**
     * @return the attachementPath
     */
    public String getAttachementPath() {
        return attachementPath;
    }

    /**
     * @param attachementPath
     *            the attachementPath to set
     */
    public void setAttachementPath(String attachementPath) {
        this.attachementPath = attachementPath;
    }

    /**
     * partName
     *
     * @return the partName
     */
    public String getPartName() {
        return partName;
    }

    /**
     * @param partName
     *            the partName to set
     */
    public void setPartName(String partName) {
        this.partName = partName;
    }

    /**
     * xsdName
     *
     * @return the xsdName
     */
    public String getXsdName() {
        return xsdName;
    }

    /**
     * @param xsdName
     *            the xsdName to set
     */
    public void setXsdName(String xsdName) {
        this.xsdName = xsdName;
    }

    /**
     * typeURL
     *
     * @return the typeURL
     */
    public String getTypeURL() {
        return typeURL;
    }

    /**
     * @param typeURL
     *            the typeURL to set
     */
    public void setTypeURL(String typeURL) {
        this.typeURL = typeURL;
    }

    /**
     * typeName
     *
     * @return the typeName
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * @param typeName
     *            the typeName to set
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

}
