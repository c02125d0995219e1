/*
 * Stand-in for ksoap2-android (no registry here serves it): only the members this app calls.
 * A text value of a reply element.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
