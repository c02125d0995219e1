/*
 * Sends point-of-sale requests to a remote SOAP web service and turns each reply into a string or
 * string array for the caller. Each public static method follows the same path: it copies the
 * namespace and endpoint from Global into the shared static fields, builds a SoapObject whose
 * string properties are serialized in the order they are added, wraps it in a SOAP 1.1 envelope,
 * and posts it with HttpTransportSE. It then reads property 0 of the response body, either
 * returning it as text or splitting it on "~" or "#". Failures are caught inside each method and
 * come back as an "Error occured" array, a null, or nothing, depending on the method. The static
 * action and URL fields are shared by every method and are overwritten at the start of each call,
 * so they hold whatever the last call set.
 */
package com.lorvito.it.yogapp;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceSave {
	/**
	 * Namespace and endpoint are reassigned from Global at the start of each call, so changes to
	 * Global take effect on the next request; most methods read the endpoint into a local URL1
	 * that shadows the field of the same name.
	 */
	private static String NAMESPACE = "";
	private static String URL = "";
	private static String URL1 = "";

	/**
	 * Action fields are shared across methods: SOAP_ACTION4 serves both SavePOSKOT and
	 * SavePOSEvent, SOAP_ACTION2 serves PrintReceipt, PrintProvReceipt, PrintEventTicket and
	 * LoadKot, and SOAP_ACTION5 serves the three KOT/event receipt prints, so each field holds the
	 * last action assigned to it.
	 */
	private static String SOAP_ACTION = "";
	private static String SOAP_ACTION1 = "";
	private static String SOAP_ACTION2 = "";
	private static String SOAP_ACTION3 = "";
	private static String SOAP_ACTION4 = "";
	private static String SOAP_ACTION5 = "";
	private static String SOAP_ACTION6 = "";
	private static String SOAP_ACTION7 = "";

	/**
	 * Calls SavePOS with only the member number and returns the "~"-separated reply unchecked, so
	 * callers must test the array length themselves; on any exception it returns the
	 * single-element array ["Error occured"].
	 */
	public static String[] invokePOSSaveWS(String memberno) {

		NAMESPACE = Global.Namespace;
		URL = Global.Url;
		SOAP_ACTION = "http://posbilling.org/SavePOS";

		String[] resTxt = null;

		SoapObject request = new SoapObject(NAMESPACE, "SavePOS");

		PropertyInfo Parvalue = new PropertyInfo();
		Parvalue.setName("memberno");
		Parvalue.setValue(memberno);
		Parvalue.setType(String.class);
		request.addProperty(Parvalue);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// With dotNet set, ksoap2 writes the parameters in the form ASP.NET web services expect;
		// the same setting is used by every request in this class.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		try {
			// Blocking HTTP round trip; any network error, a body that is not a SoapObject, or a
			// missing property 0 all throw and land in the catch block below.
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;

			// The first response property is split on "~". For example, "12~Saved" gives ["12",
			// "Saved"]. A reply with no "~" comes back as a one-element array holding the whole
			// text.
			String[] ContSplit = result.getProperty(0).toString().split("~");

			return ContSplit;

		} catch (Exception e) {
			e.printStackTrace();
			// Failure is reported in-band as one element, so callers cannot tell it apart from a
			// server reply whose text is exactly "Error occured".
			resTxt = new String[1];
			resTxt[0] = "Error occured";
			return resTxt;
		}

	}

	/**
	 * Posts SavePOSKOT with fourteen string fields covering member, amount, payment, room,
	 * employee and table details, all sent as xsd strings whatever their meaning; it returns the
	 * reply split on "~".
	 */
	public static String[] invokePOSKOTSaveWS(String memberno, String userid,
			String netamount, String tagid, String posname, String posdetails,
			String posheader, String printer, String prepaidbal,
			String paytype, String roomno, String empno, String AffiliateMember, String Tablenumber) {

		NAMESPACE = Global.Namespace;
		URL = Global.Url;
		SOAP_ACTION4 = "http://posbilling.org/SavePOSKOT";

		String[] resTxt = null;
		String response1 = null;
		SoapObject request = new SoapObject(NAMESPACE, "SavePOSKOT");
		String[] ContSplit;
		PropertyInfo Parvalue = new PropertyInfo();
		Parvalue.setName("memberno");
		Parvalue.setValue(memberno);
		Parvalue.setType(String.class);
		request.addProperty(Parvalue);

		PropertyInfo Parvalue1 = new PropertyInfo();
		Parvalue1.setName("userid");
		Parvalue1.setValue(userid);
		Parvalue1.setType(String.class);
		request.addProperty(Parvalue1);

		PropertyInfo Parvalue2 = new PropertyInfo();
		Parvalue2.setName("netamount");
		Parvalue2.setValue(netamount);
		Parvalue2.setType(String.class);
		request.addProperty(Parvalue2);

		PropertyInfo Parvalue3 = new PropertyInfo();
		Parvalue3.setName("tagid");
		Parvalue3.setValue(tagid);
		Parvalue3.setType(String.class);
		request.addProperty(Parvalue3);

		PropertyInfo Parvalue4 = new PropertyInfo();
		Parvalue4.setName("posname");
		Parvalue4.setValue(posname);
		Parvalue4.setType(String.class);
		request.addProperty(Parvalue4);

		PropertyInfo Parvalue5 = new PropertyInfo();
		Parvalue5.setName("posdetails");
		Parvalue5.setValue(posdetails);
		Parvalue5.setType(String.class);
		request.addProperty(Parvalue5);

		PropertyInfo Parvalue6 = new PropertyInfo();
		Parvalue6.setName("posheader");
		Parvalue6.setValue(posheader);
		Parvalue6.setType(String.class);
		request.addProperty(Parvalue6);

		PropertyInfo Parvalue7 = new PropertyInfo();
		Parvalue7.setName("printer");
		Parvalue7.setValue(printer);
		Parvalue7.setType(String.class);
		request.addProperty(Parvalue7);

		PropertyInfo Parvalue8 = new PropertyInfo();
		Parvalue8.setName("prepaidbal");
		Parvalue8.setValue(prepaidbal);
		Parvalue8.setType(String.class);
		request.addProperty(Parvalue8);

		PropertyInfo Parvalue9 = new PropertyInfo();
		Parvalue9.setName("paytype");
		Parvalue9.setValue(paytype);
		Parvalue9.setType(String.class);
		request.addProperty(Parvalue9);

		PropertyInfo Parvalue10 = new PropertyInfo();
		Parvalue10.setName("roomno");
		Parvalue10.setValue(roomno);
		Parvalue10.setType(String.class);
		request.addProperty(Parvalue10);

		PropertyInfo Parvalue11 = new PropertyInfo();
		Parvalue11.setName("empno");
		Parvalue11.setValue(empno);
		Parvalue11.setType(String.class);
		request.addProperty(Parvalue11);

		PropertyInfo Parvalue12 = new PropertyInfo();
		Parvalue12.setName("AffiliateMember");
		Parvalue12.setValue(AffiliateMember);
		Parvalue12.setType(String.class);
		request.addProperty(Parvalue12);
		
		PropertyInfo Parvalue13 = new PropertyInfo();
		Parvalue13.setName("Tablenumber");
		Parvalue13.setValue(Tablenumber);
		Parvalue13.setType(String.class);
		request.addProperty(Parvalue13);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		try {
			androidHttpTransport.call(SOAP_ACTION4, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;

			response1 = result.getProperty(0).toString();
			ContSplit = response1.split("~");
			// A reply needs at least one "~" to count as success; for example "Saved" splits to
			// ["Saved"], length 1, so the caller receives ["Error !"], while "45~Saved" is
			// returned as ["45", "Saved"].
			if (ContSplit.length < 2)
				ContSplit[0] = "Error !";

			return ContSplit;

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = new String[1];
			resTxt[0] = "Error occured";
			return resTxt;
		}

	}

	/**
	 * Overloads the one-argument invokePOSSaveWS but calls SavePOSEvent instead of SavePOS,
	 * sending productname, Bearedid and PayMode where the KOT save sends posdetails, posheader and
	 * Tablenumber.
	 */
	public static String[] invokePOSSaveWS(String memberno, String userid,
			String netamount, String tagid, String posname,
			String productname, String printer, String prepaidbal,
			String paytype, String roomno, String empno, String AffiliateMember, String Bearedid, String PayMode)
	{

		NAMESPACE = Global.Namespace;
		URL = Global.Url;
		// Reuses SOAP_ACTION4 from the KOT save, overwriting its value with the SavePOSEvent
		// action for this call.
		SOAP_ACTION4 = "http://posbilling.org/SavePOSEvent";

		String[] resTxt = null;
		String response1 = null;
		SoapObject request = new SoapObject(NAMESPACE, "SavePOSEvent");
		String[] ContSplit;
		PropertyInfo Parvalue = new PropertyInfo();
		Parvalue.setName("memberno");
		Parvalue.setValue(memberno);
		Parvalue.setType(String.class);
		request.addProperty(Parvalue);

		PropertyInfo Parvalue1 = new PropertyInfo();
		Parvalue1.setName("userid");
		Parvalue1.setValue(userid);
		Parvalue1.setType(String.class);
		request.addProperty(Parvalue1);

		PropertyInfo Parvalue2 = new PropertyInfo();
		Parvalue2.setName("netamount");
		Parvalue2.setValue(netamount);
		Parvalue2.setType(String.class);
		request.addProperty(Parvalue2);

		PropertyInfo Parvalue3 = new PropertyInfo();
		Parvalue3.setName("tagid");
		Parvalue3.setValue(tagid);
		Parvalue3.setType(String.class);
		request.addProperty(Parvalue3);

		PropertyInfo Parvalue4 = new PropertyInfo();
		Parvalue4.setName("posname");
		Parvalue4.setValue(posname);
		Parvalue4.setType(String.class);
		request.addProperty(Parvalue4);

		PropertyInfo Parvalue5 = new PropertyInfo();
		Parvalue5.setName("productname");
		Parvalue5.setValue(productname);
		Parvalue5.setType(String.class);
		request.addProperty(Parvalue5);

		PropertyInfo Parvalue7 = new PropertyInfo();
		Parvalue7.setName("printer");
		Parvalue7.setValue(printer);
		Parvalue7.setType(String.class);
		request.addProperty(Parvalue7);

		PropertyInfo Parvalue8 = new PropertyInfo();
		Parvalue8.setName("prepaidbal");
		Parvalue8.setValue(prepaidbal);
		Parvalue8.setType(String.class);
		request.addProperty(Parvalue8);

		PropertyInfo Parvalue9 = new PropertyInfo();
		Parvalue9.setName("paytype");
		Parvalue9.setValue(paytype);
		Parvalue9.setType(String.class);
		request.addProperty(Parvalue9);

		PropertyInfo Parvalue10 = new PropertyInfo();
		Parvalue10.setName("roomno");
		Parvalue10.setValue(roomno);
		Parvalue10.setType(String.class);
		request.addProperty(Parvalue10);

		PropertyInfo Parvalue11 = new PropertyInfo();
		Parvalue11.setName("empno");
		Parvalue11.setValue(empno);
		Parvalue11.setType(String.class);
		request.addProperty(Parvalue11);

		PropertyInfo Parvalue12 = new PropertyInfo();
		Parvalue12.setName("AffiliateMember");
		Parvalue12.setValue(AffiliateMember);
		Parvalue12.setType(String.class);
		request.addProperty(Parvalue12);
		
		PropertyInfo Parvalue13 = new PropertyInfo();
		Parvalue13.setName("Bearedid");
		Parvalue13.setValue(Bearedid);
		Parvalue13.setType(String.class);
		request.addProperty(Parvalue13);
		
		PropertyInfo Parvalue14 = new PropertyInfo();
		Parvalue14.setName("PayMode");
		Parvalue14.setValue(PayMode);
		Parvalue14.setType(String.class);
		request.addProperty(Parvalue14);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		try {
			androidHttpTransport.call(SOAP_ACTION4, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;

			response1 = result.getProperty(0).toString();
			ContSplit = response1.split("~");
			// Same success rule as the KOT save: fewer than two "~"-separated parts replaces the
			// first part with "Error !" and returns that one-element array.
			if (ContSplit.length < 2)
				ContSplit[0] = "Error !";

			return ContSplit;

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = new String[1];
			resTxt[0] = "Error occured";
			return resTxt;
		}

	}

	/**
	 * Asks the service on the printer host to print the check with this id; the call is
	 * fire-and-forget, so the caller gets no result and errors are only printed to the stack
	 * trace.
	 */
	public static void invokePrintWS(String id) {
		NAMESPACE = Global.Namespace;
		// The print service runs on the printer host, not on the main service URL
		String URL1 = "http://" + Global.PrinterName + "/posbilling/Service.asmx";
		SOAP_ACTION1 = "http://posbilling.org/PrintCheck";

		SoapObject request = new SoapObject(NAMESPACE, "PrintCheck");

		PropertyInfo Parvalue = new PropertyInfo();
		Parvalue.setName("id");
		Parvalue.setValue(id);
		Parvalue.setType(String.class);
		request.addProperty(Parvalue);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL1);

		try {
			androidHttpTransport.call(SOAP_ACTION1, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;

			// The reply is read, which still throws if the body has no property 0, but its value
			// is never returned or used.
			String response1 = result.getProperty(0).toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Requests PrintReceipt for the given id and returns the raw text of property 0 with no
	 * splitting.
	 */
	public static String invokePrintReceiptWS(String id) {
		NAMESPACE = Global.Namespace;
		String URL1 = Global.Url;
		SOAP_ACTION2 = "http://posbilling.org/PrintReceipt";

		String resTxt = null;

		SoapObject request = new SoapObject(NAMESPACE, "PrintReceipt");

		PropertyInfo Parvalue = new PropertyInfo();
		Parvalue.setName("id");
		Parvalue.setValue(id);
		Parvalue.setType(String.class);
		request.addProperty(Parvalue);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL1);

		try {
			androidHttpTransport.call(SOAP_ACTION2, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;

			String response1 = result.getProperty(0).toString();
			return response1;
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the array-returning save methods, failure here is a null return, so callers
			// must null-check before using the text.
			return resTxt;
		}

	}

	/**
	 * Same request and reply handling as invokePrintReceiptWS, but for the PrintProvReceipt
	 * operation; it also returns null on failure.
	 */
	public static String invokeProvPrintReceiptWS(String id) {
		NAMESPACE = Global.Namespace;
		String URL1 = Global.Url;
		SOAP_ACTION2 = "http://posbilling.org/PrintProvReceipt";

		String resTxt = null;

		SoapObject request = new SoapObject(NAMESPACE, "PrintProvReceipt");

		PropertyInfo Parvalue = new PropertyInfo();
		Parvalue.setName("id");
		Parvalue.setValue(id);
		Parvalue.setType(String.class);
		request.addProperty(Parvalue);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL1);

		try {
			androidHttpTransport.call(SOAP_ACTION2, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;

			String response1 = result.getProperty(0).toString();
			return response1;
		} catch (Exception e) {
			e.printStackTrace();
			return resTxt;
		}

	}

	/**
	 * Sends PrintKotReceipt for the id and returns the reply text, or null if the call or reply
	 * parsing throws.
	 */
	public static String invokePrintKotReceiptWS(String id) {
		NAMESPACE = Global.Namespace;
		String URL1 = Global.Url;
		SOAP_ACTION5 = "http://posbilling.org/PrintKotReceipt";

		String resTxt = null;

		SoapObject request = new SoapObject(NAMESPACE, "PrintKotReceipt");

		PropertyInfo Parvalue = new PropertyInfo();
		Parvalue.setName("id");
		Parvalue.setValue(id);
		Parvalue.setType(String.class);
		request.addProperty(Parvalue);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL1);

		try {
			androidHttpTransport.call(SOAP_ACTION5, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;

			String response1 = result.getProperty(0).toString();
			return response1;
		} catch (Exception e) {
			e.printStackTrace();
			return resTxt;
		}

	}

	/**
	 * Sends PrintEventReceipt through the shared SOAP_ACTION5 field and returns the raw reply
	 * text, or null on failure.
	 */
	public static String invokePrintEventReceiptWS(String id) {
		NAMESPACE = Global.Namespace;
		String URL1 = Global.Url;
		SOAP_ACTION5 = "http://posbilling.org/PrintEventReceipt";

		String resTxt = null;

		SoapObject request = new SoapObject(NAMESPACE, "PrintEventReceipt");

		PropertyInfo Parvalue = new PropertyInfo();
		Parvalue.setName("id");
		Parvalue.setValue(id);
		Parvalue.setType(String.class);
		request.addProperty(Parvalue);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL1);

		try {
			androidHttpTransport.call(SOAP_ACTION5, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;

			String response1 = result.getProperty(0).toString();
			return response1;
		} catch (Exception e) {
			e.printStackTrace();
			return resTxt;
		}

	}

	/**
	 * Posts SaveEventsMember with ten string fields, including the date, amount and count as plain
	 * text, and returns the reply split on "#"; on exception it returns ["Error occured"].
	 */
	public static String[] invokeEventSaveWS(String MemberID, String MemberAccNo, String UserId,
			String TransDate, String EventName, String PayMode,String Amount, String CardId,
			String Userdetails, String Count) {
		NAMESPACE = Global.Namespace;
		URL = Global.Url;
		SOAP_ACTION = "http://posbilling.org/SaveEventsMember";

		String[] resTxt = null;

		SoapObject request = new SoapObject(NAMESPACE, "SaveEventsMember");

		PropertyInfo Parvalue = new PropertyInfo();
		Parvalue.setName("MemberID");
		Parvalue.setValue(MemberID);
		Parvalue.setType(String.class);
		request.addProperty(Parvalue);
		

		PropertyInfo Parvalue1 = new PropertyInfo();
		Parvalue1.setName("MemberAccNo");
		Parvalue1.setValue(MemberAccNo);
		Parvalue1.setType(String.class);
		request.addProperty(Parvalue1);
		
		PropertyInfo Parvalue2 = new PropertyInfo();
		Parvalue2.setName("UserId");
		Parvalue2.setValue(UserId);
		Parvalue2.setType(String.class);
		request.addProperty(Parvalue2);
		
		PropertyInfo Parvalue3 = new PropertyInfo();
		Parvalue3.setName("TransDate");
		Parvalue3.setValue(TransDate);
		Parvalue3.setType(String.class);
		request.addProperty(Parvalue3);
		
		PropertyInfo Parvalue4 = new PropertyInfo();
		Parvalue4.setName("EventName");
		Parvalue4.setValue(EventName);
		Parvalue4.setType(String.class);
		request.addProperty(Parvalue4);
		
		PropertyInfo Parvalue5 = new PropertyInfo();
		Parvalue5.setName("PayMode");
		Parvalue5.setValue(PayMode);
		Parvalue5.setType(String.class);
		request.addProperty(Parvalue5);
		
		PropertyInfo Parvalue6 = new PropertyInfo();
		Parvalue6.setName("Amount");
		Parvalue6.setValue(Amount);
		Parvalue6.setType(String.class);
		request.addProperty(Parvalue6);
		
		PropertyInfo Parvalue7 = new PropertyInfo();
		Parvalue7.setName("CardId");
		Parvalue7.setValue(CardId);
		Parvalue7.setType(String.class);
		request.addProperty(Parvalue7);
		
		PropertyInfo Parvalue8 = new PropertyInfo();
		Parvalue8.setName("Userdetails");
		Parvalue8.setValue(Userdetails);
		Parvalue8.setType(String.class);
		request.addProperty(Parvalue8);
		
		PropertyInfo Parvalue9 = new PropertyInfo();
		Parvalue9.setName("Count");
		Parvalue9.setValue(Count);
		Parvalue9.setType(String.class);
		request.addProperty(Parvalue9);
		

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;

			String response1 = result.getProperty(0).toString();
			// The regex "\\#" matches a literal "#", and trailing empty parts are dropped, so
			// "12#Booked#" gives ["12", "Booked"] and a reply with no "#" comes back whole as one
			// element.
			String[] ContSplit = response1.split("\\#");
			if (ContSplit.length < 1)
				ContSplit[0] = "Error !";

			return ContSplit;

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = new String[1];
			resTxt[0] = "Error occured";
			return resTxt;
		}

	}

	/**
	 * Fetches PrintEventTicket for the given ID and returns its "#"-separated parts; on failure it
	 * returns null rather than an error array.
	 */
	public static String[] invokePrintEvemntMemberWS(String ID) {
		NAMESPACE = Global.Namespace;
		String URL1 = Global.Url;
		SOAP_ACTION2 = "http://posbilling.org/PrintEventTicket";

		String[] resTxt = null;

		SoapObject request = new SoapObject(NAMESPACE, "PrintEventTicket");
		PropertyInfo Parvalue = new PropertyInfo();
		Parvalue.setName("ID");
		Parvalue.setValue(ID);
		Parvalue.setType(String.class);
		request.addProperty(Parvalue);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL1);

		try {
			androidHttpTransport.call(SOAP_ACTION2, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;

			String response1 = result.getProperty(0).toString();

			// An empty reply splits to [""], length 1, so the guard does not replace it and the
			// caller receives a single empty string.
			String[] ContSplit = response1.split("\\#");
			if (ContSplit.length < 1)
				ContSplit[0] = "Error !";
			return ContSplit;
		} catch (Exception e) {
			e.printStackTrace();

			return resTxt;
		}

	}

	/**
	 * Loads KOT data for an id on behalf of the logged-in user and returns the "~"-separated
	 * reply; on exception it returns null.
	 */
	public static String[] invokeLoadKotWS(String id) {
		NAMESPACE = Global.Namespace;
		String URL1 = Global.Url;
		SOAP_ACTION2 = "http://posbilling.org/LoadKot";

		String[] resTxt = null;

		SoapObject request = new SoapObject(NAMESPACE, "LoadKot");

		PropertyInfo Parvalue = new PropertyInfo();
		Parvalue.setName("id");
		Parvalue.setValue(id);
		Parvalue.setType(String.class);
		request.addProperty(Parvalue);

		// The login id comes from Global.LoginId at call time rather than from a parameter, so it
		// must be set before this method runs; KotDelete and both bill-reprint loaders do the
		// same.
		PropertyInfo login = new PropertyInfo();
		login.setName("loginid");
		login.setValue(Global.LoginId);
		login.setType(String.class);
		request.addProperty(login);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL1);

		try {
			androidHttpTransport.call(SOAP_ACTION2, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;

			String[] ContSplit = result.getProperty(0).toString().split("~");

			// As in the save methods, a reply without a "~" is reported as ["Error !"], for
			// example "none" becomes ["Error !"].
			if (ContSplit.length < 2)
				ContSplit[0] = "Error !";
			return ContSplit;
		} catch (Exception e) {
			e.printStackTrace();

			return resTxt;
		}

	}

	/**
	 * Calls LoadKotDelete for an id and returns the reply split on "#", with no login id sent; it
	 * returns null on failure.
	 */
	public static String[] invokeLoadKotDeleteWS(String id) {
		NAMESPACE = Global.Namespace;
		String URL1 = Global.Url;
		SOAP_ACTION6 = "http://posbilling.org/LoadKotDelete";

		String[] resTxt = null;

		SoapObject request = new SoapObject(NAMESPACE, "LoadKotDelete");

		PropertyInfo Parvalue = new PropertyInfo();
		Parvalue.setName("id");
		Parvalue.setValue(id);
		Parvalue.setType(String.class);
		request.addProperty(Parvalue);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL1);

		try {
			androidHttpTransport.call(SOAP_ACTION6, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;

			// Here "#" is passed unescaped, which matches the same literal character as "\\#" in
			// the event methods, so "a#b" gives ["a", "b"].
			String[] ContSplit = result.getProperty(0).toString().split("#");

			if (ContSplit.length < 1)
				ContSplit[0] = "No Record Found !";
			return ContSplit;
		} catch (Exception e) {
			e.printStackTrace();
			return resTxt;
		}

	}

	/**
	 * Calls KotDelete with the id and the current Global.LoginId and returns the service's raw
	 * reply text, or null if anything throws.
	 */
	public static String invokeLoadDeleteWS(String id) {
		NAMESPACE = Global.Namespace;
		String URL1 = Global.Url;
		SOAP_ACTION3 = "http://posbilling.org/KotDelete";

		String resTxt = null;

		SoapObject request = new SoapObject(NAMESPACE, "KotDelete");

		PropertyInfo Parvalue = new PropertyInfo();
		Parvalue.setName("id");
		Parvalue.setValue(id);
		Parvalue.setType(String.class);
		request.addProperty(Parvalue);

		PropertyInfo userid = new PropertyInfo();
		userid.setName("loginid");
		userid.setValue(Global.LoginId);
		userid.setType(String.class);
		request.addProperty(userid);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL1);

		try {
			androidHttpTransport.call(SOAP_ACTION3, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;

			String response1 = result.getProperty(0).toString();
			return response1;
		} catch (Exception e) {
			e.printStackTrace();
			return resTxt;
		}

	}

	/**
	 * Takes no arguments and lists bills for reprint for Global.LoginId, returning the
	 * "#"-separated parts or null on failure.
	 */
	public static String[] invokeLoadBillWS() {
		NAMESPACE = Global.Namespace;
		String URL1 = Global.Url;
		SOAP_ACTION7 = "http://posbilling.org/LoadBillRePrint";

		String[] resTxt = null;

		SoapObject request = new SoapObject(NAMESPACE, "LoadBillRePrint");

		PropertyInfo userid = new PropertyInfo();
		userid.setName("loginid");
		userid.setValue(Global.LoginId);
		userid.setType(String.class);
		request.addProperty(userid);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL1);

		try {
			androidHttpTransport.call(SOAP_ACTION7, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;

			// Each "#"-separated part is returned as one string, so any parsing into individual
			// fields is left to the caller.
			String[] ContSplit = result.getProperty(0).toString().split("#");

			if (ContSplit.length < 1)
				ContSplit[0] = "No Record Found !";
			return ContSplit;
		} catch (Exception e) {
			e.printStackTrace();
			return resTxt;
		}

	}

	/**
	 * Same as invokeLoadBillWS but calls LoadEveBillRePrint, again through the shared SOAP_ACTION7
	 * field.
	 */
	public static String[] invokeLoadEveBillWS() {
		NAMESPACE = Global.Namespace;
		String URL1 = Global.Url;
		SOAP_ACTION7 = "http://posbilling.org/LoadEveBillRePrint";

		String[] resTxt = null;

		SoapObject request = new SoapObject(NAMESPACE, "LoadEveBillRePrint");

		PropertyInfo userid = new PropertyInfo();
		userid.setName("loginid");
		userid.setValue(Global.LoginId);
		userid.setType(String.class);
		request.addProperty(userid);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL1);

		try {
			androidHttpTransport.call(SOAP_ACTION7, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;

			String[] ContSplit = result.getProperty(0).toString().split("#");

			if (ContSplit.length < 1)
				ContSplit[0] = "No Record Found !";
			return ContSplit;
		} catch (Exception e) {
			e.printStackTrace();
			return resTxt;
		}

	}

	/**
	 * Sends PrintSingleKotReceipt for one id and returns the raw reply text; like the other print
	 * calls, it returns null on failure.
	 */
	public static String invokeSinglePrintKotReceiptWS(String id) {
		NAMESPACE = Global.Namespace;
		String URL1 = Global.Url;
		SOAP_ACTION5 = "http://posbilling.org/PrintSingleKotReceipt";

		String resTxt = null;

		SoapObject request = new SoapObject(NAMESPACE, "PrintSingleKotReceipt");

		PropertyInfo Parvalue = new PropertyInfo();
		Parvalue.setName("id");
		Parvalue.setValue(id);
		Parvalue.setType(String.class);
		request.addProperty(Parvalue);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL1);

		try {
			androidHttpTransport.call(SOAP_ACTION5, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;

			String response1 = result.getProperty(0).toString();
			return response1;
		} catch (Exception e) {
			e.printStackTrace();
			return resTxt;
		}

	}

}
