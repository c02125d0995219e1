/*
 * Stand-in for ksoap2-android (no registry here serves it): only the members this app calls.
 * One named request parameter; its value is written as the element's text.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
    String name;
    Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
    }
}
