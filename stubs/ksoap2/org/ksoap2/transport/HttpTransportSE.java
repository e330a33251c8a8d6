/*
 * Small replacement for ksoap2's HTTP transport: POSTs the envelope's request with the SOAPAction
 * header and the timeout, and reads the reply into the envelope. An HTTP error or a SOAP fault throws.
 */
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Unlike ksoap2's call(String, SoapEnvelope), which accepts any SoapEnvelope, this stub
     * accepts only a SoapSerializationEnvelope.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.createRequest();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conn.setRequestProperty("SOAPAction", soapAction);
            conn.setFixedLengthStreamingMode(request.length);
            OutputStream out = conn.getOutputStream();
            out.write(request);
            out.close();
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                InputStream error = conn.getErrorStream();
                if (status == HttpURLConnection.HTTP_INTERNAL_ERROR && error != null) {
                    // SOAP 1.1 sends its faults with status 500: the fault's text is thrown
                    envelope.parseResponse(error);
                }
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            InputStream in = conn.getInputStream();
            envelope.parseResponse(in);
            in.close();
        } finally {
            conn.disconnect();
        }
    }
}
