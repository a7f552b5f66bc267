package com.sf.web.demo;

import java.io.File;
import java.util.Collections;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the example web app in Jetty 9.4, JSP included, on this machine's loopback address:
 * mvn test-compile exec:java serves src/test/webapp on http://localhost:8080/.
 */
public class DemoServer {

	public static Server start(File webAppDir, int port) throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		connector.setPort(port);
		server.addConnector(connector);

		WebAppContext webApp = new WebAppContext(webAppDir.getCanonicalPath(), "/");
		webApp.setParentLoaderPriority(true);
		// the core's TLD lies in its classes folder here, not in a jar under WEB-INF/lib
		webApp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/classes/.*");
		webApp.setAttribute("org.eclipse.jetty.containerInitializers",
				Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		webApp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		webApp.addBean(new ServletContainerInitializersStarter(webApp), true);
		webApp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webApp);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(new File("src/test/webapp"), 8080).join();
	}
}
