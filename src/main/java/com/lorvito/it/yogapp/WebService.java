/*
 * Makes SOAP 1.1 calls with ksoap2, one method per remote operation, each sending string
 * parameters and reading the first property of the response body. Depending on the method, that
 * text is split on "~", "#" or "$", or returned whole. On any exception the stack trace is printed
 * and null is returned. Each method reads Global.Namespace and Global.Url into the static fields
 * at the start, so those values must be set before the first call.
 */
package com.lorvito.it.yogapp;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebService {
    /**
     * Reassigned from Global on every call, so a changed Global.Namespace or Global.Url takes
     * effect on the next request.
     */
    private static String NAMESPACE = "";
    private static String URL = "";
    private static String SOAP_ACTION = "";
	 private static String SOAP_ACTION1 = "";
	 
	/**
	 * Calls GetCardDetails with tagid. The response is split on "~" and returned only
	 * when it has at least two fields. Example: "A~B~C" gives 3 fields, while "A~" gives ["A"]
	 * because split drops trailing empty strings, so the result is null.
	 */
	public static String[] invokeCardDetailsWS(String tagid,String webMethName)
	{
	String[] resTxt=null;
	  		  NAMESPACE=Global.Namespace;
	  		  URL=Global.Url;
	  	      SOAP_ACTION="http://posbilling.org/GetCardDetails";
	  	    String METHOD_NAME="GetCardDetails";
	     SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
	     PropertyInfo Parvalue = new PropertyInfo();
	     Parvalue.setName("tagid");
	     Parvalue.setValue(tagid);
	     Parvalue.setType(String.class);
	     Request.addProperty(Parvalue);
	 	
	HttpTransportSE androidHttpTransport;	
	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	// Tells ksoap2 to encode the request for a .NET service; every method here sets it.
	envelope.dotNet = true;
	String ContSplit[];
	envelope.setOutputSoapObject(Request);
	androidHttpTransport = new HttpTransportSE(URL); 
	try {
	// The call blocks on network I/O, so these methods must run off the Android main thread, where
	// a network call would throw and the method would return null.
	androidHttpTransport.call(SOAP_ACTION, envelope);

	String response1 ="";
	// A failure in the call, the cast or getProperty is caught below, which makes the method
	// return null.
	response1=((SoapObject) envelope.bodyIn).getProperty(0).toString();
	ContSplit=response1.split("~");
	
	// A single field means no card details were returned
	int len=ContSplit.length;
	if(len>1){

		resTxt=ContSplit;
		return resTxt;
	}
	else{
		return null;
	}

	}
	catch (Exception e) 
	{
	e.printStackTrace();
} 
// resTxt is still null here, so a failed call and a single-field reply both give null.
return resTxt;
}
	 
	/**
	 * Sends accno and returns the "#" fields with no minimum count: "A" gives ["A"] and an empty
	 * reply gives [""], so callers must check the length.
	 */
	public static String[] invokeUserWS(String accno)
	{
		String[] resTxt=null;

   		  NAMESPACE=Global.Namespace;
   		  URL=Global.Url;
   		  SOAP_ACTION1="http://posbilling.org/GetUserDetails"; 
		   String METHOD_NAME1 ="GetUserDetails";
		   SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME1);

	     PropertyInfo Parvalue = new PropertyInfo();
	     Parvalue.setName("accno");
	     Parvalue.setValue(accno);
	     Parvalue.setType(String.class);
	     Request.addProperty(Parvalue);
	 	
	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	envelope.dotNet = true;
	
	envelope.setOutputSoapObject(Request);
	
	HttpTransportSE androidHttpTransport = new HttpTransportSE(URL); 
	try {
	androidHttpTransport.call(SOAP_ACTION1, envelope);

	String response1 ="";
	response1=((SoapObject) envelope.bodyIn).getProperty(0).toString();
	String[] ContSplit=response1.split("#");
	return ContSplit;

	}
	catch (Exception e) 
	{
		e.printStackTrace();
	} 
	return resTxt;
	}
	
	/**
	 * Returns the first response property unsplit; null means the call or parsing failed.
	 */
	public static String invokeMemberWS(String qrcode)
	{
		String resTxt = null;

   		  NAMESPACE=Global.Namespace;
   		  URL=Global.Url;
   		  SOAP_ACTION1="http://posbilling.org/GetQrCode"; 
		   String METHOD_NAME1 ="GetQrCode";
		   SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME1);

	     PropertyInfo Parvalue = new PropertyInfo();
	     Parvalue.setName("qrcode");
	     Parvalue.setValue(qrcode);
	     Parvalue.setType(String.class);
	     Request.addProperty(Parvalue);
	 	
	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	envelope.dotNet = true;
	
	envelope.setOutputSoapObject(Request);
	
	HttpTransportSE androidHttpTransport = new HttpTransportSE(URL); 
	try {
	androidHttpTransport.call(SOAP_ACTION1, envelope);

	String response1 ="";
	response1=((SoapObject) envelope.bodyIn).getProperty(0).toString();
	
	return response1;

	}
	catch (Exception e) 
	{
		e.printStackTrace();
	} 
	return resTxt;
	}

	/**
	 * Sends tagid, paymode and eventname, in that order, to GetEventCardDetails.
	 */
	public static String[] invokeEventUserWS(String tagid,String paymode,String eventname)
	{
	String[] resTxt=null;
	  		  NAMESPACE=Global.Namespace;
	  		  URL=Global.Url;
	  	      SOAP_ACTION="http://posbilling.org/GetEventCardDetails";
	  	    String METHOD_NAME="GetEventCardDetails";
	  	    
	     SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
	     
	     	PropertyInfo ptagid= new PropertyInfo(); 
	     ptagid.setName("tagid");
	     ptagid.setValue(tagid);
	     ptagid.setType(String.class);
	     Request.addProperty(ptagid);
	     	
	     	PropertyInfo ppaymode= new PropertyInfo(); 
	     ppaymode.setName("paymode");
	     ppaymode.setValue(paymode);
	     ppaymode.setType(String.class);
	     Request.addProperty(ppaymode);
	     	
			PropertyInfo peventname= new PropertyInfo(); 
	     peventname.setName("eventname");
	     peventname.setValue(eventname);
	     peventname.setType(String.class);
	     Request.addProperty(peventname);
	     
	 	
	HttpTransportSE androidHttpTransport;
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	envelope.dotNet = true;
	String ContSplit[];
	envelope.setOutputSoapObject(Request);
	androidHttpTransport = new HttpTransportSE(URL); 
	try {
	androidHttpTransport.call(SOAP_ACTION, envelope);

	String response1 ="";
	response1=((SoapObject) envelope.bodyIn).getProperty(0).toString();
	// "$" is a regex metacharacter, so it is escaped. As with GetCardDetails, "A$B" gives ["A",
	// "B"] while "A" gives null.
	ContSplit=response1.split("\\$");
	
	int len=ContSplit.length;
	if(len>1){

		resTxt=ContSplit;
		return resTxt;
	}
	else{
		return null;
	}
	}
	catch (Exception e) 
	{
	e.printStackTrace();
} 
return resTxt;
}
	/**
	 * Sends LoginId and returns the "#"-split reply with no field-count check; null only on
	 * failure.
	 */
	public static String[] invokeKOTList(String LoginId)
	{
		String[] resTxt=null;

   		  NAMESPACE=Global.Namespace;
   		  URL=Global.Url;
   		  SOAP_ACTION1="http://posbilling.org/GetKOTUser"; 
		   String METHOD_NAME1 ="GetKOTUser";
		   SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME1);

	     PropertyInfo Parvalue = new PropertyInfo();
	     Parvalue.setName("LoginId");
	     Parvalue.setValue(LoginId);
	     Parvalue.setType(String.class);
	     Request.addProperty(Parvalue);
	 	
	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	envelope.dotNet = true;
	
	envelope.setOutputSoapObject(Request);
	
	HttpTransportSE androidHttpTransport = new HttpTransportSE(URL); 
	try {
	androidHttpTransport.call(SOAP_ACTION1, envelope);

	String response1 ="";
	response1=((SoapObject) envelope.bodyIn).getProperty(0).toString();
	String[] ContSplit=response1.split("#");
		
	return ContSplit;

	}
	catch (Exception e) 
	{
		e.printStackTrace();
	} 
	return resTxt;
	}	
	
}
