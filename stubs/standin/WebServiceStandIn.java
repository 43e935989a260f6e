/*
 * Stand-in for the remote servers that the obbetia library calls; it is not their software, only
 * what the library talks to. Run from the project's root: java stubs/standin/WebServiceStandIn.java <port>
 * On 127.0.0.1:<port> over HTTP:
 *  - POST /soap: the SOAP web service (family search and follows from families.txt, the app store
 *    from apps.txt, the user-management registration); an unknown function gets a SOAP Fault;
 *  - GET /files/<name>: the store's and the uploaded files, with an X-Cache header that says MISS
 *    the first time a file is fetched and HIT after that; GET /redirect?to=<path> redirects there;
 *  - POST /upload: an HTTP upload; it stores the body less the uploader's closing boundary line and
 *    answers with the file's URL.
 * On 127.0.0.1:<port + 1> over TCP: the TCP upload commands (begin-, updateheader-, end-), answered
 * with the stored file's URL.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WebServiceStandIn {
	static final String DATA = "stubs/standin/";
	static final String[] FAMILY_COLUMNS = { "id", "name", "nickname", "address", "realname" };
	static final Pattern SEARCH = Pattern.compile("search_family_by_(name|nickname|address|realname)(_line_number)?");
	static final Pattern BEGIN = Pattern.compile("begin-fileName=([^&]*)&fileSize=(\\d+)");
	static final Pattern HEADER = Pattern.compile("updateheader-offset=(\\d+)&len=(\\d+)");

	/** Each SOAP call, as "function arg0 arg1 ...", also kept here for a program that runs it in-process. */
	public final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
	private final int port;
	private final List<String[]> families = new ArrayList<>();
	private final Map<String, String[]> apps = new LinkedHashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final Set<String> fetched = ConcurrentHashMap.newKeySet();
	private final Set<String> follows = new HashSet<>();
	private final Map<String, String> clientIds = new ConcurrentHashMap<>();
	private final Map<String, String> numbers = new ConcurrentHashMap<>();
	private HttpServer http;
	private ServerSocket tcp;
	private Thread acceptor;
	private int uploads;

	public WebServiceStandIn(int port) throws IOException {
		this.port = port;
		for (String line : Files.readAllLines(Paths.get(DATA + "families.txt")))
			families.add(line.split("\t"));
		for (String line : Files.readAllLines(Paths.get(DATA + "apps.txt"))) {
			String[] app = line.split("\t");
			apps.put(app[0], app);
			files.put(app[4], Files.readAllBytes(Paths.get(DATA + "files/" + app[4])));
		}
	}

	public void start() throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		http.createContext("/", this::handle);
		http.start();
		tcp = new ServerSocket(port + 1, 0, loopback);
		acceptor = new Thread(() -> {
			try {
				while (true) {
					Socket socket = tcp.accept();
					new Thread(() -> tcpUpload(socket)).start();
				}
			} catch (IOException e) {
				// closed by stop()
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() throws IOException {
		http.stop(0);
		tcp.close();
		try {
			acceptor.join(); // the port is free only once the blocked accept has returned
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private String fileUrl(String name) {
		return "http://127.0.0.1:" + port + "/files/" + name;
	}

	private synchronized String store(String name, byte[] data) {
		String stored = ++uploads + "-" + name;
		files.put(stored, data);
		return fileUrl(stored);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (path.equals("/soap")) {
			soap(exchange, body);
		} else if (path.equals("/upload")) {
			// the uploader ends its payload with CRLF "--*****--" CRLF
			int end = Math.max(0, body.length - "\r\n--*****--\r\n".length());
			String disposition = exchange.getRequestHeaders().getFirst("Content-Disposition");
			String name = disposition != null && disposition.contains("filename=")
					? disposition.substring(disposition.indexOf("filename=") + 9) : "upload";
			reply(exchange, 200, (store(name, Arrays.copyOf(body, end)) + "\n").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/redirect")) {
			exchange.getResponseHeaders().add("Location", exchange.getRequestURI().getQuery().substring(3));
			reply(exchange, 302, new byte[0]);
		} else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
			String name = path.substring(7);
			exchange.getResponseHeaders().add("X-Cache", fetched.add(name) ? "MISS" : "HIT");
			reply(exchange, 200, files.get(name));
		} else {
			reply(exchange, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private void soap(HttpExchange exchange, byte[] body) throws IOException {
		String answer;
		int status = 200;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Node bodyNode = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body))
					.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
			Element function = elements(bodyNode).get(0);
			List<String> args = new ArrayList<>();
			for (Element arg : elements(function))
				args.add(arg.getTextContent());
			String name = function.getLocalName();
			System.out.println("call " + name + " " + args);
			calls.add((name + " " + String.join(" ", args)).trim());
			answer = "<" + name + "Response>" + returns(call(name, args, exchange)) + "</" + name + "Response>";
		} catch (Exception e) {
			status = 500;
			answer = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>";
		}
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ answer + "</soap:Body></soap:Envelope>";
		exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
		reply(exchange, status, envelope.getBytes(StandardCharsets.UTF_8));
	}

	private static List<Element> elements(Node parent) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				list.add((Element) n);
		return list;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A String is one text return, a list of rows one return a row, null no return. */
	@SuppressWarnings("unchecked")
	private static String returns(Object value) {
		if (value == null)
			return "";
		if (value instanceof String)
			return "<return>" + escape((String) value) + "</return>";
		StringBuilder xml = new StringBuilder();
		for (Map<String, String> row : (List<Map<String, String>>) value) {
			xml.append("<return>");
			for (Map.Entry<String, String> cell : row.entrySet())
				xml.append('<').append(cell.getKey()).append('>').append(escape(cell.getValue())).append("</").append(cell.getKey()).append('>');
			xml.append("</return>");
		}
		return xml.toString();
	}

	private List<Map<String, String>> familiesWhere(int column, String text) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (String[] family : families) {
			if (family[column].contains(text)) {
				Map<String, String> row = new LinkedHashMap<>();
				for (int i = 0; i < FAMILY_COLUMNS.length; i++)
					row.put(FAMILY_COLUMNS[i], family[i]);
				rows.add(row);
			}
		}
		return rows;
	}

	private synchronized Object call(String name, List<String> args, HttpExchange exchange) {
		Matcher search = SEARCH.matcher(name);
		if (search.matches()) {
			List<Map<String, String>> rows = familiesWhere(Arrays.asList(FAMILY_COLUMNS).indexOf(search.group(1)), args.get(0));
			if (search.group(2) != null)
				return String.valueOf(rows.size());
			if (args.size() < 3)
				return rows;
			int size = Integer.parseInt(args.get(1)), from = size * Integer.parseInt(args.get(2));
			return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
		}
		switch (name) {
		case "add_family_follow":
			return follows.add(args.get(0) + ">" + args.get(1)) ? "1" : "0";
		case "get_app_info": {
			String[] app = apps.get(args.get(0));
			List<Map<String, String>> rows = new ArrayList<>();
			if (app != null) {
				Map<String, String> row = new LinkedHashMap<>();
				row.put("ap_package", app[0]);
				row.put("ap_name", app[1]);
				row.put("vs_code", app[2]);
				row.put("vs_name", app[3]);
				row.put("vs_res", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + app[4]);
				row.put("vs_filesize", String.valueOf(files.get(app[4]).length));
				rows.add(row);
			}
			return rows;
		}
		case "getClientId":
			return clientIds.computeIfAbsent(args.get(0), id -> "client" + (clientIds.size() + 1));
		case "registerFromUM":
			if (!clientIds.containsValue(args.get(0)))
				throw new IllegalArgumentException("unknown client id " + args.get(0));
			String number = String.valueOf(100000 + numbers.size());
			numbers.put(number, args.get(0));
			return number;
		case "loginOutFromUM":
			if (!args.get(1).equals(numbers.get(args.get(0))))
				throw new IllegalArgumentException("number " + args.get(0) + " is not registered to " + args.get(1));
			return "1";
		default:
			throw new UnsupportedOperationException("no function " + name);
		}
	}

	/** Reads into buffer what comes before the sender pauses, as one command. */
	private static int command(Socket s, byte[] buffer) throws IOException {
		int n = s.getInputStream().read(buffer);
		s.setSoTimeout(50);
		try {
			for (int m; n > 0 && n < buffer.length && (m = s.getInputStream().read(buffer, n, buffer.length - n)) > 0;)
				n += m;
		} catch (SocketTimeoutException e) {
			// the pause that ends the command
		}
		s.setSoTimeout(0);
		return n;
	}

	/** Speaks the TCP uploader's commands; each command arrives after a pause of its own. */
	private void tcpUpload(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			byte[] buffer = new byte[65536];
			int n = command(s, buffer);
			Matcher begin = BEGIN.matcher(new String(buffer, 0, n, StandardCharsets.ISO_8859_1));
			if (!begin.matches())
				return;
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			long size = Long.parseLong(begin.group(2));
			while (data.size() < size && (n = in.read(buffer)) > 0)
				data.write(buffer, 0, n);
			byte[] file = data.toByteArray();
			while ((n = in.read(buffer)) > 0) {
				String command = new String(buffer, 0, n, StandardCharsets.ISO_8859_1);
				Matcher header = HEADER.matcher(command);
				if (command.startsWith("end-")) {
					String url = store(begin.group(1), file);
					s.getOutputStream().write(url.getBytes(StandardCharsets.UTF_8));
					s.getOutputStream().flush();
					System.out.println("stored " + url);
					return;
				} else if (header.lookingAt()) {
					int offset = Integer.parseInt(header.group(1));
					byte[] bytes = in.readNBytes(Integer.parseInt(header.group(2)));
					file = Arrays.copyOf(file, Math.max(file.length, offset + bytes.length));
					System.arraycopy(bytes, 0, file, offset, bytes.length);
				} else {
					file = Arrays.copyOf(file, file.length + n);
					System.arraycopy(buffer, 0, file, file.length - n, n);
				}
			}
		} catch (IOException e) {
			System.out.println("upload failed: " + e);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		new WebServiceStandIn(port).start();
		System.out.println("web-service stand-in on http://127.0.0.1:" + port + "/soap, TCP uploads on port " + (port + 1));
	}
}
