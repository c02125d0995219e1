/*
 * Sends a GetEventName SOAP request with one EventDate string to Global.Url and returns the first
 * reply property split on '~'. The date is passed through as given, with no formatting here. Any
 * exception, including a reply body that is not a SoapObject, yields null.
 */
package com.lorvito.it.yogapp;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebserviceEvent {

    private static String NAMESPACE = "";
    private static String URL = "";

    private static String SOAP_ACTION = "";

    public static String[] invokeEventName(String EventDate) {
        NAMESPACE = Global.Namespace;
        URL = Global.Url;
        SOAP_ACTION = "http://service.example/GetEventName";

        // This value is returned only when the try block throws.
        String[] resTxt = null;


        // Create request
        SoapObject request = new SoapObject(NAMESPACE, "GetEventName");
        PropertyInfo Parvalue = new PropertyInfo();
        Parvalue.setName("EventDate");
        Parvalue.setValue(EventDate);
        Parvalue.setType(String.class);
        request.addProperty(Parvalue);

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
            // A reply "Yoga~Dance" returns two names, and a reply without '~' gives a one-element
            // array.
            return ContSplit.split("~");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resTxt;
    }


}
