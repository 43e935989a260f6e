/*
 * Builds the request envelope as a DOM document, posts it with the function name as SOAPAction,
 * and parses the response with the same builder. The first element in the response body is either
 * a fault, which becomes error code 1 with its faultstring, or the answer, whose return elements
 * become rows or text. Any exception raised while building, sending or parsing becomes error code
 * 2 with the exception's text, so call returns a result instead of throwing.
 */
package obbetia.webservice.soap;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import obbetia.webservice.RemoteCallResult;

/**
 * Calls a function of a SOAP 1.1 service: its arguments go as arg0, arg1, ..., and each return
 * element of the answer becomes a text value or a row of named columns.
 */
public class SoapClient {
	static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	static final int ERROR_FAULT = 1;
	static final int ERROR_IO = 2;

	public static RemoteCallResult call(String url, String funcName, Object... args) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document request = builder.newDocument();
			Element envelope = request.createElementNS(ENVELOPE_NS, "soap:Envelope");
			Element body = request.createElementNS(ENVELOPE_NS, "soap:Body");
			// The function and argument elements have no namespace, so they are written without a
			// prefix inside the envelope. A null argument is sent as the text "null".
			Element function = request.createElement(funcName);
			for (int i = 0; i < args.length; i++) {
				Element arg = request.createElement("arg" + i);
				arg.setTextContent(String.valueOf(args[i]));
				function.appendChild(arg);
			}
			// appendChild returns the child it adds, so this chain nests Envelope, Body and the
			// function in that order.
			request.appendChild(envelope).appendChild(body).appendChild(function);

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The header value is the function name wrapped in double quotes.
			conn.setRequestProperty("SOAPAction", "\"" + funcName + "\"");
			OutputStream out = conn.getOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(request), new StreamResult(out));
			out.close();

			// For status 400 and above the body comes from the error stream, which is where a SOAP
			// 1.1 fault usually arrives, with status 500.
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			Document response = builder.parse(in);
			in.close();
			// A response with no Body, or with an empty one, gives a result holding null.
			Element answer = firstChild(response.getElementsByTagNameNS(ENVELOPE_NS, "Body").item(0));
			if (answer == null) {
				return new SoapCallResult(null);
			}
			if ("Fault".equals(answer.getLocalName())) {
				Node message = answer.getElementsByTagName("faultstring").item(0);
				return new SoapCallResult(ERROR_FAULT, message == null ? "fault" : message.getTextContent());
			}
			Vector<SoapObject> rows = new Vector<SoapObject>();
			String text = null;
			// Only elements named return count. A return with no child elements supplies text, and
			// a later one overwrites it. A return with children becomes a row of their names and
			// texts, so <return><id>3</id><name>A</name></return> gives id=3, name=A.
			for (Element ret = firstChild(answer); ret != null; ret = nextSibling(ret)) {
				if (!"return".equals(ret.getLocalName())) {
					continue;
				}
				Element column = firstChild(ret);
				if (column == null) {
					text = ret.getTextContent();
					continue;
				}
				SoapObject row = new SoapObject(null, "return");
				for (; column != null; column = nextSibling(column)) {
					row.addProperty(column.getLocalName(), column.getTextContent());
				}
				rows.add(row);
			}
			// When any row was found, text from childless returns is dropped. With neither rows
			// nor text, the result holds null.
			return new SoapCallResult(rows.isEmpty() ? text : rows);
		} catch (Exception e) {
			return new SoapCallResult(ERROR_IO, e.toString());
		}
	}

	/**
	 * Skips whitespace text and other non-element nodes; a null node gives null.
	 */
	private static Element firstChild(Node node) {
		Node child = node == null ? null : node.getFirstChild();
		while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
			child = child.getNextSibling();
		}
		return (Element) child;
	}

	private static Element nextSibling(Node node) {
		Node next = node.getNextSibling();
		while (next != null && next.getNodeType() != Node.ELEMENT_NODE) {
			next = next.getNextSibling();
		}
		return (Element) next;
	}
}
