package com.fensalor.esb.base.util.ws;

import com.fensalor.esb.base.constant.WebServiceConstant;
import com.fensalor.esb.base.resource.ws.model.WSProcessInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SOAPUtil {

    private SOAPUtil() {
    }

    /**
     * Get DOM Node which represents the operation in SOAPMessage
     * 
     * @param msg
     *            SOAP Message
     * @return Node
     * @throws SOAPException
     */
    public static Node getOperationNode(SOAPMessage msg) throws SOAPException {
        // The first element child of the Body is taken as the operation; text and whitespace nodes
        // before it are skipped, and any later element children are ignored.
        Node operationNode = null;
        NodeList nodeList = msg.getSOAPBody().getChildNodes();
        int size = nodeList.getLength();
        for (int i = 0; i < size; i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                operationNode = node;
                break;
            }
        }
        // An empty Body, or one with only text, is reported as IllegalArgumentException rather
        // than SOAPException.
        if (operationNode == null) {
            throw new IllegalArgumentException("No this operation");
        }
        return operationNode;
    }

    /**
     * Get All DOM Node in SOAP Header which need to be preserved in message
     * 
     * @param msg
     *            SOAP Message
     * @param processInfo
     *            the process info holding the header names
     * @return Node List
     * @throws SOAPException
     */

    public static List<Node> getCustomHeaderNode(SOAPMessage msg, WSProcessInfo processInfo)
            throws SOAPException {

        List<WSProcessInfo.SOAPHeader> soapHeaders = processInfo.getHeaders();
        List<Node> headerNodes = new ArrayList<Node>();

        // Result order follows the configured header order; a configured header that is absent is
        // skipped without error, and only the first match per name is kept.
        for (WSProcessInfo.SOAPHeader header : soapHeaders) {
            Name headerName = msg.getSOAPPart()
                    .getEnvelope()
                    .createName(header.getName(), null, header.getNamespace());
            Iterator it = msg.getSOAPHeader().getChildElements(headerName);
            if (it.hasNext()) {
                headerNodes.add((Node) it.next());
            }
        }

        return headerNodes;
    }

    /**
     * Remove all the security header in the SOAPMessage
     * 
     * @param msg
     *            SOAP Message
     * @throws SOAPException
     */
    public static void removeWSSHeader(SOAPMessage msg) throws SOAPException {
        NodeList nodeList = msg.getSOAPHeader().getChildNodes();
        int size = nodeList.getLength();

        for (int i = 0; i < size; i++) {
            Node node = nodeList.item(i);
            // The node name only has to end with the constant, so any prefix matches; the
            // namespace check is what ties the match to one header kind.
            if ((node.getNodeType() == Node.ELEMENT_NODE)
                    && (node.getNodeName().endsWith(
                            WebServiceConstant.ESB_WS_SECURITY))
                    && (WebServiceConstant.ESB_WS_SECURITY_NAMESPACE.equals(node.getNamespaceURI()))) {
                msg.getSOAPHeader().removeChild(node);
                msg.saveChanges();
                // The live list is one node shorter after removal, so the bound shrinks with it.
                size--;
                // the node list is live, so the next node now sits at index i
                i--;

            }

        }
    }
}
