/*
 * Holds app-wide state as public static fields that activities read and write directly instead of
 * passing values in intents. Nothing here synchronizes or saves them, and some start as null until
 * assigned.
 */
package com.lorvito.it.yogapp;

public class Global {

    public static String Bearerno;
    /**
     * Null until assigned; KotDeleteActivity sends it to the service as it stands to load the KOT
     * list.
     */
    public static String Memerno;
    public static String ClubMemerno;
    public static String TagID;
    public static String[] ProductList;
    public static String POSValue;
    public static String POSName;
    public static String LoginId = "1";
    public static String PayMode = "1";
    public static String PayType = "Member";
    public static String PrinterName;
    public static String Id = "";
    public static String PrePaid = "0";
    public static String UserName = "DemoUser";
    public static String UserId;
    public static String Namespace = "http://posbilling.example/";
    /**
     * Event_Form sets "1" when the member button is clicked and "2" for guest; the default is the
     * member value.
     */
    public static String EventType = "1";
    public static String EventName = "";
    /**
     * Event_Form writes the dd/MM/yyyy text from its date box here.
     */
    public static String EventDate = "";
    public static String LoginPage = "";
    public static String BillId = "";
    public static String PrintUserId = "";
    public static String BillPrint = "";
    public static String QrCode="";
    public static EscPosPrinter escPrinter=null;
    public static PrinterManager printerManager = null;
    public static String PrinterId="";
    public static String EventBill="";
    public static String PrinterStatus="1";
    public static String TableNo="";
    public static String TableName="";
    public static String ClubId;


        public static String Url = "http://192.168.1.240/posbilling/Service.asmx";
        public static String PhotoUrl="http://192.168.1.240/Photo/";
}
