/*
 * Records a certificate configuration's id, name and description and is marshalled with the XML
 * root element certificate-config-info. Only the getters carry XML annotations, and the desc field
 * is written under the element name description. A main method builds a sample instance and prints
 * its XML.
 */
package com.fensalor.esb.base.resource.certificate.model;

import com.fensalor.esb.base.common.model.Resource;
import com.fensalor.esb.base.util.xml.JAXBUtil;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * CertificateConfigInfo
 *
 */
@XmlRootElement(name = "certificate-config-info")
public class CertificateConfigInfo implements Resource {

    private static final long   serialVersionUID = -867354776174073330L;

    private String              id;

    private String              name;

    private String              desc;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    @XmlElement(name = "id")
    public String getId() {
        return this.id;
    }

    @Override
    @XmlElement(name = "name")
    public String getName() {
        return this.name;
    }

    /**
     * The Resource accessor and the XML element both use "description", although the setter and
     * the field are named desc.
     */
    @Override
    @XmlElement(name = "description")
    public String getDescription() {
        return this.desc;
    }

    /**
     * Marshals a hard-coded sample through JAXBUtil and prints the XML to standard output.
     */
    public static void main(String[] args) {
        CertificateConfigInfo info = new CertificateConfigInfo();
        info.setName("test");
        info.setId("001");
        info.setDesc("a test");
        try {
            String xml = JAXBUtil.marshToXmlBinding(CertificateConfigInfo.class, info);
            System.out.print(xml);
        } catch (JAXBException e) {
            e.printStackTrace();
        }
    }

}
