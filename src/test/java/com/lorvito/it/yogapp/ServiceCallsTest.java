package com.lorvito.it.yogapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The service calls no screen makes, and how the SOAP stand-in's replies reach the callers. */
public class ServiceCallsTest extends AppTestBase {

    @Test
    public void textEmptyAndFailedRepliesReachTheCaller() throws Exception {
        assertEquals("P1", WebServicePOSID.invokePOSIDWS("Restaurant"));
        assertEquals("anyType{}", WebServicePOSID.invokePOSIDWS("Nowhere"));
        assertArrayEquals(new String[] {"Paneer Tikka (101)", "Veg Biryani (102)", "Masala Dosa (103)",
                "Fresh Lime Soda (104)"}, WebServiceProduct.invokeProductPOSWS("Restaurant"));
        assertEquals("Card Activated", WebServiceUpdate.invokeActivateWS("12", "09090909"));
        // With the server stopped, the POS lookup yields null while activation yields its own
        // error text, so each wrapper reports a failed call differently.
        service.stop();
        assertNull(WebServicePOSID.invokePOSIDWS("Restaurant"));
        assertEquals("Error occured", WebServiceUpdate.invokeActivateWS("12", "09090909"));
        service.start(0);
    }

    @Test
    public void staffCardLoginDetails() {
        // A known staff tag yields the login reply split on "~" into id, display name and mode; an
        // unknown tag gets the empty reply as its only element.
        assertArrayEquals(new String[] {"2", "Meera Events", "Event"}, WebserviceImage.invokeLoginWS("0e0f1011"));
        assertArrayEquals(new String[] {"anyType{}"}, WebserviceImage.invokeLoginWS("ffffffff"));
    }

    @Test
    public void printCheckGoesToThePrinterHost() {
        // The saved open KOT is what SavePOS bills; the first bill takes id 1001, which is field 1
        // of the "~"-split save reply.
        saveKot("04a1b2c3", "1");
        assertEquals("1001", WebServiceSave.invokePOSSaveWS("M1001")[1]);
        Global.PrinterName = url.replace("http://", "").replace("/posbilling/Service.asmx", "");
        WebServiceSave.invokePrintWS("1001");
        assertTrue(service.bills.get(0).printed);
    }
}
