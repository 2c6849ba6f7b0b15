/*
 * Implements the storage operations on MySQL through a HikariCP connection pool whose settings
 * come from the plugin configuration; the constructor builds the pool and then creates the four
 * tables if they are absent. Each query method borrows a fresh connection from the pool, runs its
 * statement and passes connection, statement and result set to close before returning. SQL
 * failures are reported by printing the stack trace or sending a notice, and the method then
 * returns false, 0, null or a default value instead of throwing. The two preference setters first
 * call checkPlayerInPreferences to choose between updating the player's row and inserting a new
 * one.
 */
package com.calrorel.privatemessages.storage;

import com.calrorel.privatemessages.PrivateMessages;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Storage_MySQL implements Storage {
	
	HikariConfig config;
	HikariDataSource ds;
	String url;
	volatile Connection conn;
	/**
	 * Name columns hold up to 16 characters; IF NOT EXISTS lets setupTables run on every start
	 * without failing on tables that already exist.
	 */
	String createIgnoredTable = "CREATE TABLE IF NOT EXISTS ignored (\n"
            + "	id INT PRIMARY KEY AUTO_INCREMENT,\n"
            + "	sender VARCHAR(16) NOT NULL,\n"
            + "	receiver VARCHAR(16) NOT NULL\n"
            + ");";
	/**
	 * Queued offline messages carry no timestamp and the reads use no ORDER BY, so the positions
	 * used by readOfflineMsg follow the order the server returns rows in.
	 */
	String createMessagesTable = "CREATE TABLE IF NOT EXISTS messages (\n"
            + "	id INT PRIMARY KEY AUTO_INCREMENT,\n"
            + "	sender VARCHAR(16) NOT NULL,\n"
            + "	receiver VARCHAR(16) NOT NULL,\n"
            + "	message VARCHAR(256) NOT NULL\n"
            + ");";
	/**
	 * soundenabled stores 1 for on and 0 for off; soundnumber is the chosen sound, set to 1 when a
	 * row is created by setIndividualSoundEnabled.
	 */
	String createPreferencesTable = "CREATE TABLE IF NOT EXISTS preferences (\n"
			+ "	id INT PRIMARY KEY AUTO_INCREMENT,\n"
			+ "	player VARCHAR(16) NOT NULL,\n"
			+ "	soundenabled INT(1),\n"
			+ "	soundnumber INT(3)\n"
			+ ");";
	/**
	 * date holds the epoch milliseconds written by saveMessageToHistory, and
	 * getMessagesFromHistory sorts on it.
	 */
	String createMessagesHistoryTable = "CREATE TABLE IF NOT EXISTS messageshistory (\n"
			+ "	id INT PRIMARY KEY AUTO_INCREMENT,\n"
			+ "	sender VARCHAR(16) NOT NULL,\n"
			+ "	receiver VARCHAR(16) NOT NULL,\n"
			+ "	message VARCHAR(256) NOT NULL,\n"
			+ "	date BIGINT(20) NOT NULL\n"
			+ ");";
	private String dbaddress;
	private String dbname;
	private String dbuser;
	private String dbpass;
	private int dbport;
	public final Object lock = new Object();
	
	/**
	 * Initializes a pool of database connections for use, reading the
	 * connection settings from the plugin configuration
	 */
	public Storage_MySQL() {
	    config = new HikariConfig();
	    dbaddress = PrivateMessages.config.getConfig().getString("Storage.hostname");
	    dbname = PrivateMessages.config.getConfig().getString("Storage.database");
	    dbuser = PrivateMessages.config.getConfig().getString("Storage.user");
	    dbpass = PrivateMessages.config.getConfig().getString("Storage.password");
	    dbport = PrivateMessages.config.getConfig().getInt("Storage.port");
	    config.setJdbcUrl("jdbc:mysql://" + dbaddress + ":" + dbport + "/" + dbname);
	    config.setUsername(dbuser);
	    config.setPassword(dbpass);
	    // Enables driver-side caching of prepared statements and server-side preparation, so the
	    // SQL that each method prepares again on every call can be served from the cache.
	    config.addDataSourceProperty("cachePrepStmts", "true");
	    config.addDataSourceProperty("prepStmtCacheSize", "250");
	    config.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
	    config.addDataSourceProperty("useServerPrepStmts", true);
	    config.addDataSourceProperty("characterEncoding", "utf8");
	    config.addDataSourceProperty("useUnicode", true);
		// HikariCP logs a possible leak when a connection stays borrowed for longer than 10000 ms,
		// that is ten seconds.
		config.setLeakDetectionThreshold(10000);
		ds = new HikariDataSource(config);
		// Tables are created only after the pool exists, because setupTables borrows its
		// connection from ds.
		setupTables();
	}
	
	/**
	 * Runs the four CREATE TABLE statements in order on one connection; an SQLException stops at
	 * the failing statement, so the tables after it are not created, and the stack trace is
	 * printed.
	 */
	private void setupTables() {
		Connection conn = null;
    	PreparedStatement ps = null;
    	try {
    		conn = ds.getConnection();
    		ps = conn.prepareStatement(createIgnoredTable);
    		ps.executeUpdate();
    		ps = conn.prepareStatement(createMessagesTable);
    		ps.executeUpdate();
    		ps = conn.prepareStatement(createPreferencesTable);
    		ps.executeUpdate();
    		ps = conn.prepareStatement(createMessagesHistoryTable);
    		ps.executeUpdate();
    		close(conn, ps, null);
    	} catch (SQLException e) {
    		close(conn, ps, null);
    		e.printStackTrace();
    	}
	}
	
	/**
	 * Each non-null resource is closed on its own and any SQLException is swallowed, so one failed
	 * close does not stop the others; any argument may be null.
	 */
	public void close(Connection conn, PreparedStatement ps, ResultSet res) {
		if (conn != null) try {conn.close();} catch (SQLException ignored) {}
		if (ps != null) try {ps.close();} catch (SQLException ignored) {}
		if (res != null) try {res.close();} catch (SQLException ignored) {}
	}
	
	public void closePool() {
		// Checks for null and for an already closed pool, so a second call does nothing.
		if (ds != null && !ds.isClosed())
			ds.close();
	}
	
	/**
	 * Takes sender first, while addIgnored and removeIgnored take receiver first; returns true
	 * when at least one row records that receiver ignoring that sender, and false when there is
	 * none or the query fails.
	 */
	@Override
	public boolean isIgnored(final String sender, final String receiver) {
		boolean success;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = ds.getConnection();
			ps = conn.prepareStatement("SELECT sender, receiver FROM ignored WHERE receiver = ? AND sender = ?");
			ps.setString(1, receiver);
			ps.setString(2, sender);
			rs = ps.executeQuery();
			if (rs.next()) {
				success = true;
			}
			else success = false;
		} catch (SQLException e) {
				success = false;
				e.printStackTrace();
		}
		finally {
			close(conn, ps, rs);
		}
		return success;
	}
	
	/**
	 * Inserts a new row without checking for an existing one, so repeated calls add duplicate
	 * rows; returns true when the insert wrote a row.
	 */
	@Override
	public boolean addIgnored(final String receiver, final String sender) {
		boolean success;
		Connection conn = null;
		PreparedStatement ps = null;
		int result = 0;
		try {
			conn = ds.getConnection();
			ps = conn.prepareStatement("INSERT INTO ignored (sender, receiver) VALUES (?, ?)");
			ps.setString(1, sender);
			ps.setString(2, receiver);
			result = ps.executeUpdate();
			if (result > 0) {
				success = true;
			}
			else success = false;
		} catch (SQLException e) {
			success = false;
			e.printStackTrace();
		} finally {
				close(conn, ps, null);
		}
		return success;
	}

	@Override
	public boolean removeIgnored(final String receiver, final String sender) {
		boolean success;
		Connection conn = null;
		PreparedStatement ps = null;
		int result = 0;
		try {
			conn = ds.getConnection();
			// Deletes every matching row, so duplicates left by repeated addIgnored calls are
			// removed together; returns false when nothing matched.
			ps = conn.prepareStatement("DELETE FROM ignored WHERE sender = ? AND receiver = ?");
			ps.setString(1, sender);
			ps.setString(2, receiver);
			result = ps.executeUpdate();
			if (result > 0) {
				success = true;
			}
			else success = false;
		} catch (SQLException e) {
			success = false;
			e.printStackTrace();
		} finally {
				close(conn, ps, null);
		}
		return success;
	}
	
	@Override
	public List<String> getIgnored(final String receiver) {
		List<String> ignoredlist = new ArrayList<String>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet result = null;
		try {
			conn = ds.getConnection();
			ps = conn.prepareStatement("SELECT sender FROM ignored WHERE receiver = ?");
			ps.setString(1, receiver);
			result = ps.executeQuery();
			while (result.next()) {
				ignoredlist.add(result.getString(1));
			}
			// An empty list is turned into null, so callers get null both when no one is ignored
			// and when the query fails.
			if (ignoredlist.size() == 0) {
				ignoredlist = null;
			}
		} catch (SQLException e) {
			ignoredlist = null;
			e.printStackTrace();
		} finally {
				close(conn, ps, null);
		}
		return ignoredlist;
	}

	/**
	 * Queues a message for receiver and returns true when the insert wrote a row.
	 */
	@Override
	public boolean sendOfflineMsg(final String sender, final String receiver, final String message) {
		boolean success;
		Connection conn = null;
		PreparedStatement ps = null;
		int result = 0;
		try {
			conn = ds.getConnection();
			ps = conn.prepareStatement("INSERT INTO messages (sender, receiver, message) VALUES (?, ?, ?)");
			ps.setString(1, sender);
			ps.setString(2, receiver);
			ps.setString(3, message);
			result = ps.executeUpdate();
			if (result > 0) {
				success = true;
			}
			else success = false;
		} catch (SQLException e) {
			success = false;
			e.printStackTrace();
		} finally {
				close(conn, ps, null);
		}
		return success;
	}

	@Override
	public int getOfflineMsgs(final String receiver) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet result = null;
		int messages = 0;
		try {
			conn = ds.getConnection();
			ps = conn.prepareStatement("SELECT message FROM messages WHERE receiver = ?");
			ps.setString(1, receiver);
			result = ps.executeQuery();
			// Counts the matching rows by walking the result set; both no rows and a query failure
			// give 0.
			while (result.next()) {
				messages++;
			}
		} catch (SQLException e) {
			messages = 0;
			e.printStackTrace();
		} finally {
				close(conn, ps, result);
		}
		return messages;
	}

	@Override
	public Map<String, String> readOfflineMsg(final String receiver, final int msgnumber) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet result = null;
		int messages = 0;
		Map<String, String> message = new HashMap<String, String>();
		try {
			conn = ds.getConnection();
			ps = conn.prepareStatement("SELECT sender, message FROM messages WHERE receiver = ?");
			ps.setString(1, receiver);
			result = ps.executeQuery();
			// isBeforeFirst is false for an empty result set, so a receiver with no messages gets
			// null without any iteration.
			if (!result.isBeforeFirst()) {
				message = null;
			}
			else {
				// msgnumber is the 1-based position of the wanted message
				while (result.next()) {
					messages++;
					// Example: with three queued messages and msgnumber 2, only the second row is
					// put, keyed by its sender; msgnumber 0 or 4 matches no row. The loop still
					// reads every row.
					if (messages == msgnumber) {
						message.put(result.getString("sender"), result.getString("message"));
					}
				}
				// No message at that position gives null too, as in Storage_SQLite.
				if (message.isEmpty()) {
					message = null;
				}
			}
		} catch (SQLException e) {
			message = null;
			e.printStackTrace();
		} finally {
				close(conn, ps, result);
		}
		return message;
	}
	
	@Override
	public boolean clearOfflineMessages(final String receiver) {
		boolean success;
		Connection conn = null;
		PreparedStatement ps = null;
		int result = 0;
		try {
			conn = ds.getConnection();
			// Removes all queued messages for receiver at once; returns false also when there were
			// none to delete.
			ps = conn.prepareStatement("DELETE FROM messages WHERE receiver = ?");
			ps.setString(1, receiver);
			result = ps.executeUpdate();
			if (result > 0) {
				success = true;
			}
			else success = false;
		} catch (SQLException e) {
			success = false;
			e.printStackTrace();
		} finally {
				close(conn, ps, null);
		}
		return success;
	}

	@Override
	public String individualSoundEnabled(final String player) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet result = null;
		// Three-state result as text: "true" for a stored 1, "false" for any other stored value,
		// and "null" when the player has no row or the query fails.
		String enabled = "null";
		try {
			conn = ds.getConnection();
			ps = conn.prepareStatement("SELECT soundenabled FROM preferences WHERE player = ?");
			ps.setString(1, player);
			result = ps.executeQuery();
			if (result.next()) {
				if (result.getInt("soundenabled") == 1) {
					enabled = "true";
				}
				else {
					enabled = "false";
				}
			}
			else {
				enabled = "null";
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			close(conn, ps, result);
		}
		return enabled;
	}
	
	@Override
	public int individualSoundNumber(final String player) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet result = null;
		// Defaults to 1 when the player has no row or the query fails; a stored SQL NULL reads as
		// 0 through getInt.
		int number = 1;
		try {
			conn = ds.getConnection();
			ps = conn.prepareStatement("SELECT soundnumber FROM preferences WHERE player = ?");
			ps.setString(1, player);
			result = ps.executeQuery();
			if (result.next()) {
				number = result.getInt("soundnumber");
			}
			else number = 1;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			close(conn, ps, result);
		}
		return number;
	}
	
	@Override
	public void setIndividualSoundEnabled(final String player, final boolean set) {
		// Maps the boolean onto the 1 or 0 kept in soundenabled.
		int newset;
		if (set) {
			newset = 1;
		}
		else newset = 0;
		Connection conn = null;
		PreparedStatement ps = null;
		if (checkPlayerInPreferences(player)) {
			try {
				conn = ds.getConnection();
				ps = conn.prepareStatement("UPDATE preferences SET soundenabled = ? WHERE player = ?");
				ps.setInt(1, newset);
				ps.setString(2, player);
				ps.executeUpdate();
				// After an existing row is updated, a sound number of 0 is replaced with 1.
				if (individualSoundNumber(player) == 0) {
					setIndividualSoundNumber(player, 1);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		else {
			// A new row starts with sound number 1; insert errors are sent as a notice with the
			// exception message instead of being printed.
			int num = 1;
			try {
				conn = ds.getConnection();
				ps = conn.prepareStatement("INSERT INTO preferences (player, soundenabled, soundnumber) VALUES (?, ?, ?)");
				ps.setString(1, player);
				ps.setInt(2, newset);
				ps.setInt(3, num);
				ps.executeUpdate();
			} catch (SQLException e) {
				PrivateMessages.sendNotice(e.getMessage());
			}
		}
		// Closes the connection and statement from whichever branch ran.
		close(conn, ps, null);
	}

	@Override
	public void setIndividualSoundNumber(final String player, final int number) {
		Connection conn = null;
		PreparedStatement ps = null;
		// Same update-or-insert choice as setIndividualSoundEnabled; a newly inserted row gets
		// sound enabled (1) together with the given number.
		if (checkPlayerInPreferences(player)) {
			try {
				conn = ds.getConnection();
				ps = conn.prepareStatement("UPDATE preferences SET soundnumber = ? WHERE player = ?");
				ps.setInt(1, number);
				ps.setString(2, player);
				ps.executeUpdate();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		else {
			int enabled = 1;
			try {
				conn = ds.getConnection();
				ps = conn.prepareStatement("INSERT INTO preferences (player, soundenabled, soundnumber) VALUES (?, ?, ?)");
				ps.setString(1, player);
				ps.setInt(2, enabled);
				ps.setInt(3, number);
				ps.executeUpdate();
			} catch (SQLException e) {
				PrivateMessages.sendNotice(e.getMessage());
			}
		}
		close(conn, ps, null);
	}
	
	@Override
	public boolean checkPlayerInPreferences(final String player) {
		boolean success;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet result = null;
		try {
			conn = ds.getConnection();
			// Only whether a row exists matters; the selected columns are not read.
			ps = conn.prepareStatement("SELECT * FROM preferences WHERE player = ?");
			ps.setString(1, player);
			result = ps.executeQuery();
			if (result.next()) {
				success = true;
			}
			else {
				success = false;
			}
		} catch (SQLException e) {
			success = false;
			e.printStackTrace();
		} finally {
			close(conn, ps, result);
		}
		return success;
	}
	
	@Override
	public void saveMessageToHistory(final String sender, final String to, final String message) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = ds.getConnection();
			ps = conn.prepareStatement("INSERT INTO messageshistory (sender, receiver, message, date) VALUES (?, ?, ?, ?)");
			ps.setString(1, sender);
			ps.setString(2, to);
			ps.setString(3, message);
			// Stores the epoch milliseconds at the time of the call; getMessagesFromHistory orders
			// by this value, newest first.
			ps.setLong(4, System.currentTimeMillis());
			ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			close(conn, ps, null);
		}
	}
	
	@Override
	public LinkedHashMap<HashMap<String, String[]>, String> getMessagesFromHistory(final String sender, final String... with) {
		LinkedHashMap<HashMap<String, String[]>, String> messages = new LinkedHashMap<HashMap<String, String[]>, String>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet result = null;
		try {
			String sql;
			String[] params;
			conn = ds.getConnection();
			// without a partner, or with "*", the whole history of the sender is listed
			if (with == null || with.length == 0) {
				sql = "SELECT sender, receiver, message, date FROM messageshistory WHERE (sender = ? OR receiver = ?) ORDER BY date DESC";
				params = new String[] {sender, sender};
			}
			else if (with[0].equals("*")) {
				sql = "SELECT sender, receiver, message, date FROM messageshistory WHERE (sender = ? OR receiver = ?) ORDER BY date DESC";
				params = new String[] {sender, sender};
			}
			else {
				// Matches both directions of the conversation between sender and with[0]; any
				// further entries of with are ignored.
				sql = "SELECT sender, receiver, message, date FROM messageshistory WHERE (sender = ? AND receiver = ?) OR (sender = ? AND receiver = ?) ORDER BY date DESC";
				// The order follows the placeholders: (sender, partner) for the first pair, then
				// (partner, sender).
				params = new String[] {sender, with[0], with[0], sender};
			}
			ps = conn.prepareStatement(sql);
			// JDBC parameter indexes start at 1, hence i + 1.
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			result = ps.executeQuery();
			// No matching rows gives null rather than an empty map.
			if (!result.isBeforeFirst()) {
				messages = null;
			}
			else {
				while (result.next()) {
					// Each row gets a new key map that holds a new participants array; arrays
					// compare by identity, so no two keys are equal and rows with the same date
					// are never merged, while the LinkedHashMap keeps the query's newest-first
					// order.
					HashMap<String, String[]> messageinfo = new HashMap<String, String[]>();
					String[] participants = {result.getString("sender"), result.getString("receiver")};
					// The date key is the stored millisecond value read as its decimal string,
					// mapped to the sender and receiver of that row.
					messageinfo.put(result.getString("date"), participants);
					String messagecontent = result.getString("message");
					messages.put(messageinfo, messagecontent);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			messages = null;
		} finally {
			close(conn, ps, null);
		}
		return messages;
	}
}
