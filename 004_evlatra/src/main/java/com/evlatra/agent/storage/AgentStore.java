/*
 * Keeps the agent's local records in one SQLite file: the print history, one row per job that is
 * inserted on the first status and updated on each later one, and the last known list of bound
 * users. All methods share one connection under the instance lock; failures surface unchecked.
 */
package com.evlatra.agent.storage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class AgentStore {

    /**
     * The pattern is fixed-width and zero-padded, so sorting created_at as text also sorts it by
     * time: 09:05:00 comes before 10:00:00 because the hour always has two digits. history()
     * relies on this order.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** 一条打印历史；createdAt 为首次记录时间（yyyy-MM-dd HH:mm:ss）。 */
    public record HistoryRow(String jobId, String createdAt, String fileName, String printer,
                             String status, String message, String payload) {
    }

    /** 本地保存的已绑定用户。 */
    public record BoundUser(long userId, String nickname, String boundAt) {
    }

    /**
     * This is the only JDBC connection. Every public method is synchronized on the instance, so no
     * call can run its statements inside the transaction that replaceBoundUsers opens on this same
     * connection.
     */
    private final Connection connection;

    public AgentStore(Path file) {
        try {
            // SQLite creates the database file but not the folders above it, so the parent
            // directories are made first. A path with no parent skips that step.
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            connection = DriverManager.getConnection("jdbc:sqlite:" + file.toAbsolutePath());
            try (Statement statement = connection.createStatement()) {
                // The job_id primary key is the conflict target that the upsert in recordJob
                // needs. IF NOT EXISTS lets a reopened file keep its rows.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS job_history ("
                        + "job_id TEXT PRIMARY KEY, created_at TEXT NOT NULL, file_name TEXT, printer TEXT,"
                        + " status TEXT, message TEXT, payload TEXT, updated_at TEXT)");
                // This table has no key, so it holds whatever rows were written last;
                // replaceBoundUsers deletes them all before inserting.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS bound_user ("
                        + "user_id INTEGER, nickname TEXT, bound_at TEXT)");
            }
        } catch (Exception e) {
            // Any failure while opening, including an IOException from creating the folders, is
            // rethrown unchecked with the path and cause. No half-opened store is returned.
            throw new IllegalStateException("无法打开本地数据库 " + file + "：" + e.getMessage(), e);
        }
    }

    /** 最近 limit 条历史，按记录时间从旧到新。 */
    public synchronized List<HistoryRow> history(int limit) {
        // The inner query takes the newest rows, and the outer one puts them back oldest first.
        // rowid breaks ties within the same second. With limit 2 and rows A 10:00:00, B 10:00:05
        // and C 10:00:05 inserted in that order, the inner query yields C, B and the result is B,
        // C. A limit of 0 gives an empty list.
        String sql = "SELECT * FROM (SELECT rowid AS seq, * FROM job_history ORDER BY created_at DESC, seq DESC LIMIT ?)"
                + " ORDER BY created_at ASC, seq ASC";
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setInt(1, limit);
            List<HistoryRow> rows = new ArrayList<>();
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) {
                    // row() reads by column name, so the extra seq column is ignored.
                    rows.add(row(result));
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException("读取打印历史失败", e);
        }
    }

    /** 按任务编号查一条历史；没有时返回 null。 */
    public synchronized HistoryRow job(String jobId) {
        // job_id is the primary key, so at most one row can match.
        try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM job_history WHERE job_id = ?")) {
            statement.setString(1, jobId);
            try (ResultSet result = statement.executeQuery()) {
                return result.next() ? row(result) : null;
            }
        } catch (SQLException e) {
            throw new IllegalStateException("读取任务记录失败", e);
        }
    }

    /** 新任务插入一行；已有任务只更新文件、打印机、状态、说明与原始信息，保留首次时间。 */
    public synchronized void recordJob(String jobId, String fileName, String printer, String status,
                                       String message, String payload) {
        // The same timestamp fills created_at and updated_at on insert. The conflict branch below
        // leaves created_at out, so it keeps the first time.
        String now = LocalDateTime.now().format(TIME);
        // excluded.* names the values this insert would have written. On a repeated job_id they
        // overwrite the stored row instead of adding a second one.
        String sql = "INSERT INTO job_history (job_id, created_at, file_name, printer, status, message, payload, updated_at)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?) ON CONFLICT(job_id) DO UPDATE SET file_name = excluded.file_name,"
                + " printer = excluded.printer, status = excluded.status, message = excluded.message,"
                + " payload = excluded.payload, updated_at = excluded.updated_at";
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, jobId);
            statement.setString(2, now);
            statement.setString(3, fileName);
            statement.setString(4, printer);
            statement.setString(5, status);
            statement.setString(6, message);
            statement.setString(7, payload);
            statement.setString(8, now);
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("保存任务记录失败", e);
        }
    }

    public synchronized void deleteHistory(String jobId) {
        // An unknown id matches no row; the delete does nothing and does not throw.
        try (PreparedStatement statement = connection.prepareStatement("DELETE FROM job_history WHERE job_id = ?")) {
            statement.setString(1, jobId);
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("删除打印历史失败", e);
        }
    }

    public synchronized void clearHistory() {
        try (Statement statement = connection.createStatement()) {
            // Only job_history is emptied; bound users stay.
            statement.executeUpdate("DELETE FROM job_history");
        } catch (SQLException e) {
            throw new IllegalStateException("清除打印历史失败", e);
        }
    }

    /** 用服务端返回的列表整体替换本地的已绑定用户。 */
    public synchronized void replaceBoundUsers(List<BoundUser> users) {
        try {
            // The delete and all inserts commit as one unit, so a failure rolls back to the
            // previous list and never leaves it half replaced.
            connection.setAutoCommit(false);
            try (Statement clear = connection.createStatement();
                 PreparedStatement insert = connection.prepareStatement(
                         "INSERT INTO bound_user (user_id, nickname, bound_at) VALUES (?, ?, ?)")) {
                clear.executeUpdate("DELETE FROM bound_user");
                for (BoundUser user : users) {
                    insert.setLong(1, user.userId());
                    insert.setString(2, user.nickname());
                    insert.setString(3, user.boundAt());
                    insert.addBatch();
                }
                insert.executeBatch();
                connection.commit();
            } catch (SQLException e) {
                // After the rollback the exception is rethrown so the outer catch turns it into
                // the unchecked error.
                connection.rollback();
                throw e;
            } finally {
                // Auto-commit is restored in every case, because the other methods commit each
                // statement only through it.
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("保存绑定用户失败", e);
        }
    }

    /** 可重复调用：窗口释放与退出都会关闭一次。 */
    public synchronized void close() {
        try {
            // The isClosed check lets a second call do nothing, and close errors are swallowed.
            if (!connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException ignored) {
            // 关闭失败不影响退出。
        }
    }

    /**
     * This maps the current row to a HistoryRow. updated_at is stored but not returned.
     */
    private static HistoryRow row(ResultSet result) throws SQLException {
        return new HistoryRow(result.getString("job_id"), result.getString("created_at"),
                result.getString("file_name"), result.getString("printer"), result.getString("status"),
                result.getString("message"), result.getString("payload"));
    }
}
