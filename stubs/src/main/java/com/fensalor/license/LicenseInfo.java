/*
 * Stand-in for the application server's licence MBean, fensalor:type=LicenseInfo (host product, not
 * rebuilt). It is a licence server, so it always refuses: there is no valid licence here, and every
 * attribute read fails with that reason.
 */
package com.fensalor.license;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

public class LicenseInfo implements DynamicMBean {

    public static final String OBJECT_NAME = "fensalor:type=LicenseInfo";

    private static final String REFUSAL = "no valid licence";

    public Object getAttribute(String attribute) throws MBeanException {
        throw new MBeanException(new IllegalStateException(REFUSAL), attribute + ": " + REFUSAL);
    }

    public void setAttribute(Attribute attribute) throws MBeanException {
        throw new MBeanException(new IllegalStateException(REFUSAL), REFUSAL);
    }

    public AttributeList getAttributes(String[] attributes) {
        return new AttributeList();
    }

    public AttributeList setAttributes(AttributeList attributes) {
        return new AttributeList();
    }

    public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException,
            ReflectionException {
        throw new MBeanException(new IllegalStateException(REFUSAL), actionName + ": " + REFUSAL);
    }

    public MBeanInfo getMBeanInfo() {
        return new MBeanInfo(getClass().getName(), REFUSAL, null, null, null, null);
    }
}
