/*
 * Calls two SOAP operations at Global.Url. invokeLoginWS sends GetLoginDetails for a tag id and
 * splits the first reply property on '~'. invokeLogincheckWS sends LoginCheck with a username and
 * password and returns the first reply property as text. Both methods refresh the shared static
 * namespace and URL from Global on each call and return null when the exchange fails. The two
 * operations keep their action strings in separate fields, SOAP_ACTION and SOAP_ACTION1.
 */
package com.lorvito.it.yogapp;

import java.io.IOException;
import java.net.MalformedURLException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/* Class that has methods for:
    Invoking web service to fill login details
    Invoking web service to check login request.
* */
public class WebserviceImage {

    private static String NAMESPACE = "";
    private static String URL = "";
     private static String SOAP_ACTION = "";
    /**
     * Only invokeLogincheckWS sets this field, so the login-details call never overwrites it.
     */
    private static String SOAP_ACTION1 = "";

    /* This method is to fill login details returning an array */
    public static String[] invokeLoginWS(String tagid) {
        NAMESPACE = Global.Namespace;
        URL = Global.Url;
        String[] resTxt = null;
        SOAP_ACTION = "http://service.example/GetLoginDetails";

        try {
            // Create request
            SoapObject request = new SoapObject(NAMESPACE, "GetLoginDetails");
            PropertyInfo Parvalue = new PropertyInfo();
            Parvalue.setName("tagid");
             Parvalue.setValue(tagid);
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
                // For example, "A~B~C" becomes three entries, and split drops any trailing empty
                // fields.
                return ContSplit.split("~");

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resTxt;
    }


/* This method is to check login request */
    public static String invokeLogincheckWS(String username, String password) {

        NAMESPACE = Global.Namespace;
        URL = Global.Url;
        String resTxt = null;

        SOAP_ACTION1 = "http://service.example/LoginCheck";

        try {

            // Create request
            SoapObject request = new SoapObject(NAMESPACE, "LoginCheck");
            PropertyInfo parameter1 = new PropertyInfo();
            parameter1.setName("username");
            // Both credentials are sent as plain String properties in the SOAP body, and this
            // method applies no hashing or encoding of its own.
            parameter1.setValue(username);
            parameter1.setType(String.class);
            request.addProperty(parameter1);

            PropertyInfo parameter2 = new PropertyInfo();
            parameter2.setName("password");
            parameter2.setValue(password);
            parameter2.setType(String.class);
            request.addProperty(parameter2);

            // Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // Create HTTP call object
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            try {
                // Invoke web service
                androidHttpTransport.call(SOAP_ACTION1, envelope);
                // Get the response
                SoapObject response1 = (SoapObject) envelope.bodyIn;
                String ContSplit = response1.getProperty(0).toString();
                // A 9-character result is treated as an empty response
                if (ContSplit.length()==9) {
                    ContSplit = "";
                }
                // Callers therefore see three outcomes: the reply text, "" for a 9-character
                // reply, or null from the catch paths.
                return ContSplit;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            // Only exceptions thrown while building the request, envelope or transport reach this
            // handler, because the inner catch already takes every Exception from the call.
            e.printStackTrace();
        }

        return resTxt;
    }






}
