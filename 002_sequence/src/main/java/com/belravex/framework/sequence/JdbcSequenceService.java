/*
 * Keeps counters in a database table, one row for each combination of data source name, group,
 * name and app. nextval raises a row by one inside its own transaction and reads the new value
 * back, and when the update touches no row it inserts one at 1. curval only reads. setDataSource
 * has to be called before either method, and all three SQL strings are built once from the table
 * name.
 */
package com.belravex.framework.sequence;

import javax.sql.DataSource;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 基于数据库表的序列服务
 * <p>
 * Each sequence is one row of the table, keyed by the four arguments of nextval and curval.
 * The table's schema ships as sequence-schema.sql.
 */
public class JdbcSequenceService implements SequenceService, DataSourceAware {
    /**
     * Four placeholders, bound in the order of the key array that nextval and curval build.
     */
    private static final String KEY = "datasource_name = ? AND seq_group = ? AND seq_name = ? AND app = ?";
    private final String updateSql;
    private final String insertSql;
    private final String selectSql;
    private DataSource dataSource;

    /**
     * @param tableName 序列表名
     */
    public JdbcSequenceService(String tableName) {
        this.updateSql = "UPDATE " + tableName + " SET seq_value = seq_value + 1 WHERE " + KEY;
        this.insertSql = "INSERT INTO " + tableName + " (datasource_name, seq_group, seq_name, app, seq_value) VALUES (?, ?, ?, ?, 1)";
        this.selectSql = "SELECT seq_value FROM " + tableName + " WHERE " + KEY;
    }

    @Override
    public void setDataSource(DataSource datasource) {
        this.dataSource = datasource;
    }

    /**
     * Raises the sequence by one in one transaction; a sequence with no row yet starts at 1.
     */
    @Override
    public long nextval(String dataSourceName, String seqGroupName, String seqName, String app) {
        String[] key = {dataSourceName, seqGroupName, seqName, app};
        try (Connection connection = dataSource.getConnection()) {
            // Turning off auto-commit keeps the update and the select that follows, or the insert,
            // in one transaction.
            connection.setAutoCommit(false);
            try {
                long value = 1;
                // Zero rows updated means the sequence has no row yet, so the insert creates it at
                // 1, which is the value returned.
                if (update(connection, updateSql, key) == 0) {
                    update(connection, insertSql, key);
                } else {
                    // The read-back runs in the same transaction, so it sees the value this update
                    // just wrote.
                    value = select(connection, key);
                }
                connection.commit();
                return value;
            } catch (SQLException | RuntimeException e) {
                // Any failure undoes the partial work. A SQLException is then wrapped by the outer
                // catch, while a runtime exception passes through unchanged.
                connection.rollback();
                throw e;
            }
        } catch (SQLException e) {
            throw new RuntimeException("序列" + String.join("/", key) + "取值失败", e);
        }
    }

    @Override
    public long curval(String dataSourceName, String seqGroupName, String seqName, String app) {
        String[] key = {dataSourceName, seqGroupName, seqName, app};
        try (Connection connection = dataSource.getConnection()) {
            // An absent row makes select throw IllegalStateException instead of returning a value.
            return select(connection, key);
        } catch (SQLException e) {
            throw new RuntimeException("序列" + String.join("/", key) + "取值失败", e);
        }
    }

    private static int update(Connection connection, String sql, String[] key) throws SQLException {
        try (PreparedStatement statement = prepare(connection, sql, key)) {
            return statement.executeUpdate();
        }
    }

    private long select(Connection connection, String[] key) throws SQLException {
        try (PreparedStatement statement = prepare(connection, selectSql, key);
             ResultSet resultSet = statement.executeQuery()) {
            if (!resultSet.next()) {
                throw new IllegalStateException("序列" + String.join("/", key) + "不存在");
            }
            return resultSet.getLong(1);
        }
    }

    /**
     * Binds the key strings to parameters 1 to 4 in order; the caller must close the statement.
     */
    private static PreparedStatement prepare(Connection connection, String sql, String[] key) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < key.length; i++) {
            statement.setString(i + 1, key[i]);
        }
        return statement;
    }
}
