/*
 * Serves schema references to an EclipseLink SDO schema resolver from an in-memory map of location
 * to XSD text. Entity lookups return null, so the parser falls back to its default handling.
 */
package com.fensalor.esb.base.util.xml.schema;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.persistence.sdo.helper.SchemaResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SimpleSchemaResolver implements SchemaResolver{

  private Map<String, String> xsdFileName2Content = new HashMap<String, String>();
  
  /**
   * Copies the entries, so later changes to the caller's map are not seen.
   */
  public SimpleSchemaResolver(Map<String, String> xsdFileName2Content) {
    this.xsdFileName2Content.putAll(xsdFileName2Content);
  }

  @Override
  public InputSource resolveEntity(String publicId, String systemId)
      throws SAXException, IOException {
    return null;
  }

  @Override
  public Source resolveSchema(Source sourceXSD, String namespace, String schemaLocation){
    // The key must equal schemaLocation exactly, so "a.xsd" does not match "./a.xsd". An unknown
    // location throws instead of returning null.
    String schemaContent=xsdFileName2Content.get(schemaLocation);
    if(schemaContent == null){
      throw new NullPointerException("can not find schema by name:"+schemaLocation);
    }
    return new StreamSource(new StringReader(schemaContent));
  }
  
}
