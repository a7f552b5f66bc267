/*
 * Exercises JdbcDao against the example app's database, and BasicJdbcDao paging on several
 * in-memory databases. The example dao is fetched once and shared by the tests. The example-dao
 * test is a chain of writes and reads on demo_user in which each step depends on the rows left by
 * earlier ones, so its steps cannot be reordered freely. The paging test builds its own five-row
 * table per database kind, and the last test uses JdbcConnectionFactory directly, including a
 * batch whose failure must leave no rows.
 */
package com.caltadex.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.caltadex.core.dao.page.Paging;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.smart.SmartHelper;
import com.sf.web.demo.DemoApp;
import com.sf.web.demo.index.dao.DemoDao;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The JDBC dao and direct JDBC on the example web app's database, and the paging SQL of each
 * database kind.
 */
public class JdbcDaoTest {

	private static DemoDao dao;

	@BeforeClass
	public static void boot() throws Exception {
		// Runs once before every test in this class; the shared dao means rows changed in one test
		// remain for the next.
		DemoApp.port();
		dao = SmartHelper.getBean(DemoDao.class);
	}

	@Test
	public void jdbcDaoBeanIsThePrimaryPrototype() throws Exception {
		JdbcDao jdbcDao = SmartHelper.getBean(JdbcDao.class);
		// The bean fetched by type is exactly JdbcDao, and a lookup by name yields a different
		// instance, as with a prototype-scoped bean.
		assertSame(JdbcDao.class, jdbcDao.getClass());
		assertNotSame(jdbcDao, SmartHelper.getBean("jdbcDao"));
		// The database the dao reaches reports itself as H2.
		assertEquals("H2", DatabaseMetaDataSupport.processDatabaseMetaData(DatabaseMetaData::getDatabaseProductName));
	}

	@Test
	public void exampleDaoWritesReadsAndPages() throws Exception {
		// Later steps use this id, so dave must stay in the table until deleteUser at the end.
		long id = dao.insertUser("dave", 50);
		assertTrue(id > 0);
		assertEquals(1, dao.update("update demo_user set age=? where user_id=?", new Object[] {51, id}));
		assertEquals(51, (int) dao.getValue("select age from demo_user where user_id=?", new Object[] {id}, "age"));
		assertEquals(id, (long) dao.getLong("select user_id as id from demo_user where user_name=?", new Object[] {"dave"}));
		// getLong reads the column aliased as id, so aliasing age as id returns the age, 51.
		assertEquals(51L, (long) dao.getLong("select age as id from demo_user where user_id=?", new Object[] {id}));

		String sql = "select user_id, user_name from demo_user where user_id=?";
		// By default map keys are camel-cased column names, so user_id becomes userId.
		assertEquals(Map.of("userId", id, "userName", "dave"), dao.queryForSingle(sql, new Object[] {id}));
		DemoDao casing = SmartHelper.getBean(DemoDao.class);
		casing.enableUpperCaseKey();
		// With upper-case keys the map keys are the column names in upper case, in select order;
		// lower-case keys give them in lower case.
		assertEquals(Arrays.asList("USER_ID", "USER_NAME"), new ArrayList<>(casing.queryForSingle(sql, new Object[] {id}).keySet()));
		casing.enableLowerCaseKey();
		assertEquals(Arrays.asList("user_id", "user_name"), new ArrayList<>(casing.queryForSingle(sql, new Object[] {id}).keySet()));

		// Each statement of the batch reports one changed row.
		assertEquals(Arrays.asList(1, 1), Arrays.stream(dao.batchUpdate("insert into demo_user(user_name, age) values(?, ?)",
				Arrays.asList(new Object[] {"e1", 1}, new Object[] {"e2", 2}))).boxed().collect(Collectors.toList()));
		Map<String, List<Object[]>> mixed = new LinkedHashMap<>();
		// The LinkedHashMap keeps the update of e1 ahead of the delete of e2.
		mixed.put("update demo_user set age=? where user_name=?", List.<Object[]>of(new Object[] {3, "e1"}));
		mixed.put("delete from demo_user where user_name=?", List.<Object[]>of(new Object[] {"e2"}));
		dao.batchMixedUpdate(mixed);
		// Reusing dave's id breaks the primary key, and the dao reports this as a Spring
		// DataAccessException.
		assertThrows(DataAccessException.class, () -> dao.batchUpdate("insert into demo_user(user_id, user_name) values(?, ?)",
				List.<Object[]>of(new Object[] {id, "twin"})));
		dao.batchExecute(Arrays.asList("update demo_user set age=4 where user_name='e1'"));
		// The mixed batch removed e2 and batchExecute set e1's age to 4, so the only age left
		// among the e-names is 4.
		assertEquals(List.of(4), dao.queryForValList("select age from demo_user where user_name like 'e%'", new Object[] {}, "age"));
		assertEquals(1, dao.delete("delete from demo_user where user_name=?", new Object[] {"e1"}));

		// Counted after e1 and e2 are gone and while dave is still present, so this is the total
		// the page must report.
		int total = dao.getCount("select count(*) from demo_user");
		PagingBean page = dao.pageUsers(1, 2);
		assertEquals(total, page.getTotalItems());
		assertEquals(2, page.getData().size());
		// a preset total serves the next paging call alone
		dao.setTotalItems(99);
		assertEquals(99, dao.pageUsers(1, 2).getTotalItems());
		assertEquals(total, dao.pageUsers(1, 2).getTotalItems());
		assertEquals(1, dao.deleteUser(id));
	}

	private static BasicJdbcDao pagingDao(int dbType, String url) {
		// The anonymous subclass fixes the database kind, so the paging SQL is built for that kind
		// whatever database the URL reaches.
		BasicJdbcDao paged = new BasicJdbcDao() {
			public int getExactlyDBType() {
				return dbType;
			}

			public Paging getUserPaging() {
				return null;
			}
		};
		// Each URL names a different in-memory database, so each kind gets its own pages table.
		paged.setDataSource(new DriverManagerDataSource(url, "sa", ""));
		paged.update("create table pages(id int primary key, name varchar(8))");
		// Rows 1 to 5, named n1 to n5.
		for (int i = 1; i <= 5; i++) {
			paged.update("insert into pages(id, name) values(?, ?)", new Object[] {i, "n" + i});
		}
		return paged;
	}

	@Test
	public void eachDatabaseKindPagesWithItsCount() {
		String h2 = "jdbc:h2:mem:%s;DB_CLOSE_DELAY=-1;MODE=%s";
		// H2 runs in the compatibility mode of each kind; HSQL uses its own in-memory database.
		Object[][] kinds = {{Paging.DATABASE_H2, String.format(h2, "h2paging", "Regular")},
				{Paging.DATABASE_MYSQL, String.format(h2, "mysqlpaging", "MySQL")},
				{Paging.DATABASE_POSTGRESQL, String.format(h2, "pgpaging", "PostgreSQL")},
				{Paging.DATABASE_ORACLE, String.format(h2, "orapaging", "Oracle")},
				{Paging.DATABASE_MSSQL, String.format(h2, "mspaging", "MSSQLServer")}, {Paging.DATABASE_HSQL, "jdbc:hsqldb:mem:hsqlpaging"}};
		for (Object[] kind : kinds) {
			BasicJdbcDao paged = pagingDao((Integer) kind[0], (String) kind[1]);
			// Rows with id > 1 are 2 to 5, a total of 4, so the second page of two rows holds ids
			// 4 and 5.
			PagingBean page = paged.queryForPaging("select id, name from pages where id > ? order by id", new Object[] {1}, 2, 2, "id");
			// The URL serves as the assertion message, so a failure shows which kind broke.
			assertEquals(kind[1].toString(), 4, page.getTotalItems());
			assertEquals(kind[1].toString(), List.of(4, 5), page.getData().stream().map(r -> ((Number) r.get("id")).intValue())
					.collect(Collectors.toList()));
		}
	}

	@Test
	public void connectionFactoryQueriesTheDatabase() {
		// The factory connects with the example app's own jdbc.url and jdbc.driver settings.
		JdbcConnectionFactory factory = JdbcConnectionFactory.create(SmartHelper.getConfigResourceString("jdbc.url"), "sa", "",
				SmartHelper.getConfigResourceString("jdbc.driver"));
		assertEquals(List.of(Map.of("user_name", "admin")),
				factory.queryForList("select user_name from demo_user where age > ? and user_name=?", 25, "admin"));
		assertEquals(List.of(Map.of("user_name", "operator", "age", "30"), Map.of("user_name", "admin", "age", "40")),
				factory.queryForList("user_name,age", "demo_user", "where age > 25 and user_id < 4", "age", "asc"));
		// An unreachable server makes create return null instead of throwing.
		assertNull(JdbcConnectionFactory.create("jdbc:h2:tcp://localhost:1/none", "sa", "", "org.h2.Driver"));

		// a failing batch is rolled back
		assertThrows(Exception.class, () -> factory.batchExecuteAsTransaction(
				List.of("insert into demo_user(user_name, age) values('tx', 1)", "insert into demo_user(user_id) values(1)")));
		// Finding no row named tx shows that the first insert, which succeeded on its own, did not
		// remain after the second statement failed.
		assertTrue(factory.queryForList("select user_name from demo_user where user_name=?", new Object[] {"tx"}).isEmpty());
	}
}
