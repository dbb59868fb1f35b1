// Replaces SyuuCommon's MySQLDatabaseConnection, written from its callers.
package net.obsaren.common.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.locks.ReentrantLock;

import net.obsaren.common.shade.org.jooq.ConnectionProvider;
import net.obsaren.common.shade.org.jooq.DSLContext;
import net.obsaren.common.shade.org.jooq.SQLDialect;
import net.obsaren.common.shade.org.jooq.exception.DataAccessException;
import net.obsaren.common.shade.org.jooq.impl.DSL;

/**
 * One JDBC connection to MariaDB behind jOOQ (MySQL dialect). Threads take turns on it: each
 * query holds the connection from jOOQ's acquire to its release. A lost connection is reopened.
 */
public class MySQLDatabaseConnection {

    private String username;
    private String password;
    private String host;
    private int port;
    private String database;

    private final ReentrantLock lock = new ReentrantLock();
    private Connection connection;
    private DSLContext dslContext;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public void connect() throws SQLException, ClassNotFoundException {
        Class.forName("org.mariadb.jdbc.Driver");
        System.setProperty("net.obsaren.common.shade.org.jooq.no-logo", "true");
        lock.lock();
        try {
            connection = open();
        } finally {
            lock.unlock();
        }
        dslContext = DSL.using(new ConnectionProvider() {
            @Override
            public Connection acquire() throws DataAccessException {
                lock.lock();
                try {
                    if (connection == null || !connection.isValid(2)) {
                        connection = open();
                    }
                    return connection;
                } catch (SQLException e) {
                    lock.unlock();
                    throw new DataAccessException("cannot connect to the database", e);
                }
            }

            @Override
            public void release(Connection released) throws DataAccessException {
                lock.unlock();
            }
        }, SQLDialect.MYSQL);
    }

    public DSLContext getDslContext() {
        return dslContext;
    }

    private Connection open() throws SQLException {
        return DriverManager.getConnection("jdbc:mariadb://" + host + ":" + port + "/" + database, username, password);
    }
}
