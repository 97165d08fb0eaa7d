/*
 * Tests DatabaseManager, whose static methods give each thread its own connection, against an
 * HSQLDB table created once for the class. The table is made through a plain JDBC connection
 * before init. After each test, any open transaction is committed and all rows are deleted, so
 * tests start from an empty table in any order.
 */
package com.fenmedor.util.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** On HSQLDB in memory, a real database. */
class DatabaseManagerTest {

	/**
	 * A named in-memory database is shared by every connection in the JVM, so all connections here
	 * see the same data.
	 */
	private static final String URL = "jdbc:hsqldb:mem:dmtest";

	@BeforeAll
	static void init() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "SA", ""); Statement s = c.createStatement()) {
			// Switches HSQLDB from its default locking to multiversion concurrency control.
			s.execute("SET DATABASE TRANSACTION CONTROL MVCC");
			s.execute("CREATE TABLE People (id INTEGER PRIMARY KEY, name VARCHAR(40), note CLOB)");
		}
		DatabaseManager.init("org.hsqldb.jdbc.JDBCDriver", URL, "SA", "");
	}

	@AfterEach
	void clean() throws Exception {
		DatabaseManager.commitTransaction();
		DatabaseManager.executeSql("DELETE FROM People");
	}

	private static int count() throws Exception {
		try (ResultSet rs = DatabaseManager.getStatement().executeQuery("SELECT COUNT(*) FROM People")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	private static void insert(int id, String name) throws Exception {
		PreparedStatement ps = DatabaseManager.getPreparedStatement("INSERT INTO People (id, name) VALUES (?, ?)");
		ps.setInt(1, id);
		ps.setString(2, name);
		ps.executeUpdate();
		ps.close();
	}

	@Test
	void detectsTheDatabaseAndItsTables() throws Exception {
		assertEquals(DatabaseManager.DBTYPE_HSQL, DatabaseManager.getDbtype());
		// Table names match regardless of case.
		assertTrue(DatabaseManager.isTableExist("people"));
		assertFalse(DatabaseManager.isTableExist("nobody"));
		JDBCDataSource ds = new JDBCDataSource();
		ds.setUrl(URL);
		ds.setUser("SA");
		ds.setPassword("");
		// Re-initialising from a DataSource must detect the same database type.
		DatabaseManager.init(ds);
		assertEquals(DatabaseManager.DBTYPE_HSQL, DatabaseManager.getDbtype());
		assertTrue(DatabaseManager.isTableExist("PEOPLE"));

		Map columns = DatabaseManager.getColumns("PEOPLE");
		// getColumns maps upper-case column names to java.sql.Types codes.
		assertEquals(Types.INTEGER, columns.get("ID"));
		assertEquals(Types.VARCHAR, columns.get("NAME"));
		assertTrue(DatabaseManager.hasColumn("PEOPLE", "NAME"));
		assertFalse(DatabaseManager.hasColumn("PEOPLE", "AGE"));
	}

	@Test
	void writesAndReadsRowsWithParameters() throws Exception {
		insert(1, "Ann");
		DatabaseManager.executeSql("INSERT INTO People (id, name) VALUES (2, 'Bob')");
		PreparedStatement ps = DatabaseManager.getPreparedStatement("SELECT name FROM People WHERE id = ?");
		ps.setInt(1, 1);
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		assertEquals("Ann", rs.getString(1));
		assertEquals(2, count());

		// 20000 multi-byte characters go through setLongString into the CLOB column and must come
		// back whole.
		String longText = "長".repeat(20000);
		ps = DatabaseManager.getPreparedStatement("UPDATE People SET note = ? WHERE id = 2");
		DatabaseManager.setLongString(ps, 1, longText);
		ps.executeUpdate();
		rs = DatabaseManager.getStatement().executeQuery("SELECT note FROM People WHERE id = 2");
		rs.next();
		assertEquals(longText, rs.getString(1));
	}

	@Test
	void transactionsRollBackAndCommit() throws Exception {
		// beginTransaction reports true when a new transaction starts, and the rollback must drop
		// the insert.
		assertTrue(DatabaseManager.beginTransaction(DatabaseManager.MODE_NEW_TRANSACTION));
		insert(1, "gone");
		DatabaseManager.rollBackTransaction();
		assertEquals(0, count());

		DatabaseManager.beginTransaction(DatabaseManager.MODE_NEW_TRANSACTION);
		insert(2, "kept");
		DatabaseManager.commitTransaction();
		// Counting on a fresh connection after commit and close shows the row was really stored.
		DatabaseManager.closeConnection();
		assertEquals(1, count());
	}

	@Test
	void modesOnAnOpenTransaction() throws Exception {
		DatabaseManager.beginTransaction(DatabaseManager.MODE_NEW_TRANSACTION);
		insert(1, "a");
		// A second MODE_NEW_TRANSACTION is refused while one is open, but the three MODE_EXIST_*
		// modes are accepted.
		assertFalse(DatabaseManager.beginTransaction(DatabaseManager.MODE_NEW_TRANSACTION));
		assertTrue(DatabaseManager.beginTransaction(DatabaseManager.MODE_EXIST_TRANSACTION_JOIN));
		assertTrue(DatabaseManager.beginTransaction(DatabaseManager.MODE_EXIST_TRANSACTION_COMMIT));
		assertFalse(DatabaseManager.getConnection().getAutoCommit());
		insert(2, "b");
		assertTrue(DatabaseManager.beginTransaction(DatabaseManager.MODE_EXIST_TRANSACTION_ROLLBACK));
		DatabaseManager.rollBackTransaction();
		// Exactly one row survives the final rollback, so one insert was made durable by a mode
		// switch before it.
		assertEquals(1, count());
	}

	@Test
	void eachThreadHasItsOwnConnection() throws Exception {
		Connection mine = DatabaseManager.getConnection();
		// Repeated calls on one thread return the same connection.
		assertSame(mine, DatabaseManager.getConnection());
		AtomicReference<Connection> other = new AtomicReference<>();
		Thread t = new Thread(() -> {
			try {
				other.set(DatabaseManager.getConnection());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		t.start();
		t.join();
		// Another thread gets a different connection.
		assertNotSame(mine, other.get());
		DatabaseManager.closeConnection();
		assertTrue(mine.isClosed());
		// After closeConnection, the next call opens a new connection.
		assertNotSame(mine, DatabaseManager.getConnection());
	}
}
