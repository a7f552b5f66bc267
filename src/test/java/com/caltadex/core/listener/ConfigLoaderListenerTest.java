/*
 * Checks where settings come from, both through an admin request to the example's loadSetting
 * action and through SmartHelper directly. load runs ConfigLoaderListener on a mock servlet
 * context with a chosen location, replacing the settings SmartHelper serves for the whole process.
 * The database-mode test therefore reloads the file settings in finally, so later tests see them
 * again.
 */
package com.caltadex.core.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.smart.SmartHelper;
import com.sf.web.demo.DemoApp;
import com.sf.web.demo.DemoApp.Browser;

import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

/**
 * Configuration: the example web app reads its settings file, then jdbc.properties; the same
 * listener reads sys_setting when smartConfigFileLocation is "database".
 */
public class ConfigLoaderListenerTest {

	/**
	 * These init parameters give the listener the root key, the settings location and the
	 * container name.
	 */
	private static void load(String location) {
		MockServletContext context = new MockServletContext();
		context.addInitParameter("webAppRootKey", "smart-demo.root");
		context.addInitParameter("smartConfigFileLocation", location);
		context.addInitParameter("container.name", "demo");
		new ConfigLoaderListener().contextInitialized(new ServletContextEvent(context));
	}

	@Test
	public void settingsComeFromTheFileThenJdbcProperties() throws Exception {
		Browser admin = new Browser().login("admin");
		assertEquals("/login.jsp", admin.json("/demo/admin/loadSetting.do?key=auth.login.pages").get("tooltip"));
		assertEquals("H2", admin.json("/demo/admin/loadSetting.do?key=jdbc.database").get("tooltip"));
		assertEquals(1, (int) SmartHelper.getConfigResourceInteger("auth.check", 0));
	}

	@Test
	public void settingsComeFromSysSettingInDatabaseMode() throws Exception {
		DemoApp.port();
		JdbcDao jdbcDao = SmartHelper.getBean("jdbcDao");
		// The spaces around key and value exercise trimming: the setting is read back as demo.mode
		// with the value "database".
		jdbcDao.update("insert into sys_setting(id, value) values(?, ?)", new Object[] {" demo.mode ", " database "});
		try {
			load("database");
			assertEquals("database", SmartHelper.getConfigResourceString("demo.mode"));
			// Settings that exist only in the file, such as auth.login.pages, are absent in
			// database mode, while jdbc.database still comes from jdbc.properties.
			assertNull(SmartHelper.getConfigResourceString("auth.login.pages"));
			assertEquals("H2", SmartHelper.getConfigResourceString("jdbc.database"));
		} finally {
			jdbcDao.update("delete from sys_setting", new Object[] {});
			load("WEB-INF/config/smart.properties");
		}
		assertEquals("/login.jsp", SmartHelper.getConfigResourceString("auth.login.pages"));
	}
}
