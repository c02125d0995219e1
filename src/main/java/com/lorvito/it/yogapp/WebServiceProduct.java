/*
 * Sends a GetProductPOS SOAP request carrying one Product string to Global.Url and splits the text
 * of the first reply property on '~' into an array. The namespace and URL are copied from Global
 * into the static fields on each call. The method returns null if the call or the reply parsing
 * throws.
 */
package com.lorvito.it.yogapp;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceProduct {
    private static String NAMESPACE = "";
    private static String URL = "";

    private static String SOAP_ACTION = "";

    public static String[] invokeProductPOSWS(String Product) {
        NAMESPACE = Global.Namespace;
        URL = Global.Url;
        SOAP_ACTION = "http://service.example/GetProductPOS";

        String[] resTxt = null;
        // Create request
        SoapObject request = new SoapObject(NAMESPACE, "GetProductPOS");
        PropertyInfo parm1 = new PropertyInfo();
        parm1.setName("Product");
        parm1.setValue(Product);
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
            // String.split drops trailing empty fields, so "A~B~" gives ["A", "B"], and an empty
            // reply gives a one-element array holding "".
            return ContSplit.split("~");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resTxt;
    }

}
