/*
 * Checks what the class scan registers in the running demo app. It covers services, daos and
 * components as beans, JPA dao classes in the persistence unit, and controls from a module zip and
 * from a smart-*.jar as actions. It also covers the catalogue of modules, beans and actions that
 * the admin action returns. DemoApp.port builds the plugin zip and jar before the server starts,
 * so the first test calls it directly and the others reach it through Browser. The module test
 * also scans a temporary app folder of its own to show how a cut-off zip is handled.
 */
package com.caltadex.core.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.sf.web.demo.DemoApp;
import com.sf.web.demo.DemoApp.Browser;
import com.sf.web.demo.DemoParaEncrypt;
import com.sf.web.demo.index.dao.DemoDao;
import com.sf.web.demo.index.service.impl.DemoServiceImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.springframework.orm.jpa.persistenceunit.MutablePersistenceUnitInfo;

/**
 * Registration and the action catalogue: what the class scan of the example web app registers.
 */
public class ClassScanTest {

	@Test
	public void servicesDaosAndComponentsAreBeans() throws Exception {
		DemoApp.port();
		assertTrue(SmartHelper.getBean("com.sf.web.demo.index.service.DemoService") instanceof DemoServiceImpl);
		assertTrue(SmartHelper.getBean("com.sf.web.demo.index.dao.DemoDao") instanceof DemoDao);
		assertTrue(SmartHelper.getBean("demoParaEncrypt") instanceof DemoParaEncrypt);
		// Each getBean call returns a new DemoParaEncrypt instance rather than one shared object.
		assertNotSame(SmartHelper.getBean("demoParaEncrypt"), SmartHelper.getBean("demoParaEncrypt"));
		// the JPA dao goes to the persistence unit, not to the bean factory
		assertFalse(SmartHelper.getApplicationContext().containsBean("com.sf.web.demo.index.dao.DemoRecordDao"));
		MutablePersistenceUnitInfo unit = new MutablePersistenceUnitInfo();
		unit.setPersistenceUnitName("demo");
		// The post-processor adds the scanned class names to the unit; only DemoRecordDao is
		// listed for the unit named demo.
		new SmartPersistenceUnitPostProcessor().postProcessPersistenceUnitInfo(unit);
		assertEquals(List.of("com.sf.web.demo.index.dao.DemoRecordDao"), unit.getManagedClassNames());
	}

	@Test
	public void moduleZipAndSmartJarClassesServeActions() throws Exception {
		Browser visitor = new Browser();
		assertEquals("plugin", visitor.json("/plugin/plugin/hello.do").get("tooltip"));
		assertEquals("jarplugin", visitor.json("/jarplugin/jarPlugin/hello.do").get("tooltip"));
		// After the scan, plugin.zip is gone and its classes sit unpacked under
		// module/plugin/WEB-INF/classes.
		assertFalse(new File(DemoApp.WEB_APP, "module/plugin.zip").exists());
		assertTrue(new File(DemoApp.WEB_APP, "module/plugin/WEB-INF/classes/com/sf/web/plugin/index/control/PluginControl.class").isFile());
		assertEquals("/module/plugin/", SmartModuleManager.getInstance().getModulePath("plugin"));

		// a zip cut off midway leaves a partly unpacked folder, which the next scan does not load
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("WEB-INF/"));
			zip.putNextEntry(new ZipEntry("WEB-INF/data.bin"));
			// 20000 seeded random bytes barely compress, so cutting the zip to 10000 bytes ends it
			// inside the data entry, after the WEB-INF folder entry.
			byte[] data = new byte[20000];
			new Random(1).nextBytes(data);
			zip.write(data);
		}
		Path app = Files.createTempDirectory("app");
		Files.createDirectories(app.resolve("module"));
		Files.write(app.resolve("module/broken.zip"), Arrays.copyOf(bytes.toByteArray(), 10000));
		// The first scan unpacks what it can; the folder is created before the cut-off entry is
		// reached.
		SmartModuleManager.getInstance().scanClasses(app + File.separator);
		assertTrue(Files.isDirectory(app.resolve("module/broken/WEB-INF")));
		// A second scan of the same folder returns an empty array, so the partly unpacked module
		// is not loaded.
		assertEquals(0, SmartModuleManager.getInstance().scanClasses(app + File.separator).length);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void actionCatalogueListsModulesBeansAndActions() throws Exception {
		// Asks for the sub-modules of module demo, and for the beans and the actions of bean user
		// in sub-module index.
		Map<String, Object> data = (Map<String, Object>) new Browser().login("admin")
				.json("/demo/admin/loadCatalogue.do?module=demo&subModule=index&bean=user").get("data");
		assertTrue(((List<String>) data.get("modules")).containsAll(List.of("demo", "system", "plugin")));
		assertEquals(List.of("index"), data.get("subModules"));
		assertTrue(((List<Map<String, Object>>) data.get("beans")).contains(Map.of("name", "user", "comment", "用户管理")));
		Map<String, Object> login = ((List<Map<String, Object>>) data.get("actions")).stream().filter(a -> "login".equals(a.get("name")))
				.findFirst().get();
		assertEquals("登录", login.get("comment"));
		// Parameter types are listed as Class toString values, with parameterComments in the same
		// order.
		assertEquals(List.of("class java.lang.String"), login.get("parameters"));
		assertEquals(List.of("用户名"), login.get("parameterComments"));
	}
}
