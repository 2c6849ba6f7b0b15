/*
 * Stores private-messaging data in a SQLite file: ignore pairs, queued offline messages,
 * per-player sound preferences and a timestamped message history. The constructor opens the
 * connection and creates the four tables if they are missing. Each method then prepares a
 * statement on that shared connection, binds its arguments as parameters and, on success, closes
 * the statement before returning. Failures are never thrown to callers: each SQLException message
 * goes to PrivateMessages.sendNotice and the method falls back to false, 0, null or the string
 * "null". The two sound setters create a preferences row on first use and otherwise update it, and
 * each fills in the other setting when it finds it unset.
 */
package com.calrorel.privatemessages.storage;

import com.calrorel.privatemessages.PrivateMessages;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * A single SQLite connection, opened in the constructor, is shared by every method. close leaves
 * it open; closePool, called when the plugin is disabled, closes it.
 */
public class Storage_SQLite implements Storage {
	/**
	 * JDBC URL pointing at Storage.db inside the plugin's data folder, built in the constructor.
	 */
	String url;
	JavaPlugin plugin;
	/**
	 * Shared by all methods; stays null if opening fails, and the null check in the constructor
	 * then skips table creation.
	 */
	Connection conn;
	/**
	 * Every CREATE uses IF NOT EXISTS, so running it on each start keeps existing rows. No insert
	 * names the integer id primary key, so SQLite assigns it.
	 */
	String createIgnoredTable = "CREATE TABLE IF NOT EXISTS ignored (\n"
            + "	id integer PRIMARY KEY,\n"
            + "	sender text NOT NULL,\n"
            + "	receiver text NOT NULL\n"
            + ");";
	String createMessagesTable = "CREATE TABLE IF NOT EXISTS messages (\n"
            + "	id integer PRIMARY KEY,\n"
            + "	sender text NOT NULL,\n"
            + "	receiver text NOT NULL,\n"
            + "	message text NOT NULL\n"
            + ");";
	String createPreferencesTable = "CREATE TABLE IF NOT EXISTS preferences (\n"
            + "	id integer PRIMARY KEY,\n"
            + "	player text NOT NULL,\n"
            + "	soundenabled integer,\n"
            + "	soundnumber integer\n "
            + "spyenabled integer\n"
            + ");";
	/**
	 * date receives System.currentTimeMillis() at insert time, and the history query sorts on it
	 * newest first.
	 */
	String createMessagesHistoryTable = "CREATE TABLE IF NOT EXISTS messageshistory (\n"
            + "	id integer PRIMARY KEY,\n"
            + "	sender text NOT NULL,\n"
            + "	receiver text NOT NULL,\n"
            + "	message text NOT NULL,\n"
            + "	date integer\n"
            + ");";
	
	public Storage_SQLite(JavaPlugin plugin) {
		this.plugin = plugin;
		url = "jdbc:sqlite:" + this.plugin.getDataFolder() + "/Storage.db";
			
		try {
		  	conn = DriverManager.getConnection(url);
	
		} catch (SQLException e) {
			PrivateMessages.sendNotice(e.getMessage());
		} finally {
		  	// Placed in finally so it runs whether or not opening threw; the null check limits it
		  	// to a successful open.
		  	try{
	  			if (conn != null) {
	  				Statement stmt;
						stmt = conn.createStatement();
	  				stmt.execute(createIgnoredTable);
	  				stmt.execute(createMessagesTable);
	  				stmt.execute(createPreferencesTable);
	  				stmt.execute(createMessagesHistoryTable);
	  				stmt.close();
	  			}
		  	} catch(SQLException e){
		  		PrivateMessages.sendNotice(e.getMessage());
		  	}
	    }
	}

	@Override
	public void close(Connection conn, PreparedStatement ps, ResultSet res) {
		return;
	}

	@Override
	public void closePool() {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			PrivateMessages.sendNotice(e.getMessage());
		}
	}

	@Override
	public boolean isIgnored(String sender, String receiver) {
		try {
			PreparedStatement stmt = conn.prepareStatement("SELECT sender, receiver FROM ignored WHERE receiver = ? AND sender = ?");
			stmt.setString(1, receiver);
			stmt.setString(2, sender);
			ResultSet result = stmt.executeQuery();
			if (result.next()) {
				stmt.close();
				return true;
			} else {
				stmt.close();
				return false;	
			}
		} catch (SQLException e) {
			PrivateMessages.sendNotice(e.getMessage());
		}
		return false;
	}

	@Override
	public boolean addIgnored(String receiver, String sender) {
		try {
			PreparedStatement stmt = conn.prepareStatement("INSERT INTO ignored (sender, receiver) VALUES (?, ?)");
			stmt.setString(1, sender);
			stmt.setString(2, receiver);
			int result = stmt.executeUpdate();
			
			if (result > 0) {
				stmt.close();
				return true;
			} else {
				stmt.close();
				return false;
			}
		} catch (SQLException e) {
			PrivateMessages.sendNotice(e.getMessage());
			return false;
		}
	}

	@Override
	public boolean removeIgnored(String receiver, String sender) {
		try {
			PreparedStatement stmt = conn.prepareStatement("DELETE FROM ignored WHERE sender = ? AND receiver = ?");
			stmt.setString(1, sender);
			stmt.setString(2, receiver);
			int result = stmt.executeUpdate();
			stmt.close();
			// The DELETE removes every matching row, so duplicates from repeated addIgnored calls
			// go together; false means nothing matched or the statement failed.
			if (result <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (SQLException e) {
			PrivateMessages.sendNotice(e.getMessage());
			return false;
		}
	}

	@Override
	public List<String> getIgnored(String receiver) {
		List<String> ignoredlist = new ArrayList<String>();
		try {
			PreparedStatement stmt = conn.prepareStatement("SELECT sender FROM ignored WHERE receiver = ?");
			stmt.setString(1, receiver);
			ResultSet result = stmt.executeQuery();
			while (result.next()) {
				ignoredlist.add(result.getString(1));
			}
			stmt.close();
			// An empty result comes back as null rather than an empty list, the same value a
			// failed query gives.
			if (ignoredlist.size() == 0) {
				return null;
			} else {
				return ignoredlist;
			}
		} catch (SQLException e) {
			PrivateMessages.sendNotice(e.getMessage());
		}
		return null;
	}

	@Override
	public boolean sendOfflineMsg(String sender, String receiver, String message) {
		try {
			PreparedStatement stmt = conn.prepareStatement("INSERT INTO messages (sender, receiver, message) VALUES (?, ?, ?)");
			stmt.setString(1, sender);
			stmt.setString(2, receiver);
			stmt.setString(3, message);
			int result = stmt.executeUpdate();
			
			if (result > 0) {
				stmt.close();
				return true;	
			} else {
				stmt.close();
				return false;
			}
		} catch (SQLException e) {
			PrivateMessages.sendNotice(e.getMessage());
		}
		return false;
	}

	@Override
	public int getOfflineMsgs(String receiver) {
		int messages = 0;
		try {
			PreparedStatement stmt = conn.prepareStatement("SELECT message FROM messages WHERE receiver = ?");
			stmt.setString(1, receiver);
			ResultSet result = stmt.executeQuery();
			while (result.next()) {
				messages++;
			}
			stmt.close();
			return messages;
		} catch (SQLException e) {
			PrivateMessages.sendNotice(e.getMessage());
		}
		return 0;
	}

	@Override
	public Map<String, String> readOfflineMsg(String receiver, int msgnumber) {
		int messages = 0;
		Map<String, String> message = new HashMap <String, String>();
		try {
			PreparedStatement stmt = conn.prepareStatement("SELECT sender, message FROM messages WHERE receiver = ?");
			stmt.setString(1, receiver);
			ResultSet result = stmt.executeQuery();
			// Message numbers are 1-based positions in the result set
			while (result.next()) {
				messages++;
				// Example: msgnumber 2 with three queued rows returns the second row as a
				// one-entry map of sender to text. A msgnumber of 0, a negative one or 4 never
				// matches, and the loop ends with null.
				if (messages == msgnumber) {
					message.put(result.getString("sender"), result.getString("message"));
					stmt.close();
					return message;
				} 
			}
			stmt.close();
			return null;
		} catch (SQLException e) {
			PrivateMessages.sendNotice(e.getMessage());
		}
		return null;
	}

	@Override
	public boolean clearOfflineMessages(String receiver) {
		try {
			PreparedStatement stmt = conn.prepareStatement("DELETE FROM messages WHERE receiver = ?");
			stmt.setString(1, receiver);
			int result = stmt.executeUpdate();
			stmt.close();
			if (result <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (SQLException e) {
			PrivateMessages.sendNotice(e.getMessage());
			return false;
		}
	}

	@Override
	public String individualSoundEnabled(String player) {
		try {
			PreparedStatement stmt = conn.prepareStatement("SELECT soundenabled FROM preferences WHERE player = ?");
			stmt.setString(1, player);
			ResultSet result = stmt.executeQuery();
			if (result.next()) {
				if (result.getInt("soundenabled") == 1) {
					stmt.close();
					return "true";
				} else {
					stmt.close();
					return "false";
				}
			} else {
				stmt.close();
				return "null";	
			}
		} catch (SQLException e) {
			PrivateMessages.sendNotice(e.getMessage());
			return "null";
		}
	}

	@Override
	public int individualSoundNumber(String player) {
		try {
			PreparedStatement stmt = conn.prepareStatement("SELECT soundnumber FROM preferences WHERE player = ?");
			stmt.setString(1, player);
			ResultSet result = stmt.executeQuery();
			if (result.next()) {
				int soundnumber = result.getInt("soundnumber");
				stmt.close();
				return soundnumber;
			} else {
				stmt.close();
				return 0;
			}
		} catch (SQLException e) {
			PrivateMessages.sendNotice(e.getMessage());
		}
		return 0;
	}

	@Override
	public void setIndividualSoundEnabled(String player, boolean set) {
		int newset;
		if (set) {
			newset = 1;
		} else {
			newset = 0;
		}
		if (checkPlayerInPreferences(player)) {
			try {
				PreparedStatement stmt = conn.prepareStatement("UPDATE preferences SET soundenabled = ? WHERE player = ?");
				stmt.setInt(1, newset);
				stmt.setString(2, player);
				stmt.executeUpdate();
				// The row exists at this point, so the nested setIndividualSoundNumber takes its
				// update branch, and its individualSoundEnabled lookup returns "true" or "false".
				// That keeps the mutual call to one step when the lookup succeeds.
				if (individualSoundNumber(player) == 0) {
					setIndividualSoundNumber(player, 1);
				}
				stmt.close();
			} catch (SQLException e) {
				PrivateMessages.sendNotice(e.getMessage());
			}
		} else {
			// A player's first row starts with sound number 1 alongside the requested enabled
			// flag.
			int num = 1;
			try {
				PreparedStatement stmt = conn.prepareStatement("INSERT INTO preferences (player, soundenabled, soundnumber) VALUES (?, ?, ?)");
				stmt.setString(1, player);
				stmt.setInt(2, newset);
				stmt.setInt(3, num);
				stmt.executeUpdate();
				stmt.close();
			} catch (SQLException e) {
				PrivateMessages.sendNotice(e.getMessage());
			}
		}
	}

	@Override
	public void setIndividualSoundNumber(String player, int number) {
		if (checkPlayerInPreferences(player)) {
			try {
				PreparedStatement stmt = conn.prepareStatement("UPDATE preferences SET soundnumber = ? WHERE player = ?");
				stmt.setInt(1, number);
				stmt.setString(2, player);
				stmt.executeUpdate();
				// Only a failed lookup yields "null" here, because the row was found just above;
				// in that case the sound is switched on.
				if (individualSoundEnabled(player).equalsIgnoreCase("null")) {
					setIndividualSoundEnabled(player, true);
				}
				stmt.close();
			} catch (SQLException e) {
				PrivateMessages.sendNotice(e.getMessage());
			}
		} else {
			// A player's first row created through this setter starts with sound enabled.
			int enabled = 1;
			try {
				PreparedStatement stmt = conn.prepareStatement("INSERT INTO preferences (player, soundenabled, soundnumber) VALUES (?, ?, ?)");
				stmt.setString(1, player);
				stmt.setInt(2, enabled);
				stmt.setInt(3, number);
				stmt.executeUpdate();
				stmt.close();
			} catch (SQLException e) {
				PrivateMessages.sendNotice(e.getMessage());
			}
		}
	}

	@Override
	public boolean checkPlayerInPreferences(String player) {
		try {
			PreparedStatement stmt = conn.prepareStatement("SELECT * FROM preferences WHERE player = ?");
			stmt.setString(1, player);
			ResultSet result = stmt.executeQuery();
			if (result.next()) {
				stmt.close();
				return true;
			} else {
				stmt.close();
				return false;
			}
		} catch (SQLException e) {
			PrivateMessages.sendNotice(e.getMessage());
		}
		return false;
	}

	@Override
	public void saveMessageToHistory(String sender, String receiver, String message) {
		try {
			PreparedStatement stmt = conn.prepareStatement("INSERT INTO messageshistory (sender, receiver, message, date) VALUES (?, ?, ?, ?)");
			stmt.setString(1, sender);
			stmt.setString(2, receiver);
			stmt.setString(3, message);
			// Milliseconds since the epoch, so larger values are newer and ORDER BY date DESC
			// lists the latest first.
			stmt.setLong(4, System.currentTimeMillis());
			stmt.executeUpdate();
			stmt.close();
		} catch (SQLException e) {
			PrivateMessages.sendNotice(e.getMessage());
		}
	}

	@Override
	public LinkedHashMap<HashMap<String, String[]>, String> getMessagesFromHistory(String sender, String... receiver) {
		LinkedHashMap<HashMap<String, String[]>, String> messages = new LinkedHashMap<HashMap<String, String[]>, String>();
		try {
			String query;
			String[] params;
			// "*" or no receiver means every conversation of the sender
			if (receiver != null && receiver.length != 0) {
				if (receiver[0].equals("*")) {
					query = "SELECT sender, receiver, message, date FROM messageshistory WHERE (sender = ? OR receiver = ?) ORDER BY date DESC";
					params = new String[] {sender, sender};
				} else {
					// Matches both directions of one conversation, sender to receiver[0] and
					// receiver[0] to sender. Only the first varargs element is used.
					query = "SELECT sender, receiver, message, date FROM messageshistory WHERE (sender = ? AND receiver = ?) OR (sender = ? AND receiver = ?) ORDER BY date DESC";
					params = new String[] {sender, receiver[0], receiver[0], sender};
				}
			} else {
				query = "SELECT sender, receiver, message, date FROM messageshistory WHERE (sender = ? OR receiver = ?) ORDER BY date DESC";
				params = new String[] {sender, sender};
			}
			PreparedStatement stmt = conn.prepareStatement(query);
			// JDBC parameter indexes start at 1, so params[0] binds to the first placeholder.
			for (int i = 0; i < params.length; i++) {
				stmt.setString(i + 1, params[i]);
			}
			ResultSet result = stmt.executeQuery();
			// isBeforeFirst is false when the result has no rows, which yields null rather than an
			// empty map.
			if (result.isBeforeFirst()) {
				while (result.next()) {
					// Each key is a one-entry map from the date, read as a string of milliseconds,
					// to a [sender, receiver] array, and the value is the message text. The
					// LinkedHashMap keeps the query's date order. Arrays compare by identity, so
					// two rows with the same date and participants still produce distinct keys and
					// both are kept.
					HashMap<String, String[]> messageinfo = new HashMap<String, String[]>();
					String[] participants = {result.getString("sender"), result.getString("receiver")};
					messageinfo.put(result.getString("date"), participants);
					String messagecontent = result.getString("message");
					messages.put(messageinfo, messagecontent);
				}
				stmt.close();
				return messages;
			} else {
				stmt.close();
				return null;
			}
		} catch (SQLException e) {
			PrivateMessages.sendNotice(e.getMessage());
		}
		return null;
	}
}
