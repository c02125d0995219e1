/*
 * Sends a CardActivate SOAP request with userid and tagid values to Global.Url and returns the
 * service's primitive reply as text. Unlike the other callers here, it reads the reply through
 * envelope.getResponse(). When any exception occurs it returns the fixed string "Error occured"
 * instead of null.
 */
package com.lorvito.it.yogapp;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceUpdate {


    private static String NAMESPACE = "";
    private static String URL = "";
    private static String SOAP_ACTION = "";

    /* Invoke this web service to change Activation status. */
    public static String invokeActivateWS(String accno, String tagid) {
        NAMESPACE = Global.Namespace;
        URL = Global.Url;
        SOAP_ACTION = "http://service.example/CardActivate";

        String resTxt = null;

        // Create request
        SoapObject request = new SoapObject(NAMESPACE, "CardActivate");
        PropertyInfo Parvalue = new PropertyInfo();
        Parvalue.setName("userid");
        // The accno argument goes out under the parameter name userid.
        Parvalue.setValue(accno);
        Parvalue.setType(String.class);
        request.addProperty(Parvalue);

        PropertyInfo Parvalue1 = new PropertyInfo();
        Parvalue1.setName("tagid");
        Parvalue1.setValue(tagid);
        Parvalue1.setType(String.class);
        request.addProperty(Parvalue1);

        // Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        // Encodes the request in the .NET ASMX style, as the other service callers do.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        try {
            // Invoke web service
            androidHttpTransport.call(SOAP_ACTION, envelope);

            // Get the response; a non-primitive response ends up in the error path
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

            return response.toString();

         } catch (Exception e) {
            e.printStackTrace();
            // Callers can tell this failure apart from a real reply only by comparing against this
            // exact text, spelling included.
            resTxt="Error occured";
        }

        return resTxt;
    }
}
