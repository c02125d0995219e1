/*
 * Fetches the POS list and the table list over SOAP; each method sends Global.LoginId as UserID to
 * Global.Url. The GetPOS reply is split on "~" and the GetTableList reply on "#", with no
 * field-count check. Any exception prints its stack trace and null is returned. Both methods
 * overwrite the shared static NAMESPACE, URL and SOAP_ACTION before building the request.
 */
package com.lorvito.it.yogapp;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Web Service class for POS-specific operations.
 * Handles POS list and table list calls.
 */
public class WebServicePOS {
    private static String NAMESPACE = "";
    private static String URL = "";
    private static String SOAP_ACTION = "";

    /**
     * Get list of POS terminals for the current user
     */
    public static String[] invokePOSWS() {
        String[] resTxt = null;

        NAMESPACE = Global.Namespace;
        URL = Global.Url;
        SOAP_ACTION = "http://posbilling.org/GetPOS";

        String METHOD_NAME = "GetPOS";

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        PropertyInfo Parvalue = new PropertyInfo();
        Parvalue.setName("UserID");
        // Global.LoginId must already be set from login, since it is the only value sent.
        Parvalue.setValue(Global.LoginId);
        Parvalue.setType(String.class);
        request.addProperty(Parvalue);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            String response1 = ((SoapObject) envelope.bodyIn)
                    .getProperty(0).toString();
            // "P1~P2" gives two entries; callers must check the length before indexing.
            String[] ContSplit = response1.split("~");
            return ContSplit;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resTxt;
    }

    /**
     * Get table list for the current user
     */
    public static String[] invokeTableWS() {
        String[] resTxt = null;

        NAMESPACE = Global.Namespace;
        URL = Global.Url;
        SOAP_ACTION = "http://posbilling.org/GetTableList";

        String METHOD_NAME = "GetTableList";

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        PropertyInfo Parvalue = new PropertyInfo();
        Parvalue.setName("UserID");
        Parvalue.setValue(Global.LoginId);
        Parvalue.setType(String.class);
        request.addProperty(Parvalue);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            String response1 = ((SoapObject) envelope.bodyIn)
                    .getProperty(0).toString();
            // This list is split on "#", not "~", so a reply such as "T1#T2" gives two entries.
            String[] ContSplit = response1.split("#");
            return ContSplit;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resTxt;
    }
}
