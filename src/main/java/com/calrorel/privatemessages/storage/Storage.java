/*
 * Defines the persistence operations for private messaging: per-receiver ignore lists, queued
 * offline messages, per-player sound preferences and a timestamped message history, plus methods
 * that release JDBC resources and shut the connection pool. Storage_MySQL implements it against a
 * MySQL database through a pooled data source.
 */
package com.calrorel.privatemessages.storage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface Storage {
	boolean isIgnored(String sender, String receiver);
	boolean addIgnored(String receiver, String sender);
	boolean removeIgnored(String receiver, String sender);
	List<String> getIgnored(String receiver);
	boolean sendOfflineMsg(String sender, String receiver, String message);
	int getOfflineMsgs(String receiver);
	Map<String, String> readOfflineMsg(String receiver, int msgnumber);
	boolean clearOfflineMessages(String receiver);
	/**
	 * Returns the sound flag as text rather than a boolean, so a player with no stored setting can
	 * be told apart from an explicit on or off.
	 */
	String individualSoundEnabled(String player);
	int individualSoundNumber(String player);
	void setIndividualSoundEnabled(String player, boolean enabled);
	boolean checkPlayerInPreferences(String player);
	void setIndividualSoundNumber(String player, int number);
	void saveMessageToHistory(String sender, String to, String message);
	LinkedHashMap<HashMap<String, String[]>, String> getMessagesFromHistory(String sender, String... with);
	void close(Connection conn, PreparedStatement prep, ResultSet result);
	void closePool();
}
