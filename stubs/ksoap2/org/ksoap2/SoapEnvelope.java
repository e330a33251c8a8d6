/*
 * Small replacement for ksoap2's envelope (ksoap2 is not served by the package registries): the
 * SOAP version and the bodies going out and coming in.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
