/*
 * Sends the envelope's SoapObject as a SOAP 1.1 POST and stores the first result element's text in
 * the envelope.
 */
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for ksoap2's HttpTransportSE (ksoap2 is not served): sends the envelope's call as a real
 * SOAP 1.1 POST and puts the first value of the response body's result into the envelope.
 */
public class HttpTransportSE {
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	/**
	 * Ignored here, whereas ksoap2 uses it to keep the request and response text.
	 */
	public boolean debug;
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		SoapObject rpc = (SoapObject) envelope.bodyOut;
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"").append(SOAP_NS).append("\"><soap:Body>")
				.append("<").append(rpc.getName()).append(" xmlns=\"").append(rpc.getNamespace()).append("\">");
		for (Map.Entry<String, Object> p : rpc.getProperties().entrySet()) {
			body.append("<").append(p.getKey()).append(">").append(escape(String.valueOf(p.getValue())))
					.append("</").append(p.getKey()).append(">");
		}
		body.append("</").append(rpc.getName()).append("></soap:Body></soap:Envelope>");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		if (conn.getResponseCode() != 200) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		byte[] reply = in.readAllBytes();
		in.close();
		envelope.bodyIn = parseResult(reply);
	}

	/** The text of the first element inside the body's response element. */
	private static SoapPrimitive parseResult(byte[] reply) throws IOException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(reply));
			Element response = firstChild((Element) doc.getElementsByTagNameNS(SOAP_NS, "Body").item(0));
			Element result = response == null ? null : firstChild(response);
			if (result == null) {
				return null;
			}
			// Always a SoapPrimitive of the element's whole text, so complex results flatten and a
			// fault returns text instead of raising SoapFault as ksoap2 does.
			return new SoapPrimitive(result.getTextContent());
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static Element firstChild(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
