/*
 * Sends one GetAddGrid SOAP request with six string parameters, pos, product, qty, tagid, paymode
 * and bearerid, and returns the reply split on "~". Namespace and endpoint are read from Global on
 * each call. Any exception prints its stack trace and null is returned.
 */
package com.lorvito.it.yogapp;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Web Service class for Add Grid operations.
 */
public class WebServiceAddGrid {

    /**
     * Overwritten on every call from Global, so they hold only the values of the latest request.
     */
    private static String NAMESPACE = "";
    private static String URL = "";
    private static String SOAP_ACTION = "";

    /**
     * Get product details for add grid
     */
    public static String[] invokeProductRateWS(String pos, String product,
                                                String qty, String tagid,
                                                String paymode, String bearerid) {
        String[] resTxt = null;

        NAMESPACE = Global.Namespace;
        URL = Global.Url;
        SOAP_ACTION = "http://posbilling.org/GetAddGrid";

        String METHOD_NAME = "GetAddGrid";

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        // Parameters are added in the order of these blocks, all typed as String, so qty travels
        // as text such as "2".
        PropertyInfo parm1 = new PropertyInfo();
        parm1.setName("pos");
        parm1.setValue(pos);
        parm1.setType(String.class);
        request.addProperty(parm1);

        PropertyInfo parm2 = new PropertyInfo();
        parm2.setName("product");
        parm2.setValue(product);
        parm2.setType(String.class);
        request.addProperty(parm2);

        PropertyInfo parm3 = new PropertyInfo();
        parm3.setName("qty");
        parm3.setValue(qty);
        parm3.setType(String.class);
        request.addProperty(parm3);

        PropertyInfo parm4 = new PropertyInfo();
        parm4.setName("tagid");
        parm4.setValue(tagid);
        parm4.setType(String.class);
        request.addProperty(parm4);

        PropertyInfo parm5 = new PropertyInfo();
        parm5.setName("paymode");
        parm5.setValue(paymode);
        parm5.setType(String.class);
        request.addProperty(parm5);

        PropertyInfo parm6 = new PropertyInfo();
        parm6.setName("bearerid");
        parm6.setValue(bearerid);
        parm6.setType(String.class);
        request.addProperty(parm6);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);

             String response1 = ((SoapObject) envelope.bodyIn)
                    .getProperty(0).toString();
            // No field count is checked: "A~B" gives two elements and a reply without "~" gives
            // one, so callers must check the length before indexing.
            String[] ContSplit = response1.split("~");
            return ContSplit;

        } catch (Exception e) {
            e.printStackTrace();
        } 

        // resTxt is still null here, so null means the call or parsing failed.
        return resTxt;
    }
}
