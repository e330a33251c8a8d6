/*
 * Small replacement for ksoap2's SOAP 1.1 envelope: writes bodyOut as a request and reads a reply's
 * body into bodyIn. With dotNet the parameters are written in the method's namespace, else
 * unqualified. A SOAP fault in the reply is thrown as an IOException with the fault's text.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public byte[] createRequest() {
        SoapObject rpc = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
        String method = dotNet ? rpc.name : "n0:" + rpc.name;
        sb.append('<').append(method).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(rpc.namespace)).append("\">");
        for (int i = 0; i < rpc.propertyNames.size(); i++) {
            String p = rpc.propertyNames.get(i);
            sb.append('<').append(p).append('>').append(escape(String.valueOf(rpc.propertyValues.get(i))))
                    .append("</").append(p).append('>');
        }
        sb.append("</").append(method).append("></v:Body></v:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    public void parseResponse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
            body = firstElement(envelope.getElementsByTagNameNS(ENV, "Body").item(0));
        } catch (Exception e) {
            throw new IOException("not a SOAP reply: " + e.getMessage(), e);
        }
        if (body == null) {
            throw new IOException("SOAP reply with an empty body");
        }
        if ("Fault".equals(body.getLocalName())) {
            throw new IOException("SOAP fault: " + body.getTextContent().trim());
        }
        bodyIn = read(body);
    }

    private static SoapObject read(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element child = (Element) n;
                // Leaf values are kept as their String text, where ksoap2 gives SoapPrimitive
                // objects.
                object.addProperty(child.getLocalName(),
                        firstElement(child) != null ? read(child) : child.getTextContent());
            }
        }
        return object;
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
