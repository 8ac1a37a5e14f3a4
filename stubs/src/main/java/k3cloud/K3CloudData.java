/*
 * Stand-in for the data of a K3 Cloud ERP server (an outside product that cannot be had here): the
 * WSDL of its SOAP service (service SyncReply, port BasicHttpBinding_ISyncReply, document/literal)
 * and its answers, as K3CloudServer sends them. Sample data: the accounts "a1" (version 7) and "a2"
 * (version 3); the service categories "sales" and "stock"; three services, two of them in "sales".
 */
package k3cloud;

public final class K3CloudData {

    private K3CloudData() {
    }

    /** The WSDL, with the service's address. */
    static String wsdl(String address) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<wsdl:definitions name=\"SyncReply\" targetNamespace=\"" + K3CloudServer.NAMESPACE + "\""
                + " xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
                + " xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:tns=\"" + K3CloudServer.NAMESPACE + "\">"
                + "<wsdl:types><xs:schema targetNamespace=\"" + K3CloudServer.NAMESPACE + "\" elementFormDefault=\"qualified\">"
                + complexType("Account", "AccountId", "AccountName", "Version")
                + complexType("ServiceCategory", "CategoryId", "CategoryName")
                + complexType("ServiceDecription", "ServiceId", "ServiceName", "CategoryId", "ServiceType")
                + listType("ArrayOfAccount", "Account")
                + listType("ArrayOfServiceCategory", "ServiceCategory")
                + listType("ArrayOfServiceDecription", "ServiceDecription")
                + complexType("GetAccountList")
                + "<xs:complexType name=\"GetAccountListResponse\"><xs:sequence>"
                + "<xs:element name=\"Accounts\" type=\"tns:ArrayOfAccount\" minOccurs=\"0\"/></xs:sequence></xs:complexType>"
                + complexType("GetAccountVersion", "AccountId")
                + complexType("GetAccountVersionResponse", "Version")
                + complexType("GetServiceCategories")
                + "<xs:complexType name=\"GetServiceCategoriesResponse\"><xs:sequence>"
                + "<xs:element name=\"ServiceCategories\" type=\"tns:ArrayOfServiceCategory\" minOccurs=\"0\"/>"
                + "</xs:sequence></xs:complexType>"
                + complexType("GetServiceModels")
                + "<xs:complexType name=\"GetServiceModelsResponse\"><xs:sequence>"
                + "<xs:element name=\"Services\" type=\"tns:ArrayOfServiceDecription\" minOccurs=\"0\"/>"
                + "</xs:sequence></xs:complexType>"
                + element("GetAccountList") + element("GetAccountListResponse")
                + element("GetAccountVersion") + element("GetAccountVersionResponse")
                + element("GetServiceCategories") + element("GetServiceCategoriesResponse")
                + element("GetServiceModels") + element("GetServiceModelsResponse")
                + "</xs:schema></wsdl:types>"
                + message("GetAccountList") + message("GetAccountVersion") + message("GetServiceCategories")
                + message("GetServiceModels")
                + "<wsdl:portType name=\"ISyncReply\">"
                + operation("GetAccountList") + operation("GetAccountVersion")
                + operation("GetServiceCategories") + operation("GetServiceModels")
                + "</wsdl:portType>"
                + "<wsdl:binding name=\"BasicHttpBinding_ISyncReply\" type=\"tns:ISyncReply\">"
                + "<soap:binding transport=\"http://schemas.xmlsoap.org/soap/http\" style=\"document\"/>"
                + bindingOperation("GetAccountList") + bindingOperation("GetAccountVersion")
                + bindingOperation("GetServiceCategories") + bindingOperation("GetServiceModels")
                + "</wsdl:binding>"
                + "<wsdl:service name=\"SyncReply\"><wsdl:port name=\"BasicHttpBinding_ISyncReply\""
                + " binding=\"tns:BasicHttpBinding_ISyncReply\"><soap:address location=\"" + address + "\"/>"
                + "</wsdl:port></wsdl:service></wsdl:definitions>";
    }

    /** The body of the answer to the operation, null for an unknown one. */
    static String answer(String operation) {
        if ("GetAccountList".equals(operation)) {
            return response(operation, "<Accounts>" + account("a1", "Demo company", "7")
                    + account("a2", "Test company", "3") + "</Accounts>");
        }
        if ("GetServiceCategories".equals(operation)) {
            return response(operation, "<ServiceCategories>" + category("sales", "Sales") + category("stock", "Stock")
                    + "</ServiceCategories>");
        }
        if ("GetServiceModels".equals(operation)) {
            return response(operation, "<Services>" + service("SAL_SaleOrder.Query", "Sale orders", "sales", "Query")
                    + service("SAL_SaleOrder.Save", "Save a sale order", "sales", "Save")
                    + service("STK_Inventory.Query", "Inventory", "stock", "Query") + "</Services>");
        }
        return null;
    }

    /** The body of the answer to GetAccountVersion, null for an unknown account. */
    static String accountVersion(String accountId) {
        String version = "a1".equals(accountId) ? "7" : "a2".equals(accountId) ? "3" : null;
        return version == null ? null : response("GetAccountVersion", "<Version>" + version + "</Version>");
    }

    private static String response(String operation, String content) {
        return "<" + operation + "Response xmlns=\"" + K3CloudServer.NAMESPACE + "\">" + content + "</" + operation
                + "Response>";
    }

    private static String account(String id, String name, String version) {
        return "<Account><AccountId>" + id + "</AccountId><AccountName>" + name + "</AccountName><Version>" + version
                + "</Version></Account>";
    }

    private static String category(String id, String name) {
        return "<ServiceCategory><CategoryId>" + id + "</CategoryId><CategoryName>" + name
                + "</CategoryName></ServiceCategory>";
    }

    private static String service(String id, String name, String categoryId, String type) {
        return "<ServiceDecription><ServiceId>" + id + "</ServiceId><ServiceName>" + name + "</ServiceName><CategoryId>"
                + categoryId + "</CategoryId><ServiceType>" + type + "</ServiceType></ServiceDecription>";
    }

    private static String complexType(String name, String... stringElements) {
        StringBuilder type = new StringBuilder("<xs:complexType name=\"" + name + "\"><xs:sequence>");
        for (String element : stringElements) {
            type.append("<xs:element name=\"").append(element).append("\" type=\"xs:string\" minOccurs=\"0\"/>");
        }
        return type.append("</xs:sequence></xs:complexType>").toString();
    }

    private static String listType(String name, String itemType) {
        return "<xs:complexType name=\"" + name + "\"><xs:sequence><xs:element name=\"" + itemType + "\" type=\"tns:"
                + itemType + "\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></xs:sequence></xs:complexType>";
    }

    private static String element(String name) {
        return "<xs:element name=\"" + name + "\" type=\"tns:" + name + "\"/>";
    }

    private static String message(String operation) {
        return "<wsdl:message name=\"" + operation + "In\"><wsdl:part name=\"par\" element=\"tns:" + operation + "\"/>"
                + "</wsdl:message><wsdl:message name=\"" + operation + "Out\"><wsdl:part name=\"par\" element=\"tns:"
                + operation + "Response\"/></wsdl:message>";
    }

    private static String operation(String operation) {
        return "<wsdl:operation name=\"" + operation + "\"><wsdl:input message=\"tns:" + operation + "In\"/>"
                + "<wsdl:output message=\"tns:" + operation + "Out\"/></wsdl:operation>";
    }

    private static String bindingOperation(String operation) {
        return "<wsdl:operation name=\"" + operation + "\"><soap:operation soapAction=\"" + operation
                + "\" style=\"document\"/><wsdl:input><soap:body use=\"literal\"/></wsdl:input>"
                + "<wsdl:output><soap:body use=\"literal\"/></wsdl:output></wsdl:operation>";
    }
}
