/*
 * Stand-in for ksoap2-android (no registry here serves it): only the members this app calls.
 * A SOAP envelope: bodyOut is the request element, bodyIn the element read from the reply body.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public Object bodyIn;
    public Object bodyOut;

    public SoapEnvelope(int version) {
    }
}
