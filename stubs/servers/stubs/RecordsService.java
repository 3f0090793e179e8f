/*
 * Replacement for the records web service (APP.asmx: GetStartStopReportApp, GetMaintenanceHistoryApp,
 * GetAppHistory). It answers each SOAP call on loopback with the rows of that method in a data file
 * (stubs/data/records.xml) whose DeviceID is the device asked (Did or DeviceID) and whose date
 * (GpsDatetime or MaintenanceDate) lies between StartTime and EndTime (rows without a date, the totals,
 * come when any row does), as the .NET DataSet text
 * (<NewDataSet><Table>...</Table>...</NewDataSet>) that the app's XMLContentHandler reads.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class RecordsService {
	private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

	private final Document data;
	private final HttpServer server;

	public RecordsService(String dataFile) throws Exception {
		data = parse(java.nio.file.Files.readAllBytes(new File(dataFile).toPath()));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/service/APP.asmx", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/service/APP.asmx";
	}

	public void close() {
		server.stop(0);
	}

	private static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	private static Element firstElement(Node node) {
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String text(Element row, String name) {
		NodeList list = row.getElementsByTagName(name);
		return list.getLength() == 0 ? null : list.item(0).getTextContent();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Document request = parse(exchange.getRequestBody().readAllBytes());
			Element method = firstElement(request.getElementsByTagNameNS("*", "Body").item(0));
			Map<String, String> params = new HashMap<>();
			for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					params.put(n.getLocalName(), n.getTextContent());
				}
			}
			String device = params.containsKey("Did") ? params.get("Did") : params.get("DeviceID");
			String from = params.get("StartTime"), to = params.get("EndTime");

			StringWriter dataSet = new StringWriter();
			Transformer rows = TransformerFactory.newInstance().newTransformer();
			rows.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			dataSet.write("<NewDataSet>");
			StringWriter totals = new StringWriter(); // rows without a date (the totals), sent with rows of the range
			boolean inRange = false;
			NodeList sections = data.getElementsByTagName(method.getLocalName());
			for (Node row = sections.getLength() == 0 ? null : sections.item(0).getFirstChild(); row != null; row = row.getNextSibling()) {
				if (!(row instanceof Element) || !device.equals(text((Element) row, "DeviceID"))) {
					continue;
				}
				String date = text((Element) row, "GpsDatetime");
				date = date != null ? date : text((Element) row, "MaintenanceDate");
				String when = date == null ? null : date.substring(0, 19).replace('T', ' ');
				if (when == null) {
					rows.transform(new DOMSource(row), new StreamResult(totals));
				} else if (when.compareTo(from) >= 0 && when.compareTo(to) <= 0) {
					rows.transform(new DOMSource(row), new StreamResult(dataSet));
					inRange = true;
				}
			}
			dataSet.write((inRange ? totals.toString() : "") + "</NewDataSet>");

			Document answer = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element env = answer.createElementNS(SOAP12, "soap:Envelope");
			Element body = answer.createElementNS(SOAP12, "soap:Body");
			Element response = answer.createElementNS(method.getNamespaceURI(), method.getLocalName() + "Response");
			Element result = answer.createElementNS(method.getNamespaceURI(), method.getLocalName() + "Result");
			result.setTextContent(dataSet.toString());
			answer.appendChild(env).appendChild(body).appendChild(response).appendChild(result);
			StringWriter xml = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(answer), new StreamResult(xml));
			byte[] bytes = xml.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			// Any failure, such as a request with no SOAP Body, no Did or DeviceID, a missing
			// StartTime or EndTime when a dated row matches, or a date shorter than 19 characters,
			// gives a bare 500 with no body in this stub, unlike an ASMX service, which answers a
			// failed call with a 500 carrying a SOAP Fault envelope.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		}
	}
}
