/*
 * Sends single-string SOAP 1.1 requests to the service at Global.Url and returns the first
 * property of the reply body as text. invokePOSIDWS sends GetPOSID with posname, and
 * invokeProductName sends GetProductName with Pos. Both methods first copy Global.Namespace and
 * Global.Url into the shared static fields, so they use whatever those globals hold at call time.
 * Each call blocks until the HTTP exchange ends and returns null when anything throws.
 */
package com.lorvito.it.yogapp;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServicePOSID {
    /**
     * These fields are shared by both methods and rewritten at the start of every call, so they
     * only hold the values of the most recent request.
     */
    private static String NAMESPACE = "";
    private static String URL = "";
    private static String SOAP_ACTION = "";

    /* Invoke web service getting POSID based on POS name. */
    public static String invokePOSIDWS(String posname) {
        NAMESPACE = Global.Namespace;
        URL = Global.Url;
        SOAP_ACTION = "http://service.example/GetPOSID";

        String resTxt = null;
        // Create request
        SoapObject request = new SoapObject(NAMESPACE, "GetPOSID");
        PropertyInfo parm1 = new PropertyInfo();
        parm1.setName("posname");
        parm1.setValue(posname);
        parm1.setType(String.class);
        request.addProperty(parm1);

        // Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        // Makes ksoap2 encode the request in the style that .NET ASMX services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        try {
            // Invoke web service
            androidHttpTransport.call(SOAP_ACTION, envelope);
            // Get the response
             SoapObject response = (SoapObject) envelope.bodyIn;
            // Only the first child of the response body is read. A missing child, a body that is
            // not a SoapObject, or a network error all end in the catch block.
            String ContSplit = response.getProperty(0).toString();
            return ContSplit;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resTxt;
    }

    public static String invokeProductName(String Pos) {
        NAMESPACE = Global.Namespace;
        URL = Global.Url;
        SOAP_ACTION = "http://service.example/GetProductName";

        String resTxt = null;
        // Create request
        SoapObject request = new SoapObject(NAMESPACE, "GetProductName");
        PropertyInfo parm1 = new PropertyInfo();
        parm1.setName("Pos");
        parm1.setValue(Pos);
        parm1.setType(String.class);
        request.addProperty(parm1);

        // Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        try {
            // Invoke web service
            androidHttpTransport.call(SOAP_ACTION, envelope);
            // Get the response
            SoapObject response = (SoapObject) envelope.bodyIn;
            String ContSplit = response.getProperty(0).toString();
            return ContSplit;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // resTxt is never assigned, so callers get null on any failure rather than an error text.
        return resTxt;
    }
}
