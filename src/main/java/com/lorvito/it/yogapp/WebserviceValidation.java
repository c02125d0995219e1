/*
 * Sends a PaymodeValidation SOAP request to Global.Url with seven string fields describing a
 * payment: member account, user, amount, POS name, pay mode, tag id and pay type. It returns the
 * first reply property as text. The namespace and URL are copied from Global into static fields on
 * each call. Any exception during the call or while reading the reply is printed and yields null.
 */
package com.lorvito.it.yogapp;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Class to validate amount transaction via webservice.
 **/
public class WebserviceValidation {
    private static String NAMESPACE = "";
    private static String URL = "";

     private static String SOAP_ACTION = "";

    private static String SOAP_ACTION1 = "";

    public static String invokeValidationWS(String memberaccno, String userno, String amount, String posname, String paymode, String tagid, String paytype) {
        NAMESPACE = Global.Namespace;
        URL = Global.Url;
       SOAP_ACTION = "http://service.example/PaymodeValidation";

        String resTxt = null;
         // Create request
        SoapObject request = new SoapObject(NAMESPACE, "PaymodeValidation");
        PropertyInfo request1 = new PropertyInfo();
        request1.setName("memberaccno");
        request1.setValue(memberaccno);
        request1.setType(String.class);
        request.addProperty(request1);

        PropertyInfo request2 = new PropertyInfo();
        request2.setName("userno");
        request2.setValue(userno);
        request2.setType(String.class);
        request.addProperty(request2);

        PropertyInfo request3 = new PropertyInfo();
        request3.setName("amount");
        // The amount is sent as a String, so whatever text the caller passes, for example
        // "150.00", goes out unchanged with no numeric check here.
        request3.setValue(amount);
        request3.setType(String.class);
        request.addProperty(request3);

        PropertyInfo request4 = new PropertyInfo();
        request4.setName("posname");
        request4.setValue(posname);
        request4.setType(String.class);
        request.addProperty(request4);

        PropertyInfo request5 = new PropertyInfo();
        request5.setName("paymode");
        request5.setValue(paymode);
        request5.setType(String.class);
        request.addProperty(request5);

        PropertyInfo request6 = new PropertyInfo();
        request6.setName("tagid");
        request6.setValue(tagid);
        request6.setType(String.class);
        request.addProperty(request6);

        PropertyInfo request7 = new PropertyInfo();
        request7.setName("paytype");
        request7.setValue(paytype);
        request7.setType(String.class);
        // ksoap2 serializes properties in the order they are added, so this sequence sets the
        // order of the fields in the request body.
        request.addProperty(request7);


        // Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        // Invoke web service

        try {
        androidHttpTransport.call(SOAP_ACTION, envelope);
        // Get the response
        SoapObject result = (SoapObject) envelope.bodyIn;

        // The validation outcome is whatever text the server puts in the first reply property, and
        // this method does not interpret it.
        String response = result.getProperty(0).toString();
        return response;
         }

        catch (Exception e) {
        e.printStackTrace();
         }

        return resTxt;
        }






}
