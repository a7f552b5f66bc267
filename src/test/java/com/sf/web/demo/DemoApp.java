/*
 * Prepares and starts the demo web app once per JVM and gives tests a small HTTP client. On its
 * first call, port() copies src/test/webapp to target/demo-webapp and compiles two control classes
 * with the system Java compiler. It packs one as a module zip and the other as a jar in
 * WEB-INF/lib, then starts the server and keeps its port for later calls. Browser builds every
 * request through port(), so a test that uses only Browser still starts the app. Each Browser has
 * its own cookie store and so its own session, and its json helper fails the test on any status
 * other than 200.
 */
package com.sf.web.demo;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.springframework.util.FileSystemUtils;

/**
 * Boots the example web app once for all tests, from a copy under target/ that also holds a module
 * zip and a smart-*.jar made here; a Browser calls it with its own cookies.
 */
public class DemoApp {

	public static final File WEB_APP = new File("target/demo-webapp");
	/**
	 * Stays 0 until the server has started; it is read and set only inside the synchronized
	 * port().
	 */
	private static int port;

	public static synchronized int port() throws Exception {
		// The class lock with this zero check makes concurrent first calls start only one server.
		if (0 == port) {
			// Deleting the copy first drops modules unpacked by an earlier run, so the scan finds
			// plugin.zip again.
			FileSystemUtils.deleteRecursively(WEB_APP);
			FileSystemUtils.copyRecursively(new File("src/test/webapp"), WEB_APP);
			Path classes = compilePlugins();
			zip(classes.resolve("plugin"), "WEB-INF/classes/", new File(WEB_APP, "module/plugin.zip"));
			zip(classes.resolve("jar"), "", new File(WEB_APP, "WEB-INF/lib/smart-demo-plugin.jar"));
			// Asks for port 0 so a free port is chosen; the first connector reports the one
			// actually bound.
			Server server = DemoServer.start(WEB_APP, 0);
			port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return port;
	}

	/**
	 * The format arguments are the package module, the class name prefix and the text returned in
	 * tooltip; SmartNoSecurityFilter lets a visitor call hello without a login.
	 */
	private static final String CONTROL = "package com.sf.web.%s.index.control;\n"
			+ "public class %sControl {\n"
			+ "  @com.caltadex.core.annotation.SmartNoSecurityFilter\n"
			+ "  public com.caltadex.core.smart.SmartView hello() { return com.caltadex.core.smart.SmartView.SUCCESS(\"%s\"); }\n}\n";

	/**
	 * A control for the module zip (/plugin/plugin/hello.do) and one for the jar
	 * (/jarplugin/jarPlugin/hello.do), compiled apart from the test classes.
	 */
	private static Path compilePlugins() throws IOException {
		Path dir = Paths.get("target/plugins");
		FileSystemUtils.deleteRecursively(dir);
		// The plugin control goes in folder plugin for the zip and the jarplugin control in folder
		// jar; each compiles into its own folder so the two outputs stay apart.
		Path[] sources = {source(dir, "plugin", "plugin", "Plugin"), source(dir, "jar", "jarplugin", "JarPlugin")};
		for (Path source : sources) {
			// The test class path is passed so the annotation and SmartView resolve; a nonzero
			// result from run means the source did not compile.
			int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"),
					"-d", source.getParent().toString(), source.toString());
			if (0 != rc) {
				throw new IllegalStateException("cannot compile " + source);
			}
			// The source is deleted so only class files are packed.
			Files.delete(source);
		}
		return dir;
	}

	private static Path source(Path dir, String folder, String module, String name) throws IOException {
		Path source = dir.resolve(folder).resolve(name + "Control.java");
		Files.createDirectories(source.getParent());
		Files.write(source, String.format(CONTROL, module, name, module).getBytes(StandardCharsets.UTF_8));
		return source;
	}

	/**
	 * Every folder comes as an entry before the files in it, as SmartModuleManager unpacks them.
	 */
	private static void zip(Path root, String prefix, File target) throws IOException {
		target.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(target.toPath())); Stream<Path> paths = Files.walk(root)) {
			// For WEB-INF/classes/, the folder entries WEB-INF/ and WEB-INF/classes/ are written
			// first; split drops the trailing empty part.
			if (!prefix.isEmpty()) {
				String folder = "";
				for (String part : prefix.split("/")) {
					folder += part + "/";
					out.putNextEntry(new ZipEntry(folder));
				}
			}
			// Sorting puts each folder before its contents, because a parent path sorts before its
			// children.
			for (Path path : (Iterable<Path>) paths.sorted()::iterator) {
				// Entry names use / on every platform; root itself has an empty relative name and
				// is skipped below.
				String name = prefix + root.relativize(path).toString().replace(File.separatorChar, '/');
				if (path.equals(root)) {
					continue;
				}
				out.putNextEntry(new ZipEntry(Files.isDirectory(path) ? name + "/" : name));
				if (!Files.isDirectory(path)) {
					Files.copy(path, out);
				}
			}
		}
	}

	/**
	 * One visitor: its own cookies, so its own session.
	 */
	public static class Browser {
		private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

		public HttpResponse<String> get(String path, String... headers) throws Exception {
			return client.send(request(path, headers), HttpResponse.BodyHandlers.ofString());
		}

		public HttpResponse<byte[]> bytes(String path) throws Exception {
			return client.send(request(path), HttpResponse.BodyHandlers.ofByteArray());
		}

		private HttpRequest request(String path, String... headers) throws Exception {
			HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create("http://localhost:" + port() + path));
			if (headers.length > 0) {
				// headers takes name and value pairs, so the varargs must come in pairs.
				builder.headers(headers);
			}
			return builder.build();
		}

		@SuppressWarnings("unchecked")
		public Map<String, Object> json(String path, String... headers) throws Exception {
			HttpResponse<String> response = get(path, headers);
			// Non-200 answers become assertion errors, so checks of 302, 403 or 500 use get
			// instead.
			if (200 != response.statusCode()) {
				throw new AssertionError(path + " answered " + response.statusCode());
			}
			return new ObjectMapper().readValue(response.body(), Map.class);
		}

		public Browser login(String userName) throws Exception {
			Map<String, Object> result = json("/demo/user/login.do?userName=" + userName);
			// A login that answers error JSON, such as one refused by the session limit, fails
			// here with the whole result in the message.
			if (!"success".equals(result.get("status"))) {
				throw new AssertionError("login " + userName + ": " + result);
			}
			return this;
		}
	}

	public static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
