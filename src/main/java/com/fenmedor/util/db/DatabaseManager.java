/*
 * Holds one shared database configuration and gives each thread its own JDBC connection; every
 * static method delegates to the single private instance. Initialisation takes either driver
 * settings or a DataSource, then opens a connection to record the product type and a lower-cased
 * set of table names before closing it again. Later statement, metadata and transaction calls all
 * reach the thread's connection through internalGetConnection, which opens or reopens it on
 * demand, and callers release it with closeConnection. Transactions are tracked only through the
 * connection's auto-commit flag, so begin, commit and rollback must run on the same thread.
 */
package com.fenmedor.util.db;

import org.apache.commons.lang3.StringUtils;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

/**
 * 数据库管理类
 */

public final class DatabaseManager
{
    /**
     * Product codes stored in dbtype by prepare; dbtype stays 0 before any init and becomes -1
     * when the product name matches none of them.
     */
    final static public int DBTYPE_ORACLE     = 1;
    final static public int DBTYPE_MYSQL      = 2;
    final static public int DBTYPE_ACCESS     = 3;
    final static public int DBTYPE_DB2        = 4;
    final static public int DBTYPE_SYBASE     = 5;
    final static public int DBTYPE_MSSQL      = 6;
    final static public int DBTYPE_POSTGRESQL = 7;
    final static public int DBTYPE_HSQL       = 8;  //HSQLDB
    final static public int DBTYPE_DB2AS400   = 11;

    /**
     * Modes for beginTransaction that decide what happens when the thread's connection already has
     * auto-commit switched off.
     */
    final static public int MODE_EXIST_TRANSACTION_JOIN     = 90;
    final static public int MODE_EXIST_TRANSACTION_COMMIT   = 91;
    final static public int MODE_EXIST_TRANSACTION_ROLLBACK = 92;
    final static public int MODE_NEW_TRANSACTION            = 93;

    private String driver;
    private String connstr;
    private String user;
    private String pass;
    private String dbname;
    private int    dbtype = 0;
    private DataSource ds = null;
    /**
     * Per-thread Connection, filled lazily by internalGetConnection and cleared by
     * internalCloseConnection, so each thread works on its own connection and transaction.
     */
    private ThreadLocal connections = new ThreadLocal();
    /**
     * Lower-cased names of the TABLE-type tables seen when prepare last ran; it is not refreshed
     * when tables are created or dropped later.
     */
    private Set         tables = new HashSet();

    /**
     * Single instance behind every static method, so a second init replaces the settings for all
     * callers.
     */
    private static DatabaseManager instance = new DatabaseManager();

    public void internalInit(final String _driver, final String _connstr, final String _user, final String _pass)
            throws ClassNotFoundException, SQLException
    {
        driver = _driver;
        connstr = _connstr;
        user = _user;
        pass = _pass;
        // Loading the driver class first lets DriverManager find it when prepare opens the first
        // connection; an unknown class fails here with ClassNotFoundException.
        Class.forName(driver);
        prepare();
    }

    public void internalInit(final DataSource datasource) throws SQLException
    {
        // Only ds is set; internalGetConnection prefers it when non-null, and connstr keeps
        // whatever value it had before.
        ds = datasource;
        prepare();
    }

    static public void init(final String _driver, final String _connstr, final String _user, final String _pass)
            throws ClassNotFoundException, SQLException
    {
        instance.internalInit(_driver, _connstr, _user, _pass);
    }

    static public void init(final DataSource datasource) throws SQLException
    {
        instance.internalInit(datasource);
    }

    public Statement internalGetStatement() throws SQLException
    {
        return internalGetConnection().createStatement();
    }

    static public Statement getStatement() throws SQLException
    {
        return instance.internalGetStatement();
    }

    public PreparedStatement internalGetPreparedStatement(String sql) throws SQLException
    {
        return internalGetConnection().prepareStatement(sql);
    }

    static public PreparedStatement getPreparedStatement(String sql) throws SQLException
    {
        return instance.internalGetPreparedStatement(sql);
    }

    public boolean internalExecuteSql(String sql) throws SQLException
    {
        // The statement is closed in finally even when execute throws, while the thread's
        // connection stays open; the result is true when the first result is a ResultSet.
        Statement stmt = internalGetStatement();
        try
        {
            return stmt.execute(sql);
        } finally
        {
            stmt.close();
        }
    }

    static public boolean executeSql(String sql) throws SQLException
    {
        return instance.internalExecuteSql(sql);
    }

    public DatabaseMetaData internalGetMetaData() throws SQLException
    {
        return internalGetConnection().getMetaData();
    }

    static public DatabaseMetaData getMetaData() throws SQLException
    {
        return instance.internalGetMetaData();
    }

    public Map internalGetColumns(String tableName) throws SQLException
    {
        Map columns = new HashMap();
        ResultSet rs = null;
        try
        {
            // Catalog and schema are null, so all schemas are searched and tableName acts as a
            // JDBC name pattern; a column name found in several matching tables keeps the type of
            // the last row read. Values are java.sql.Types codes, e.g. VARCHAR gives 12.
            rs = internalGetMetaData().getColumns(null, null, tableName, null);
            while (rs.next())
            {
                String name = rs.getString("COLUMN_NAME");
                int type = rs.getInt("DATA_TYPE");
                columns.put(name, new Integer(type));
            }
        } finally
        {
            if (rs != null)
                rs.close();
        }
        return columns;
    }

    static public Map getColumns(String tableName) throws SQLException
    {
        return instance.internalGetColumns(tableName);
    }

    public boolean internalHasColumn(String tableName, String columnName) throws SQLException
    {
        ResultSet rs = null;
        boolean result = false;
        try
        {
            // One matching row is enough; both names are JDBC patterns matched across all schemas.
            rs = internalGetMetaData().getColumns(null, null, tableName, columnName);
            if (rs.next())
                result = true;
        } finally
        {
            if (rs != null)
                rs.close();
        }
        return result;
    }

    static public boolean hasColumn(String tableName, String columnName) throws SQLException
    {
        return instance.internalHasColumn(tableName, columnName);
    }

    public boolean internalBeginTransaction(int mode) throws SQLException
    {
        // Returns true when the caller's work now runs inside a transaction. With auto-commit on,
        // it is switched off and true returned; with it already off, JOIN returns true, COMMIT or
        // ROLLBACK first end the pending work and keep auto-commit off, while NEW_TRANSACTION and
        // any unknown mode return false without touching the connection.
        Connection conn = internalGetConnection();
        boolean bAutoCommit = conn.getAutoCommit();
        if (bAutoCommit)
        {
            conn.setAutoCommit(false);
            return true;
        } else
        {
            if (mode == MODE_EXIST_TRANSACTION_JOIN)
            {
                return true;
            } else if (mode == MODE_EXIST_TRANSACTION_COMMIT)
            {
                conn.commit();
                conn.setAutoCommit(false);
                return true;
            } else if (mode == MODE_EXIST_TRANSACTION_ROLLBACK)
            {
                conn.rollback();
                conn.setAutoCommit(false);
                return true;
            } else if (mode == MODE_NEW_TRANSACTION)
            {
                return false;
            } else
            {
                return false;
            }
        }
    }

    static public boolean beginTransaction(int mode) throws SQLException
    {
        return instance.internalBeginTransaction(mode);
    }

    public void internalRollBackTransaction() throws SQLException
    {
        // Nothing happens when auto-commit is on; afterwards auto-commit is back on, so
        // beginTransaction sees no open transaction.
        Connection conn = internalGetConnection();
        boolean bAutoCommit = conn.getAutoCommit();
        if (!bAutoCommit)
        {
            conn.rollback();
            conn.setAutoCommit(true);
        }
    }

    static public void rollBackTransaction() throws SQLException
    {
        instance.internalRollBackTransaction();
    }

    public void internalCommitTransaction() throws SQLException
    {
        // Same shape as the rollback path: pending work is committed only when auto-commit is off,
        // then auto-commit is restored.
        Connection conn = internalGetConnection();
        boolean bAutoCommit = conn.getAutoCommit();
        if (!bAutoCommit)
        {
            conn.commit();
            conn.setAutoCommit(true);
        }
    }

    static public void commitTransaction() throws SQLException
    {
        instance.internalCommitTransaction();
    }

    public Connection internalGetConnection() throws SQLException
    {
        // A closed connection left in the ThreadLocal is replaced, so a thread can keep calling
        // this after its connection was closed elsewhere.
        Connection conn = (Connection) (connections.get());
        if ((conn == null) || conn.isClosed())
        {
            if (ds != null)
            {
                // One retry after a one-second pause; if the second attempt fails its SQLException
                // reaches the caller, and an interrupt during the pause becomes a RuntimeException
                // carrying only the message.
                try
                {
                    conn = ds.getConnection();
                } catch (SQLException e)
                {
                    try
                    {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1)
                    {
                        throw new RuntimeException(e1.getMessage());
                    }
                    conn = ds.getConnection(); // try it again
                }
            } else
            {
                try
                {
                    // Without a DataSource the connection comes from the settings given to init,
                    // with the same single retry.
                    conn = DriverManager.getConnection(connstr, user, pass);
                } catch (SQLException e)
                {
                    try
                    {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1)
                    {
                        throw new RuntimeException(e1.getMessage());
                    }
                    conn = DriverManager.getConnection(connstr, user, pass);//try it again
                }
            }
            connections.set(conn);
        }
        return conn;
    }

    static public Connection getConnection() throws SQLException
    {
        return instance.internalGetConnection();
    }

    public void internalCloseConnection()
    {
        // Does nothing when the thread has no connection; the ThreadLocal entry is removed in
        // finally even when close throws, and a close failure is rethrown as RuntimeException.
        Connection conn = (Connection) (connections.get());
        if (conn != null)
        {
            try
            {
                if (!conn.isClosed())
                    conn.close();
                connections.set(null);
            } catch (SQLException e)
            {
                throw new RuntimeException(e.getMessage());
            } finally
            {
                connections.remove();
            }
        }
    }

    static public void closeConnection()
    {
        instance.internalCloseConnection();
    }

    public String internalGetDBName()
    {
        return dbname;
    }

    static public String getDbname()
    {
        return instance.internalGetDBName();
    }

    public int internalGetDBType()
    {
        return dbtype;
    }

    static public int getDbtype()
    {
        return instance.internalGetDBType();
    }

    public String internalGetConnectionString()
    {
        return connstr;
    }

    static public String getConnectionString()
    {
        return instance.internalGetConnectionString();
    }

    private void prepare() throws SQLException
    {
        String name = null;
        try
        {
            // Goes through the calling thread's connection, which is closed in finally even when
            // reading metadata fails; the exception then propagates and dbtype is left unchanged.
            DatabaseMetaData metadata = internalGetMetaData();
            name = metadata.getDatabaseProductName();
            tables.clear();
            ResultSet rs = metadata.getTables(null, null, null, new String[]{"TABLE"});
            while (rs.next())
                tables.add(rs.getString("TABLE_NAME").toLowerCase());
        } finally
        {
            //release the connection anyway
            internalCloseConnection();
        }

        // Checks run in order and the first match wins; AS/400 is tested before db2 so a name
        // containing both gets DBTYPE_DB2AS400, and a null name matches nothing and gives -1.
        if (StringUtils.containsIgnoreCase(name, "oracle"))
        {
            dbtype = DBTYPE_ORACLE;
        } else if (StringUtils.containsIgnoreCase(name, "AS/400"))
        {
            dbtype = DBTYPE_DB2AS400;
        } else if (StringUtils.containsIgnoreCase(name, "db2"))
        {
            dbtype = DBTYPE_DB2;
        } else if (StringUtils.containsIgnoreCase(name, "access"))
        {
            dbtype = DBTYPE_ACCESS;
        } else if (StringUtils.containsIgnoreCase(name, "mysql"))
        {
            dbtype = DBTYPE_MYSQL;
        } else if (StringUtils.containsIgnoreCase(name, "microsoft sql server"))
        {
            dbtype = DBTYPE_MSSQL;
        } else if (StringUtils.containsIgnoreCase(name, "Adaptive"))
        {
            dbtype = DBTYPE_SYBASE;
        } else if (StringUtils.containsIgnoreCase(name, "hsql"))
        {
            dbtype = DBTYPE_HSQL;
        } else if (StringUtils.containsIgnoreCase(name, "POSTGRESQL"))
        {
            dbtype = DBTYPE_POSTGRESQL;
        } else
        {
            dbtype = -1;
        }
    }

    static public void setLongString(PreparedStatement preparedStatement, int parameterIndex, String x)
            throws SQLException
    {
        // On Oracle the text is sent as a character stream with its length, otherwise as a plain
        // string.
        if (getDbtype() == DBTYPE_ORACLE)
        {
            preparedStatement.setCharacterStream(parameterIndex, new StringReader(x), x.length());
        } else
        {
            preparedStatement.setString(parameterIndex, x);
        }
    }

    public boolean IsTableExist(String tableName) throws SQLException
    {
        // Looks only in the set taken at init and compares lower-cased, e.g. "Users" and "USERS"
        // both match a table stored as users.
        return tables.contains(tableName.toLowerCase());
    }

    static public boolean isTableExist(String tableName) throws SQLException
    {
        return instance.IsTableExist(tableName);
    }

    public static void unRegisterAllDrivers()
    {
        // Only drivers whose class loader loaded DatabaseManager are deregistered; others stay,
        // and a failing deregistration is ignored so the loop continues.
        Enumeration drivers = DriverManager.getDrivers();
        while (drivers.hasMoreElements())
        {
            // 获取DriverManager中注册的Driver
            Driver driver = (Driver) drivers.nextElement();
            // 检查此Driver的类加载器是不是当前的类加载器
            if (driver.getClass().getClassLoader() == DatabaseManager.class.getClassLoader())
            {
                try
                {
                    // 注销驱动器
                    DriverManager.deregisterDriver(driver);
                } catch (SQLException e)
                {
                    // ignore
                }
            }
        }
    }
}
