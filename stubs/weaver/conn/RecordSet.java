/*
 * Each call opens its own JDBC connection and closes it before returning, so no transaction spans
 * two calls. executeQuery copies every row into memory as strings, turning NULL into an empty
 * string, and next() walks that copy. A failed query leaves the row list empty and the cursor at
 * -1, so next() then returns false.
 */
package weaver.conn;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import weaver.general.BaseBean;
import weaver.general.Util;

/**
 * Stand-in for the host platform's RecordSet: runs SQL over JDBC against the MariaDB server that
 * the system properties db.url, db.user and db.password name (defaults: database attendance on
 * localhost), and keeps the rows of the last query. A failed statement is logged and returns false.
 */
public class RecordSet {

    private static final BaseBean log = new BaseBean();

    private final List<String> columnNames = new ArrayList<>();
    private final List<List<String>> rows = new ArrayList<>();
    private int cursor = -1;

    private static Connection getConnection() throws SQLException {
        return DriverManager.getConnection(
                System.getProperty("db.url", "jdbc:mariadb://localhost:3306/attendance"),
                System.getProperty("db.user", "attendance"),
                System.getProperty("db.password", "attendance"));
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException {
        PreparedStatement statement = conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    public boolean executeQuery(String sql, Object... params) {
        columnNames.clear();
        rows.clear();
        cursor = -1;
        try (Connection conn = getConnection();
             PreparedStatement statement = prepare(conn, sql, params);
             ResultSet resultSet = statement.executeQuery()) {
            ResultSetMetaData metaData = resultSet.getMetaData();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                columnNames.add(metaData.getColumnLabel(i));
            }
            while (resultSet.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= columnNames.size(); i++) {
                    row.add(Util.null2String(resultSet.getString(i)));
                }
                rows.add(row);
            }
            return true;
        } catch (SQLException e) {
            log.errorLog("executeQuery failed: " + sql, e);
            return false;
        }
    }

    public boolean executeUpdate(String sql, Object... params) {
        try (Connection conn = getConnection(); PreparedStatement statement = prepare(conn, sql, params)) {
            statement.executeUpdate();
            return true;
        } catch (SQLException e) {
            log.errorLog("executeUpdate failed: " + sql, e);
            return false;
        }
    }

    public boolean executeBatchSql(String sql, List<List> paramsList) {
        try (Connection conn = getConnection(); PreparedStatement statement = conn.prepareStatement(sql)) {
            for (List params : paramsList) {
                for (int i = 0; i < params.size(); i++) {
                    statement.setObject(i + 1, params.get(i));
                }
                statement.addBatch();
            }
            statement.executeBatch();
            return true;
        } catch (SQLException e) {
            log.errorLog("executeBatchSql failed: " + sql, e);
            return false;
        }
    }

    public boolean next() {
        return ++cursor < rows.size();
    }

    public int getColCounts() {
        return columnNames.size();
    }

    /** index starts at 1 */
    public String getColumnName(int index) {
        return columnNames.get(index - 1);
    }

    /** index starts at 1; a NULL value is returned as "" */
    public String getString(int index) {
        return rows.get(cursor).get(index - 1);
    }
}
