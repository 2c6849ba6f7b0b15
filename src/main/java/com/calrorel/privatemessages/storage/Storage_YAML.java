/*
 * Keeps per-player ignore lists, queued offline messages and sound preferences in three
 * YAML-backed configs reached through static fields of PrivateMessages. Ignore lists are string
 * lists keyed by the receiver's name and are matched against senders without regard to case.
 * Offline messages sit under receiver.N.message and receiver.N.sender, numbered from 1 without
 * gaps, so counting and appending walk upward from 1 until a number is missing. Sound settings sit
 * under player.Sound.enabled and player.Sound.Number, and each of the two setters fills in the
 * other value when it is absent. Most writes save the config and then reload it or the plugin.
 */
package com.calrorel.privatemessages.storage;

import com.calrorel.privatemessages.PrivateMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Storage_YAML implements Storage {

	@SuppressWarnings("unchecked")
	@Override
	public boolean isIgnored(String sender, String receiver) {
		// Returns false when the receiver has no list or when no entry equals the sender, ignoring
		// case.
		if (PrivateMessages.ignored.getConfig().getStringList(receiver) != null) {
			List<String> ignoredlist = (List<String>) PrivateMessages.ignored.getConfig().getStringList(receiver); 
			for (String ignored : ignoredlist) {
				if (ignored.equalsIgnoreCase(sender)){
					return true;
				}
			}
		}
		return false;
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	public boolean addIgnored(String receiver, String sender) {
		if (PrivateMessages.ignored.getConfig().getStringList(receiver) != null) {
			List<String> ignoredlist = (List<String>) PrivateMessages.ignored.getConfig().getStringList(receiver);
			// The sender is appended as given, and the whole list is written back under the
			// receiver key before saving.
			ignoredlist.add(sender);
			PrivateMessages.ignored.getConfig().set(receiver, ignoredlist);
			PrivateMessages.ignored.saveConfig();
			PrivateMessages.reloadPlugin();
			return true;
		}else{
			// With no stored list, a new one-entry list is created. The result is true when a list
			// can be read back after the save and reload.
			List<String> ignoredlist = new ArrayList<String>();
			ignoredlist.add(sender);
			PrivateMessages.ignored.getConfig().set(receiver, ignoredlist);
			PrivateMessages.ignored.saveConfig();
			PrivateMessages.reloadPlugin();
			if (PrivateMessages.ignored.getConfig().getStringList(receiver) != null) {
				return true;
			}
			return false;
		}
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	public boolean removeIgnored(String receiver, String sender) {
		if (PrivateMessages.ignored.getConfig().getStringList(receiver) != null) {
			List<String> ignoredlist = (List<String>) PrivateMessages.ignored.getConfig().getStringList(receiver);	
			// The sender match ignores case, as in isIgnored.
			ignoredlist.removeIf(ignored -> ignored.equalsIgnoreCase(sender));

			// An emptied list removes the receiver key rather than storing an empty list. True is
			// returned whenever a list was present, even if the sender was not in it.
			if(ignoredlist.size() == 0){
				PrivateMessages.ignored.getConfig().set(receiver, null);
			}else{
				PrivateMessages.ignored.getConfig().set(receiver, ignoredlist);
			}
			PrivateMessages.ignored.saveConfig();
			PrivateMessages.reloadPlugin();
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> getIgnored(String receiver) {
		if (PrivateMessages.ignored.getConfig().getStringList(receiver) != null) {
			List<String> ignoredlist = (List<String>) PrivateMessages.ignored.getConfig().getStringList(receiver);
			// Callers get null for both a missing list and an empty one, never an empty list.
			if(ignoredlist.size() == 0){
				return null;
			}
			return ignoredlist;
		}
		return null;
	}
	
	@Override
	public boolean sendOfflineMsg(String sender, String receiver, String message) {
		// The walk stops at the first missing number. With messages 1, 2 and 3 stored, the loop
		// ends with messages at 3, and the increment puts the new one at 4.
		if(PrivateMessages.offlinemessages.getConfig().getString(receiver+".1.message") != null){
			int messages = 1;
			while (PrivateMessages.offlinemessages.getConfig().getString(receiver+"."+(messages+1)+".message") != null) {
				messages++;
			}
			messages++;
			PrivateMessages.offlinemessages.getConfig().set(receiver+"."+messages+".message", message);
			PrivateMessages.offlinemessages.getConfig().set(receiver+"."+messages+".sender", sender);
			PrivateMessages.offlinemessages.saveConfig();
			PrivateMessages.offlinemessages.reloadConfig();
			return true;
		}else{
			// With no first message, the new one becomes number 1, which also restarts numbering
			// after a clear.
			PrivateMessages.offlinemessages.getConfig().set(receiver+".1.message", message);
			PrivateMessages.offlinemessages.getConfig().set(receiver+".1.sender", sender);
			PrivateMessages.offlinemessages.saveConfig();
			PrivateMessages.offlinemessages.reloadConfig();
			return true;
		}
	}

	@Override
	public int getOfflineMsgs(String receiver) {
		// Uses the same walk as sendOfflineMsg, so a message stored past a gap is not counted.
		if (PrivateMessages.offlinemessages.getConfig().getString(receiver+".1.message") == null) {
			return 0;
		}else{
			int messages = 1;
			while (PrivateMessages.offlinemessages.getConfig().getString(receiver+"."+(messages+1)+".message") != null) {
				messages++;
			}
			return messages;
		}
	}

	@Override
	public Map<String, String> readOfflineMsg(String receiver, int msgnumber) {
		if (PrivateMessages.offlinemessages.getConfig().getString(receiver+"."+msgnumber+".message") == null) {
			return null;
		}else{
			// The result holds one entry, keyed by the sender's name with the message text as its
			// value. Null means no message has that number.
			Map<String, String> message = new HashMap<String, String>();
			message.put(PrivateMessages.offlinemessages.getConfig().getString(receiver+"."+msgnumber+".sender"), PrivateMessages.offlinemessages.getConfig().getString(receiver+"."+msgnumber+".message"));
			return message;
		}
	}

	@Override
	public boolean clearOfflineMessages(String receiver) {
		
		if (PrivateMessages.offlinemessages.getConfig().getString(receiver+".1.message") != null) {
			// Setting the receiver key to null drops every numbered message for that player at
			// once.
			PrivateMessages.offlinemessages.getConfig().set(receiver, null);
			PrivateMessages.offlinemessages.saveConfig();
			return true;
		}
		
		return false;
	}

	@Override
	public boolean close() {
		// Only the ignore-list config is saved here.
		PrivateMessages.ignored.saveConfig();
		return true;
	}
	
	@Override
	public boolean checkPlayerInPreferences(String player) {
		return false;
	}

	@Override
	public String individualSoundEnabled(String player) {
		// The answer is a string: "null" when nothing is stored, otherwise "true" or "false". A
		// stored value that is neither falls through to the plugin-wide defaultsound flag, so
		// "yes" reads as the default.
		if(PrivateMessages.preferences.getConfig().getString(player+".Sound.enabled") == null){
			return "null";
		}else{
			if(PrivateMessages.preferences.getConfig().getString(player+".Sound.enabled").equalsIgnoreCase("true")){
				return "true";
			}else if(PrivateMessages.preferences.getConfig().getString(player+".Sound.enabled").equalsIgnoreCase("false")){
				return "false";
			}
		}
		if(PrivateMessages.defaultsound){
			return "true";
		}else{
			return "false";
		}
	}

	@Override
	public int individualSoundNumber(String player) {
		// An unset number reads as 0, which setIndividualSoundEnabled treats as no number chosen.
		if(PrivateMessages.preferences.getConfig().getString(player+".Sound.Number") == null){
			return 0;
		}else{
			int soundnumber = (int)PrivateMessages.preferences.getConfig().getInt(player+".Sound.Number");
			return soundnumber;
		}
	}

	@Override
	public void setIndividualSoundEnabled(String player, boolean set) {
		// The flag is saved and the config reloaded before individualSoundNumber reads it back, so
		// that read sees the new state.
		PrivateMessages.preferences.getConfig().set(player+".Sound.enabled", set);
		PrivateMessages.preferences.saveConfig();
		PrivateMessages.preferences.reloadConfig();
		// The two sound setters call each other. The chain stops once the number is nonzero and
		// the flag is set. Setting a number enables sound only when no flag is stored.
		if(individualSoundNumber(player) == 0){
			setIndividualSoundNumber(player, 1);
		}
	}

	@Override
	public void setIndividualSoundNumber(String player, int number) {
		PrivateMessages.preferences.getConfig().set(player+".Sound.Number", number);
		PrivateMessages.preferences.saveConfig();
		PrivateMessages.preferences.reloadConfig();
		if(individualSoundEnabled(player).equalsIgnoreCase("null")){
			setIndividualSoundEnabled(player, true);
		}
	}

}
