/*
 * Stand-in for ksoap2-android (no registry here serves it): only the members this app calls.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

import java.nio.charset.StandardCharsets;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Document/literal request with the parameters in the operation's namespace, as ASMX wants. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first property of the reply element: a SoapPrimitive for text, a SoapObject otherwise. */
    public Object getResponse() {
        SoapObject reply = (SoapObject) bodyIn;
        return reply == null || reply.getPropertyCount() == 0 ? null : reply.getProperty(0);
    }

    /** The SOAP 1.1 request: bodyOut as one element in its namespace, each property a child. */
    public byte[] writeRequest() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        xml.append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
        for (int i = 0; i < request.values.size(); i++) {
            Object value = request.values.get(i);
            String name = request.names.get(i);
            xml.append('<').append(name).append('>')
                    .append(escape(value == null ? "" : value.toString()))
                    .append("</").append(name).append('>');
        }
        xml.append("</").append(request.name).append("></soap:Body></soap:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
