/*
 * Stand-in for ksoap2-android (no registry here serves it): only the members this app calls.
 * Sends a SOAP 1.1 request over HTTP POST and reads the reply body into envelope.bodyIn.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Posts the envelope's request and reads the first SOAP body element into bodyIn, with element
 * children as SoapObject and text children as SoapPrimitive. In this stub a SOAP fault comes out
 * as a plain IOException carrying only the faultstring text, unlike ksoap2-android, which throws a
 * SoapFault (an IOException subclass) holding the parsed fault.
 */
public class HttpTransportSE {
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws Exception {
        byte[] request = ((SoapSerializationEnvelope) envelope).writeRequest();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(60000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        byte[] reply = in == null ? new byte[0] : readAll(in);
        connection.disconnect();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element body;
        try {
            Element root = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(reply)).getDocumentElement();
            body = firstChild(root, "Body");
        } catch (Exception e) {
            throw new IOException("HTTP " + status + ": no SOAP reply from " + url);
        }
        Element first = body == null ? null : firstChild(body, null);
        if (first == null) {
            throw new IOException("HTTP " + status + ": empty SOAP body from " + url);
        }
        if ("Fault".equals(first.getLocalName()) && SOAP_ENV.equals(first.getNamespaceURI())) {
            Element reason = firstChild(first, "faultstring");
            throw new IOException("SOAP fault: " + (reason == null ? "" : reason.getTextContent()));
        }
        if (status >= 400) {
            throw new IOException("HTTP " + status + " from " + url);
        }
        envelope.bodyIn = read(first);
    }

    private static SoapObject read(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                Element property = (Element) child;
                Object value = firstChild(property, null) == null && !property.getTextContent().isEmpty()
                        ? new org.ksoap2.serialization.SoapPrimitive(property.getTextContent())
                        : read(property);
                object.addProperty(property.getLocalName(), value);
            }
        }
        return object;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && (localName == null || localName.equals(child.getLocalName()))) {
                return (Element) child;
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
