/*
 * Turns a WSDL into XML Schema documents and then into SDO types. The WSDL is parsed into an Axis
 * symbol table and walked binding by binding. Each operation's input and output messages become a
 * wrapper element and complex type in a dom4j schema document. There is one such document per
 * target namespace. Part types that are not built in are written recursively into the schema for
 * their own namespace, and import elements link the schemas. The schemas are then written to a
 * temporary directory, defined through the SDO XSD helper, and attachment parts recorded on the
 * way get app info on their properties. Static helpers build SDO property descriptions and read or
 * write XML through dom4j.
 */
package com.fensalor.esb.base.util.xml.schema;

import com.fensalor.esb.base.constant.SOAPConstant;
import com.fensalor.esb.base.constant.WebServiceConstant;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.base.util.io.IOUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.xml.Dom4jUtil;
import com.fensalor.esb.base.util.sdo.SDOUtil;
import com.ibm.wsdl.extensions.soap.SOAPBodyImpl;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.HelperContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.PortType;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.xml.namespace.QName;

import org.apache.axis.wsdl.gen.NoopFactory;
import org.apache.axis.wsdl.symbolTable.DefinedType;
import org.apache.axis.wsdl.symbolTable.ElementDecl;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * WSDL解析，生成的XSD文件<br>
 * 1.一个参考ws-namespace的document，命名空间唯一表示，并且可以得到其前缀<br>
 * 2.动态维护一个命名空间集合<br>
 *
 */
public class WSDLParser {

    // <nodeNamespace, elementName, propertyName, propertyType>> list
    private List<String[]> soapNodeCache = new ArrayList<String[]>();
    /**
     * Collects the SDO types returned by the XSD helper, and parseWSDL returns this list; initial
     * does not clear it, so a second call on the same instance appends to it.
     */
    private List<Type> types = new ArrayList<Type>();
    /**
     * Holds the types already emitted, keyed by target namespace plus local name. The value is the
     * schema root element that holds the type; callers only test for membership.
     */
    private Map<QName, Element> typesQNameMap = new HashMap<QName, Element>();
    private List<String> importedNamespace = new ArrayList<String>();
    /**
     * Maps each target namespace to its schema document. Its size also drives generatePrefix, so
     * entries must only be added through getRootElementByURI.
     */
    private Map<String, Document> schemasNamespaceMap = new HashMap<String, Document>();
    private SymbolTable symbolTable;

    /**
     * Only the symbol table is replaced here; the schema map, caches and type list keep whatever
     * earlier calls on this instance produced. Any failure from populate is rethrown as an
     * ESBException with the WSDL parse code.
     */
    private void initial(String wsdlFileName) throws ESBException {
        symbolTable = new SymbolTable(new NoopFactory().getBaseTypeMapping(), true, false, false);
        symbolTable.setQuiet(false);
        symbolTable.setWrapArrays(false);
        try {
            symbolTable.populate(wsdlFileName);
        } catch (Exception e) {
            throw new ESBException(ExceptionCode.BASE_WSDL_PARSE, "parse wsdl occurs exception", e);
        }
    }

    /**
     * 解析wsdl文件<br>
     * 
     * @param scope
     * @param wsdlFileName
     * @return
     * @throws DocumentException
     * @throws IOException
     * @throws ESBException
     */
    public List<Type> parseWSDL(HelperContext scope, String wsdlFileName) throws DocumentException,
            IOException, ESBException {
        // The order is required. The symbol table must be populated before bindings are walked,
        // and the schemas must exist before defineXSD writes them. setAppInfos looks up types that
        // only exist in the scope once defineXSD has defined them.
        initial(wsdlFileName);
        parseBindings();
        defineXSD(scope);
        setAppInfos(scope);
        return types;
    }

    /**
     * Builds the same schema documents as parseWSDL but neither writes nor defines them. Their
     * import elements therefore carry no schemaLocation, because that attribute is only added in
     * dealWithImportFilesAndWriteBack.
     */
    public List<Document> parseWSDLSchema(String wsdlFileName) throws DocumentException,
            IOException, ESBException {
        initial(wsdlFileName);
        parseBindings();
        List<Document> documents = new ArrayList<Document>();
        documents.addAll(schemasNamespaceMap.values());
        return documents;
    }

    private void parseBindings() throws IOException {
        Iterator<QName> iterator = symbolTable.getDefinition().getBindings().keySet().iterator();
        while (iterator.hasNext()) {
            QName name = iterator.next();
            // Every operation of every binding is processed, in the key order of the definition's
            // binding map. If two bindings share a port type, the same operation is processed
            // again; the typesQNameMap and import checks then prevent duplicate types and imports,
            // but not a duplicate wrapper element.
            Binding binding = this.symbolTable.getDefinition().getBinding(name);
            List<BindingOperation> bindingOperations = binding.getBindingOperations();
            for (BindingOperation bindingOperation : bindingOperations) {
                BindingInput bindingInput = bindingOperation.getBindingInput();
                BindingOutput bindingOutput = bindingOperation.getBindingOutput();
                String bindingInputName = bindingInput.getName();
                // A one-way operation has no binding output. In that case the output name stays
                // null, which lets getOperation match on the operation name and input name alone.
                String bindingOutputName = bindingOutput == null ? null : bindingOutput.getName();
                PortType portType = binding.getPortType();
                Operation operation = portType.getOperation(bindingOperation.getName(),
                        bindingInputName, bindingOutputName);

                List<SOAPBodyImpl> inputExtElements = bindingInput.getExtensibilityElements();

                // The first SOAP 1.1 soap:body or SOAP 1.2 soap12:body among the extensibility
                // elements of the binding input is taken. Its namespace becomes the target
                // namespace of the schema generated for that message; without such a body the
                // port type namespace is used. The output may be absent.
                String inputBodyNameSpaceURI = getBodyNamespaceURI(inputExtElements,
                        portType.getQName().getNamespaceURI());

                // With no binding output, the output namespace stays null. parseOperation only
                // uses it when the operation has an output message.
                List<SOAPBodyImpl> outputExtElements = bindingOutput == null ? null : bindingOutput.getExtensibilityElements();
                String outputBodyNameSpaceURI = outputExtElements == null ? null
                        : getBodyNamespaceURI(outputExtElements, portType.getQName().getNamespaceURI());

                String portTypeURI = portType.getQName().getNamespaceURI();

                parseOperation(operation, portTypeURI, inputBodyNameSpaceURI, outputBodyNameSpaceURI);
            }
        }
    }

    /**
     * The elements are scanned in order, and the first SOAP 1.1 or SOAP 1.2 body wins even if a
     * later one exists. The default is returned only when neither kind is present, including for
     * an empty list.
     */
    private static String getBodyNamespaceURI(List<?> extElements, String defaultURI) {
        for (Object extElement : extElements) {
            if (extElement instanceof SOAPBody) {
                return ((SOAPBody) extElement).getNamespaceURI();
            }
            if (extElement instanceof SOAP12Body) {
                return ((SOAP12Body) extElement).getNamespaceURI();
            }
        }
        return defaultURI;
    }

    private void parseOperation(Operation operation, String portTypeURI, String inputBodyNameSpaceURI,
            String outputBodyNameSpaceURI) {
        // 获得input和output消息
        String inputName = operation.getInput().getName();
        String outputName = operation.getOutput() == null ? null : operation.getOutput().getName();
        // When the operation input or output is unnamed, the message's local name is used. The
        // messages themselves are taken from the operation.
        if (StringUtil.isNullOrEmpty(inputName)) {
            inputName = operation.getInput().getMessage().getQName().getLocalPart();
        }
        if (StringUtil.isNullOrEmpty(outputName) && operation.getOutput() != null) {
            outputName = operation.getOutput().getMessage().getQName().getLocalPart();
        }
        // Both message lookups go through the port type operation, not the binding. A missing
        // output yields null here, and no output schema is built.
        Message messInput = operation.getInput().getMessage();
        Message messOutput = operation.getOutput() == null ? null : operation.getOutput().getMessage();

        // This creates the schema document for the body namespace if it is not there yet. The
        // wrapper types of every operation that shares that namespace end up in the same document.
        Element inputRoot = getRootElementByURI(inputBodyNameSpaceURI);
        Element outputRoot = messOutput == null ? null : getRootElementByURI(outputBodyNameSpaceURI);

        String input = operation.getName();

        // E.g. "getOrder" gives "getOrderResponse". The output schema element itself is named
        // after the output message.
        String output = input + "Response";

        // The input wrapper element and type are both named after the operation. A message with no
        // parts produces nothing, so no wrapper is created for it.
        createOperationSchema(input, messInput, inputRoot, operation, true);

        if (messOutput != null) {
            createOperationSchema(output, messOutput, outputRoot, operation, false);
        }
    }

    private void setAppInfos(HelperContext scope) {
        // Each entry is {schema namespace, wrapper type name, part name, app info}. The lookup
        // works because addComplexTypeToSchema gives the wrapper element and its complex type the
        // same name.
        for (String[] strs : soapNodeCache) {
            String uri = strs[0];
            String elementName = strs[1];
            String propertyName = strs[2];
            String propertyType = strs[3];
            Type type = scope.getTypeHelper().getType(uri, elementName);
            Property property = type.getProperty(propertyName);
            SDOUtil.setAppInfo(property, propertyName, propertyType);
        }
        // The cache is cleared so that a later call on this instance does not apply the same
        // entries again.
        soapNodeCache.clear();
    }

    private void defineXSD(HelperContext scope) throws IOException {
        // A directory with a random UUID name under the JVM temp directory holds this run's schema
        // files. It is deleted in the finally block, even if defining a schema fails.
        File tempDir = new File(System.getProperty("java.io.tmpdir"), UUID.randomUUID().toString());
        tempDir.mkdir();
        FileInputStream fileInputStream = null;
        try {
            List<Document> documents = new ArrayList<Document>();
            documents.addAll(schemasNamespaceMap.values());
            Map<String, String> map = new HashMap<String, String>();

            // Every schema is given a file path before any file is written. Import rewriting needs
            // the path for any namespace, including schemas that come later in the list.
            for (Document document : documents) {
                File xsdFile = new File(tempDir, UUID.randomUUID().toString() + ".xsd");
                Element root = document.getRootElement();
                map.put(root.attributeValue("targetNamespace"), xsdFile.getAbsolutePath());
            }

            List<File> schemaFiles = dealWithImportFilesAndWriteBack(documents, tempDir, map);

            for (File xsdFile : schemaFiles) {
                try {
                    fileInputStream = new FileInputStream(xsdFile);
                    // The file's URI is passed as the schema location, so the relative
                    // schemaLocation values written on imports resolve to sibling files in the
                    // same directory. The stream is closed after each file, whether or not define
                    // succeeds.
                    types.addAll(scope.getXSDHelper().define(fileInputStream, xsdFile.toURI().toString()));
                } finally {
                    IOUtil.close(fileInputStream);
                }
            }
        } finally {
            FileUtil.deleteDirectory(tempDir);
        }
    }

    private List<File> dealWithImportFilesAndWriteBack(List<Document> documents, File tempDir,
            Map<String, String> map) throws IOException {
        List<File> fileList = new ArrayList<File>();
        for (Document document : documents) {
            Element root = document.getRootElement();
            // Only direct children of the schema root named "import" are matched. addElement
            // always places imports there, in the XSD namespace.
            List<Element> importElements = root.elements("import");
            for (Element element : importElements) {
                // For example, an import of a namespace mapped to "/tmp/<uuid>/<uuid2>.xsd" gets
                // schemaLocation "<uuid2>.xsd". Every imported namespace has an entry in the map,
                // because addImportElementIfNeed calls getPrefixByURI, which creates that
                // namespace's schema.
                element.addAttribute("schemaLocation",
                        new File(map.get(element.attributeValue("namespace"))).getName());
            }

            String targetNamespace = root.attributeValue("targetNamespace");
            File xsdFile = new File(map.get(targetNamespace));
            // The schema is written only after its imports are updated, so the file on disk
            // carries the schemaLocation attributes.
            writeBack(xsdFile, document);
            fileList.add(xsdFile);
        }

        return fileList;
    }

    private void addElementToTypesQNameMap(Element schema, String typeName) {
        String namespaceURI = schema.attributeValue("targetNamespace");
        QName qName = new QName(namespaceURI, typeName);
        // If the name is already present, the schema root stored for it is overwritten. Lookups
        // only test whether the key exists.
        this.typesQNameMap.put(qName, schema);
    }

    private QName getQNameFromTypesQNameMap(String namespaceURI, String typeName) {
        // A null namespace is allowed by QName and becomes the empty namespace, so the lookup
        // still works for unqualified names.
        QName qName = new QName(namespaceURI, typeName);
        if (this.typesQNameMap.containsKey(qName)) {
            return qName;
        }
        return null;
    }

    private Element addComplexTypeToSchema(Element schema, String elementName, String typeName,
            String typeValue) {
        // The prefix is the schema's own nsN prefix. For example, in the schema for namespace ns1,
        // "getOrder" becomes an element of type "ns1:getOrder".
        String namespacePrefix = getPrefixByURI(schema.attributeValue("targetNamespace"));
        // 加入对应的element
        addElement(schema, "element", elementName, namespacePrefix + ":" + typeName, null);

        // 加入对应的complexType
        Element complexTypeElement = addElement(schema, "complexType", typeName, null, null);

        Element complexSequenceElement = null;
        // With a base type value, the sequence is placed under complexContent/extension
        // base=typeValue, so inherited content comes from the base. Without one, the sequence sits
        // directly under complexType. Either way the returned sequence is where child elements go.
        if (typeValue != null) {
            Element complexContentElement = addElement(complexTypeElement, "complexContent",
                    null, null, null);
            Element extensionElement = addElement(complexContentElement, "extension", null, null,
                    null);
            extensionElement.addAttribute("base", typeValue);
            complexSequenceElement = addElement(extensionElement, "sequence", null, null, null);
        } else {
            complexSequenceElement = addElement(complexTypeElement, "sequence", null, null, null);
        }

        return complexSequenceElement;

    }

    private void createOperationSchema(String ioput, Message mess, Element operationRoot, Operation operation, boolean isInputType) {
        // Parts come in their declared order, which becomes the order of the sequence. A message
        // without parts returns early, so no wrapper element or type is created.
        List<Part> list = mess.getOrderedParts(null);
        if (list.size() == 0) {
            return;
        }

        // For example, operation "getOrder" with output message "getOrderResponseMsg" gives an
        // input wrapper "getOrder" and an output wrapper "getOrderResponseMsg".
        String elementName = isInputType ? operation.getName() : mess.getQName().getLocalPart();

        Element complexSequenceElement = addComplexTypeToSchema(operationRoot, elementName, elementName, null);
        operationRoot.attributeValue("targetNamespace");
        for (Part part : list) {
            if (part != null) {
                String partName = part.getName();
                QName partTypeName = part.getTypeName();
                String partTypeURI = part.getTypeName().getNamespaceURI();

                // Parts are classified by the namespace of their type. SOAP-encoded types are
                // mapped through SOAP_XSD_MAP to a built-in xs type. XSD types are referenced
                // directly. Apache xml-soap types are treated as attachments. Anything else is
                // looked up in the symbol table as a complex type.
                if (isSoapEncType(partTypeURI)) {
                    addElement(complexSequenceElement, "element", partName,
                            "xs:" + SOAPConstant.SOAP_XSD_MAP.get(partTypeName).getLocalPart(), null);
                } else if (isXSDType(partTypeURI)) {
                    addElement(complexSequenceElement, "element", partName, "xs:" + partTypeName.getLocalPart(), null);
                }

                // 附件的处理
                else if (isAttachmentType(partTypeURI)) {
                    // Recorded for setAppInfos: the schema namespace, the element name, the part
                    // name and "localPart + separator + JAX-RPC". The schema carries the
                    // attachment as xs:string.
                    String[] nodeInfo = new String[] {operationRoot.attributeValue("targetNamespace"),
                            elementName, partName, partTypeName.getLocalPart() + WebServiceConstant.ESB_WS_APPINFO_SEPARATOR
                                    + WebServiceConstant.ESB_WS_TYPE_JAX_RPC };
                    soapNodeCache.add(nodeInfo);

                    addElement(complexSequenceElement, "element", partName, "xs:string", null);
                } else {
                    // The part's type is declared in its own namespace and referenced by that
                    // namespace's nsN prefix. It is parsed into its own schema only once, and then
                    // imported into the operation's schema unless both share a namespace.
                    org.apache.axis.wsdl.symbolTable.Type complexTypeEntry = (org.apache.axis.wsdl.symbolTable.Type) this.symbolTable.getTypeIndex().get(partTypeName);
                    String complexElementType = complexTypeEntry.getQName().getLocalPart();
                    String prefixContent = getPrefixByURI(partTypeURI) + ":";

                    addElement(complexSequenceElement, "element", partName, prefixContent
                                    + complexElementType, null);

                    if (getQNameFromTypesQNameMap(partTypeURI, complexElementType) == null) {
                        parseType(complexTypeEntry);
                    }
                    addImportElementIfNeed(operationRoot, partTypeURI);
                }
            }
        }
    }

    private void parseTypeContainedElements(TypeEntry type, Element complexSequence, Element schemaRoot) {
        // A type without contained elements keeps the empty sequence that the caller has already
        // created.
        if (type.getContainedElements() == null) {
            // no need to parse anymore
            return;
        }

        Iterator<ElementDecl> iter = type.getContainedElements().iterator();
        while (iter.hasNext()) {
            ElementDecl elementDecl = iter.next();
            String elementDeclTypeUrl = elementDecl.getType().getQName().getNamespaceURI();
            // The element name is the text after the last ">" in its local part. For example,
            // ">Order>item" splits to ["", "Order", "item"] and gives "item"; a name without ">"
            // is kept whole.
            String elementDeclName = elementDecl.getQName().getLocalPart().split(">")[elementDecl.getQName().getLocalPart().split(">").length-1];
            String elementDeclTypeValue = null;
            if (isSoapEncType(elementDeclTypeUrl)) {
                elementDeclTypeValue = "xs:"+SOAPConstant.SOAP_XSD_MAP.get(elementDecl.getType().getQName()).getLocalPart();
            } else if (isXSDType(elementDeclTypeUrl)) {
                elementDeclTypeValue = "xs:"+elementDecl.getType().getQName().getLocalPart();
            } else {
                // A non-built-in element type is emitted into its own namespace's schema
                // (parseType skips it if it was already emitted) and imported into this schema if
                // the namespaces differ.
                TypeEntry elementDeclType = elementDecl.getType();
                parseType(elementDeclType);
                String elementDeclTypeNamespacePrefix = getPrefixByURI(elementDeclTypeUrl);
                elementDeclTypeValue = elementDeclTypeNamespacePrefix + ":"+ elementDeclType.getQName().getLocalPart();

                addImportElementIfNeed(schemaRoot, elementDeclTypeUrl);
            }

            addElement(complexSequence, "element", elementDeclName, elementDeclTypeValue, null);
        }
    }

    private void addImportElementIfNeed(Element schema, String importNamespace) {
        // cache where does it imported
        String schemaNamespace = schema.attributeValue("targetNamespace");
        String importString = schemaNamespace+"@@"+importNamespace;
        // No import is added for the schema's own namespace or for a pair already recorded. The
        // import's prefix is the imported schema's own nsN prefix, so a namespace uses the same
        // prefix in every document.
        if ( !schemaNamespace.equals(importNamespace) && !importedNamespace.contains(importString)) {
            // current schema doesn't contain cross imports, add a improt tag
            addElement(schema, "import", null, null, importNamespace);

            String prefix = getPrefixByURI(importNamespace);
            // The prefix is declared on the importing schema's root. Type references such as
            // "ns2:Item" made inside this schema rely on that declaration.
            schema.addAttribute("xmlns:"+prefix, importNamespace);

            importedNamespace.add(importString);
        }
    }

    private void parseType(TypeEntry type) {
        // Only Axis Type entries are emitted. Other entries, such as element entries, are ignored.
        if (!(type instanceof org.apache.axis.wsdl.symbolTable.Type)) {
            return;
        }

        String typeNamespace = type.getQName().getNamespaceURI();
        String typeName = type.getQName().getLocalPart();

        // Base types are never emitted, and a type already in typesQNameMap is skipped. A type is
        // added there before its content is built, so a type that refers to itself is emitted once.
        if (type.isBaseType() || getQNameFromTypesQNameMap(typeNamespace, typeName) != null) {
            return;
        }

        Element schemaRoot = getRootElementByURI(typeNamespace);
        addElementToTypesQNameMap(schemaRoot, typeName);

        // A non-null ref type is treated as an array-like type whose items have that type.
        // Otherwise the type is a complex type, possibly extending a base.
        TypeEntry refType = type.getRefType();

        Element complexSequence = null;

        // 加入复杂结构
        if (refType != null) {
            complexSequence = addComplexTypeToSchema(schemaRoot, typeName, typeName, null);

            // 递归处理
            String refTypeName = refType.getQName().getLocalPart();
            String refTypeNamespace = refType.getQName().getNamespaceURI();
            
            String elementTypeValue = null;
            String refTypeNamespacePrefix= null;
            
            // A built-in item type is referenced with the "xs" prefix. Other item types are
            // emitted and imported first, so the prefix and the import refer to an existing
            // schema.
            if (!refType.isBaseType()) {
                parseType(refType);
                refTypeNamespacePrefix=getPrefixByURI(refTypeNamespace);
                
                addImportElementIfNeed(schemaRoot, refTypeNamespace);
                
            } else {
            	refTypeNamespacePrefix="xs";
            }
            
            String dimensions = type.getDimensions();
            
            // For "[]", the sequence gets maxOccurs="unbounded" and holds one element named after
            // the item type. For example, an item type Item in ns2 gives an element Item of type
            // ns2:Item.
            if (!StringUtil.isNullOrEmpty(dimensions) && "[]".equals(dimensions)) {
                complexSequence.addAttribute("maxOccurs", "unbounded");
            }
            
            if (!StringUtil.isNullOrEmpty(dimensions) && "[][]".equals(dimensions)) {
                // 多维数组
                addDoubleDimensionArraySupport(schemaRoot, complexSequence, refTypeName,
                    refTypeNamespacePrefix);
            }else{
            	elementTypeValue = refTypeNamespacePrefix + ":" + refTypeName;
            	addElement(complexSequence, "element", refTypeName, elementTypeValue, null);
            }
            
        } else {
            // The extension base is emitted and imported like any other referenced type. Its
            // prefix is taken from its own namespace's schema, which getPrefixByURI creates if
            // needed.
            TypeEntry extensionBaseType = ((DefinedType) type).getComplexTypeExtensionBase(symbolTable);

            if (extensionBaseType != null) {
                String baseTypeName = extensionBaseType.getQName().getLocalPart();
                String baseTypeNamespacePrefix = getPrefixByURI(extensionBaseType.getQName().getNamespaceURI());
                complexSequence = addComplexTypeToSchema(schemaRoot, typeName, typeName, baseTypeNamespacePrefix + ":" + baseTypeName);

                parseType(extensionBaseType);

                addImportElementIfNeed(schemaRoot, extensionBaseType.getQName().getNamespaceURI());

            } else {
                complexSequence = addComplexTypeToSchema(schemaRoot, typeName, typeName, null);
            }

            parseTypeContainedElements(type, complexSequence, schemaRoot);
        }

        addElementToTypesQNameMap(schemaRoot, typeName);
    }

    /**
     * For example, for item type "int" with prefix "xs" in a schema prefixed ns1, the outer
     * sequence gets maxOccurs="unbounded" and an element "intArray" of type ns1:intArray. A global
     * element and complex type "intArray" are also added. That type's unbounded sequence holds an
     * element "intArray" of type xs:int.
     */
    private void addDoubleDimensionArraySupport(Element root, Element complexSequence, String typeAttributeValue, String prefix) {
        complexSequence.addAttribute("maxOccurs", "unbounded");
        String arrayElementName = typeAttributeValue+"Array";
        String namespacePrefix = getPrefixByURI(root.attributeValue("targetNamespace"));
        addElement(complexSequence, "element", arrayElementName, namespacePrefix+ ":" + arrayElementName, null);

        addElement(root, "element", arrayElementName, namespacePrefix + ":" + arrayElementName, null);

        Element baseArrayComplexType = addElement(root, "complexType", arrayElementName, null, null);
        Element baseArrayComplexSequence = addElement(baseArrayComplexType, "sequence", null, null, null);
        baseArrayComplexSequence.addAttribute("maxOccurs", "unbounded");
        addElement(baseArrayComplexSequence, "element", arrayElementName, prefix + ":" + typeAttributeValue, null);
    }

    private Element getRootElementByURI(String namespaceURI) {
        // Each namespace gets one schema document, created on first use. Later calls return the
        // same root, so content accumulates across operations and types.
        if (this.schemasNamespaceMap.containsKey(namespaceURI)) {
            return this.schemasNamespaceMap.get(namespaceURI).getRootElement();
        }

        Document document = DocumentHelper.createDocument();

        Element root = document.addElement(new org.dom4j.QName("schema", new Namespace("xs", "http://www.w3.org/2001/XMLSchema")));

        root.addAttribute("targetNamespace", namespaceURI);
        // Local elements are unqualified. Only global elements and types are in the target
        // namespace, referenced through its nsN prefix.
        root.addAttribute("elementFormDefault", "unqualified");

        // The prefix is generated before the document is put into the map. For example, with two
        // schemas already present, this one gets "ns3".
        root.addAttribute("xmlns:" + generatePrefix(), namespaceURI);

        this.schemasNamespaceMap.put(namespaceURI, document);

        return root;
    }

    private String getPrefixByURI(String namespaceURI) {
        if (!this.schemasNamespaceMap.containsKey(namespaceURI)) {
            getRootElementByURI(namespaceURI);
        }
        Document doc = schemasNamespaceMap.get(namespaceURI);
        Element rootElement = doc.getRootElement();
        // Attributes are checked in order, and the schema's own declaration is added first at
        // creation. Import declarations are added later, so the first "xmlns:ns" match is this
        // schema's own prefix. An empty string is returned if no such attribute is found.
        List<Attribute> attributes = rootElement.attributes();
        for (Attribute attribute : attributes) {
            if (attribute.getName().startsWith("xmlns:ns")) {
                return attribute.getName().substring("xmlns:".length());
            }
        }
        return "";
    }

    private String generatePrefix() {
        // Prefixes are numbered from one, based on how many schemas exist, so documents created
        // one after another get ns1, ns2, ns3 and so on.
        int sequenceNumber = this.schemasNamespaceMap.size() + 1;
        return "ns" + sequenceNumber;
    }

    private Element addElement(Element element, String elementName, String nameAttributeValue, String typeAttributeValue, String nsAttributeValue) {
        // Every created element is in the XSD namespace with prefix "xs". Name, type and namespace
        // attributes are only added when their value is neither null nor empty.
        Element newElement = element.addElement(new org.dom4j.QName(elementName, new Namespace("xs", "http://www.w3.org/2001/XMLSchema")));
        if (!StringUtil.isNullOrEmpty(nameAttributeValue)) {
            newElement.addAttribute("name", nameAttributeValue);
        }
        if (!StringUtil.isNullOrEmpty(typeAttributeValue)) {
            newElement.addAttribute("type", typeAttributeValue);
        }
        if (!StringUtil.isNullOrEmpty(nsAttributeValue)) {
            newElement.addAttribute("namespace", nsAttributeValue);
        }
        return newElement;
    }

    private static boolean isSoapEncType(String uri) {
        // Null and empty URIs give false here, as they do in isXSDType and isAttachmentType.
        if (!StringUtil.isNullOrEmpty(uri) && "http://schemas.xmlsoap.org/soap/encoding/".equals(uri)) {
            return true;
        }
        return false;
    }

    private static boolean isXSDType(String uri) {
        if (!StringUtil.isNullOrEmpty(uri) && "http://www.w3.org/2001/XMLSchema".equals(uri)) {
            return true;
        }
        return false;
    }

    private static boolean isAttachmentType(String uri) {
        if (!StringUtil.isNullOrEmpty(uri) && "http://xml.apache.org/xml-soap".equals(uri)) {
            return true;
        }
        return false;
    }
    
    public static DataObject addElementDescriptionType(HelperContext scope, Object propertyType, String propertyName, boolean isElement, boolean isMany) {
        // A data object of SDO's commonj.sdo Type type is created on its own, not inside a
        // container, with its "type" and "name" set. The XML element flag and "many" are only set
        // when requested, so a false argument leaves them at their defaults.
        DataObject property = scope.getDataFactory().create("commonj.sdo", "Type");
        
        property.set("type", propertyType);
        property.setString("name", propertyName);
        
        // 属性isXMLElement设，读写xml报文在此属性才有区别
        if(isElement){
            property.set(SDOUtil.getXmlElement(scope), true);
        }
        
        if (isMany) {
            property.set("many", true);
        }
        
        return property;
    }
    
    public static DataObject addElementDescription(HelperContext scope, DataObject containerTypeDescription, Object propertyType, String propertyName, boolean isElement, boolean isMany) {
        // The new property is created in the container description's "property" containment. It is
        // therefore part of that type description and keeps its place in the order of properties.
        DataObject property = containerTypeDescription.createDataObject("property");
        
        property.set("type", propertyType);
        property.setString("name", propertyName);
        
        // 属性isXMLElement设，读写xml报文在此属性才有区别
        if(isElement){
            property.set(SDOUtil.getXmlElement(scope), true);
        }
        
        if (isMany) {
            property.set("many", true);
        }
        
        return property;
    }
    
    /**
     * 读取WSDL或者XSD文件
     * 
     * @param file
     * @return Document
     * @throws DocumentException
     */
    public static Document readWSDL(String file) throws DocumentException{
        // The String argument goes to SAXReader.read(String), which treats it as a system ID (a
        // URL), not as a plain file path.
        SAXReader reader = createReader();
        Document doc = reader.read(file);
        return doc;
    }
    
    /**
     * 读取XSD文件
     * 
     * @param file
     * @return Document
     * @throws DocumentException
     */
    public static Document readFile(String file) throws DocumentException{
        SAXReader reader = createReader();
        // Unlike readWSDL, the argument is wrapped in a File, so it is read as a path on the local
        // file system.
        Document doc = reader.read(new File(file));
        return doc;
    }

    // reader that does not resolve external entities or load external DTDs
    private static SAXReader createReader() throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // If the underlying SAX parser does not recognise one of these features, the
            // SAXException is rethrown as a DocumentException, and no reader is returned.
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e);
        }
        return reader;
    }
    
    /**
     * filechannel 锁的获取
     * @param newFile
     * @param document
     * @throws IOException
     */
    public static void  writeBack(File newFile, Document document) throws IOException {
        // The document is always written with UTF-8 encoding, and the rest is delegated to
        // Dom4jUtil.
        Dom4jUtil.writeBack(newFile, document, "UTF-8");
    }

}
