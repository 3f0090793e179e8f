/* Small replacement for ksoap2 (not served here): the members the app calls, doing the real SOAP call over HTTP. */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/** Posts envelope.bodyOut in a SOAP envelope to the url and puts the answer's body element into envelope.bodyIn. */
public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * envelope.dotNet is never read here, whereas ksoap2 uses it when it writes the request.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws Exception {
		boolean soap12 = envelope.version == SoapEnvelope.VER12;
		String envNs = soap12 ? SoapEnvelope.ENV12 : SoapEnvelope.ENV11;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();

		Document request = builder.newDocument();
		Element env = request.createElementNS(envNs, "soap:Envelope");
		Element body = request.createElementNS(envNs, "soap:Body");
		request.appendChild(env).appendChild(body);
		SoapObject out = (SoapObject) envelope.bodyOut;
		Element method = request.createElementNS(out.getNamespace(), out.getName());
		body.appendChild(method);
		for (int i = 0; i < out.getPropertyCount(); i++) {
			Element property = request.createElementNS(out.getNamespace(), out.getPropertyName(i));
			// Each property is written as its String.valueOf text, whereas ksoap2 serializes
			// nested SoapObjects as child elements.
			property.setTextContent(String.valueOf(out.getProperty(i)));
			method.appendChild(property);
		}
		StringWriter xml = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(request), new StreamResult(xml));

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		if (soap12) {
			connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
		} else {
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", soapAction);
		}
		OutputStream os = connection.getOutputStream();
		os.write(xml.toString().getBytes("UTF-8"));
		os.close();
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
		}
		InputStream in = connection.getInputStream();
		Document response = builder.parse(in);
		in.close();
		Element answer = firstElement(response.getElementsByTagNameNS(envNs, "Body").item(0));
		envelope.bodyIn = toSoapObject(answer);
	}

	private static Element firstElement(Node node) {
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	/** An element with element children becomes a SoapObject, any other its text. */
	private static Object toSoapObject(Element element) {
		if (firstElement(element) == null) {
			// Leaf values come back as plain Strings here, whereas ksoap2 returns SoapPrimitive
			// objects.
			return element.getTextContent();
		}
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				object.addProperty(n.getLocalName(), toSoapObject((Element) n));
			}
		}
		return object;
	}
}
