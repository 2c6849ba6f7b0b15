/*
 * Runs the plugin's chat commands as dispatched by Bukkit. The command name picks a branch, and
 * each branch checks the sender's type and rights, then reads or writes Storage, sends language
 * strings from PrivateMessages.getLang, or opens inventories. Most branches do their work on a new
 * Thread, so onCommand returns at once and replies arrive later. The privatemessages and pmspy
 * branches instead run on the calling thread. Rights go through PrivateMessages.perms when
 * PrivateMessages.permissions is set; otherwise most checks fall back to operator status or, for
 * admin actions, console or operator.
 */
package com.calrorel.privatemessages;

import com.calrorel.privatemessages.storage.Storage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One instance serves as executor for every command name below. The storage and lang fields are
 * filled from PrivateMessages static state when the instance is built, and the values present at
 * that moment are kept.
 */
public class CommandListener implements Listener, CommandExecutor {
	JavaPlugin plugin;
	private Storage storage = PrivateMessages.getStorage();
	FileConfiguration lang = PrivateMessages.lang.getConfig();
	
	//Constructor
	public CommandListener(JavaPlugin plugin){
		this.plugin = plugin;
	}
	
	/**
	 * Branches on command.getName() ignoring case, not on the typed label, so aliases reach the
	 * same branch. It always returns true, so Bukkit never prints a usage line, even when no
	 * branch matches, as with "ignored" given arguments or "pmsound" given zero or two.
	 */
	public boolean onCommand(final CommandSender sender, Command command, String commandLabel, final String[] args) {
		
		if(command.getName().equalsIgnoreCase("msg")){ 
			
			// msg works off the calling thread; the sender and args it reads are final captures of
			// the method parameters.
			new Thread(){
				public void run() {
				
					// With zero arguments, or with only a receiver name and no text, the same help
					// string is sent.
					if(args.length == 0){
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("MessageHelp")));
					} else if(args.length == 1){
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("MessageHelp")));
						
					} else if (args.length > 1){
						
						// The first argument is the receiver; every later argument is part of the
						// message.
						String receiverplayer = args[0];
						String message = "";
						// Joins the words with a single space only between them, never at the end:
						// args ["Alex", "hi", "there"] gives "hi there".
						for(int i=1;i < args.length; i++) {
							message += args[i];
							if((i+1) != args.length) message += " ";
						}
						
						// The false flag marks a normal message; omsg passes true for the same
						// constructor.
						MessageSender msg = new MessageSender(sender, receiverplayer, message, false);
						msg.sendMessage();
					}
				}
			}.start();
		
		} else if(command.getName().equalsIgnoreCase("omsg")){ 
			
			new Thread(){
				public void run() {
					
					// omsg is served only when OfflineMessaging.Type equals "command", ignoring
					// case; any other value answers with OfflineMsgDefault. The key is read with
					// no default, so it has to be present in the config.
					if(PrivateMessages.config.getConfig().getString("OfflineMessaging.Type").equalsIgnoreCase("command")){
						if(args.length == 0){
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("OfflineMessageHelp")));
						} else if(args.length == 1){
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("OfflineMessageHelp")));
							
						} else if (args.length > 1){
							
							String receiverplayer = args[0];
							String message = "";
							for(int i=1;i < args.length; i++) {
								message += args[i];
								if((i+1) != args.length) message += " ";
							}
							
							// The true flag marks this as an offline message for the same
							// MessageSender path msg uses.
							MessageSender msg = new MessageSender(sender, receiverplayer, message, true);
							msg.sendMessage();
						}
					} else {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("OfflineMsgDefault")));
					}
				}
			}.start();
	
		} else if(command.getName().equalsIgnoreCase("reply")){
			
			new Thread(){
				public void run() {
				
					if(args.length == 0){
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("ReplyHelp")));
						
					} else if (args.length > 0){
						
						// reply has no receiver argument, so joining starts at index 0: ["ok",
						// "see", "you"] becomes "ok see you".
						String message = "";
						for(int i=0;i < args.length; i++) {
							message += args[i];
							if((i+1) != args.length) message += " ";
						}
						
						// The receiver is passed as null, which leaves picking the reply target to
						// MessageSender.
						MessageSender msg = new MessageSender(sender, null, message, false);
						msg.sendMessage();
					}
				}
			}.start();
	
		} else if(command.getName().equalsIgnoreCase("privatemessages")){
		
			// Acts only on exactly one argument, "reload" or "update"; any other arguments fall
			// through and nothing is sent back.
			if(args.length == 1 && args[0].equalsIgnoreCase("reload")){
				if(PrivateMessages.permissions){
					// With a permissions plugin, pm.admin, the console or an operator may reload.
					if(PrivateMessages.perms.getPermissions().has(sender, "pm.admin") || sender instanceof ConsoleCommandSender || sender.isOp()){ //OP can always use
						
						// The reload runs before the confirmation, so ConfigReload is looked up
						// through getLang after the reload.
						PrivateMessages.reloadPlugin();
							
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("ConfigReload")));

					} else {
						//No permission
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("NoPermission")));
					}
				} else {
					// Without a permissions plugin, only the console or an operator may reload.
					if(sender instanceof ConsoleCommandSender || sender.isOp()){  
						
						PrivateMessages.reloadPlugin();
							
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("ConfigReload")));
						
					} else {
						//No permission
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("NoPermission")));
					}
				}
			
			} else if(args.length == 1 && args[0].equalsIgnoreCase("update")){
				if(PrivateMessages.permissions){
					// When permissions are on, update checks only pm.admin; console and operator
					// status are not considered here, unlike reload.
					if(PrivateMessages.perms.getPermissions().has(sender, "pm.admin")){ 
						update20();
						
						// This confirmation is a fixed string, not a language key.
						sender.sendMessage(ChatColor.GREEN + "Configs updated to 2.0.");

					} else {
						//No permission
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("NoPermission")));
					}
				} else {
					if(sender instanceof ConsoleCommandSender || sender.isOp()){  
						update20();
						
						sender.sendMessage(ChatColor.GREEN + "Configs updated to 2.0.");
						
					} else {
						//No permission
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("NoPermission")));
					}
				}
			} 
		
		} else if(command.getName().equalsIgnoreCase("ignore")){
			new Thread(){
				public void run() {
					
					// Ignore lists are kept per player name, so only players may use this.
					if(sender instanceof Player){
						// These two checks are separate ifs; with two or more arguments neither
						// matches and nothing is sent.
						if(args.length == 0){
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("IgnoreHelp")));
						} 
						if(args.length == 1){	
							
							if(PrivateMessages.permissions){
								if(PrivateMessages.perms.getPermissions().has(sender, "pm.ignore")){
									
									// Toggles the named player. isIgnored takes the named player
									// first and the sender second, while removeIgnored and
									// addIgnored take the sender first, and that order is kept in
									// both copies of this block.
									if(storage.isIgnored(args[0], sender.getName())){
										storage.removeIgnored(sender.getName(), args[0]);
										// Ignore2 follows a removal and Ignore1 an addition;
										// <player> becomes the name exactly as typed.
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("Ignore2").replace("<player>", args[0])));
									} else {
										storage.addIgnored(sender.getName(), args[0]);
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("Ignore1").replace("<player>", args[0])));
									}
									
								} else {
									//no permission
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("NoPermission")));
								}
							} else { 
								
								// Same toggle as above, with no permission check, for servers
								// without a permissions plugin.
								if(storage.isIgnored(args[0], sender.getName())){
									storage.removeIgnored(sender.getName(), args[0]);
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("Ignore2").replace("<player>", args[0])));
								} else {
									storage.addIgnored(sender.getName(), args[0]);
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("Ignore1").replace("<player>", args[0])));
								}
								
							}
						}
					} else {
						sender.sendMessage(PrivateMessages.getLang("CommandOnlyPlayer"));
					}
				}
			}.start();
			
		} else if(command.getName().equalsIgnoreCase("ignored") && args.length == 0){
			// This branch is reached only with zero arguments; "ignored" with any arguments
			// matches no branch.
			new Thread(){
				public void run() {
				
					if(sender instanceof Player){ 
						if(PrivateMessages.permissions){
							if(PrivateMessages.perms.getPermissions().has(sender, "pm.ignore")){
								
								// The Ignore3 header is sent first, so a player with no list sees
								// the header and then NoneIgnored.
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("Ignore3")));

								// A null list counts as none; a non-null empty list prints only
								// the header.
								if(storage.getIgnored(sender.getName()) != null){
									for(String ign : storage.getIgnored(sender.getName())){
										sender.sendMessage("- " + ign);
									}
								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("NoneIgnored")));
								}
								
							} else {
								//no permission
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("NoPermission")));
							}
						} else { 
							
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("Ignore3")));

							if(storage.getIgnored(sender.getName()) != null){
								for(String ign : storage.getIgnored(sender.getName())){
									sender.sendMessage("- " + ign);
								}
							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("NoneIgnored")));
							}

						}
					} else {
						sender.sendMessage(PrivateMessages.getLang("CommandOnlyPlayer"));
					}
				}
			}.start();
			
		} else if(command.getName().equalsIgnoreCase("pmread")){
			new Thread(){
				public void run() {
				
					if(sender instanceof Player){
						// pmread needs exactly one argument; any other count gets PmreadHelp.
						if(args.length == 1){
							// The integer test guards the parseInt calls below; text that is not a
							// number gets the same OfflineMsgsInfo7 reply as a number with no
							// message.
							if(Tools.isInteger(args[0])){
								
								// readOfflineMsg is called twice, once to test for null and once
								// to read the map that is shown.
								if(storage.readOfflineMsg(sender.getName(), Integer.parseInt(args[0])) !=null){
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("OfflineMsgsInfo4").replaceAll("<number>", args[0])));
									Map<String, String> message = storage.readOfflineMsg(sender.getName(), Integer.parseInt(args[0]));
									// Each entry is printed as two lines: OfflineMsgsInfo5 with
									// the key as <sender>, then OfflineMsgsInfo6 with the value as
									// <message>; OfflineMsgsInfo1 closes the list.
									Iterator<Map.Entry<String, String>> it = message.entrySet().iterator();
									    while (it.hasNext()) {
									        Map.Entry<String, String> pair = it.next();
									        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("OfflineMsgsInfo5").replaceAll("<sender>", pair.getKey().toString())));
									        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("OfflineMsgsInfo6").replaceAll("<message>", pair.getValue().toString())));
									    }
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("OfflineMsgsInfo1")));
								} else {
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("OfflineMsgsInfo7")));
								}
								
							} else {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("OfflineMsgsInfo7")));
							}
						} else {
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("PmreadHelp")));
						}
					} else {
						sender.sendMessage(PrivateMessages.getLang("CommandOnlyPlayer"));
					}
				}
			}.start();
			
		} else if(command.getName().equalsIgnoreCase("pmclear")){
			new Thread(){
				public void run() {
					if(sender instanceof Player){

						// The boolean from clearOfflineMessages chooses between the
						// OfflineMsgsInfo3 and OfflineMsgsInfo2 replies.
						if(storage.clearOfflineMessages(sender.getName())){
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("OfflineMsgsInfo3")));
						} else {
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("OfflineMsgsInfo2")));
						}

					} else {
						sender.sendMessage(PrivateMessages.getLang("CommandOnlyPlayer"));
					}
				}
			}.start();
			
		} else if(command.getName().equalsIgnoreCase("pmsound") && args.length == 1){
			// Reached only with exactly one argument.
			new Thread(){
				public void run() {
				
					if(sender instanceof Player){
						if(PrivateMessages.permissions){
							if(PrivateMessages.perms.getPermissions().has(sender, "pm.sound")){
								// The single argument takes one of three forms: "true" or "false"
								// sets whether sounds play, "sel" or "select" opens the picker,
								// and anything else is taken as a sound number.
								if(!args[0].equalsIgnoreCase("true") && !args[0].equalsIgnoreCase("false")){ //if no 'true'/'false' 
									
									if(!args[0].equalsIgnoreCase("sel") && !args[0].equalsIgnoreCase("select")){ //if no 'sel' or 'select'...
										// A number is accepted only if the sounds config has
										// "<number>.SoundName": "3" looks up "3.SoundName", and
										// parseInt runs only after that key is found.
										if(!(PrivateMessages.sounds.getConfig().getString(args[0]+".SoundName") == null)){ //check if sound number exists
											storage.setIndividualSoundNumber(sender.getName(), Integer.parseInt(args[0]));
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("SoundPreferencesChanged")));
											
										} else {
											//sound number don't exists
											sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("SoundNotExists")));
										}
									} else {
										//Open soundGUI
										SoundInventory soundinv = new SoundInventory();
										// getInventory returns a map from Integer to Inventory,
										// and sendInventory is handed key 1 of that map.
										HashMap<Integer, Inventory> inv = soundinv.getInventory((Player)sender);
										soundinv.sendInventory((Player)sender, inv, 1);
										
									}
									
								} else {
									// Boolean.parseBoolean ignores case, so "TRUE" gives true,
									// matching the equalsIgnoreCase test above.
									storage.setIndividualSoundEnabled(sender.getName(), Boolean.parseBoolean(args[0]));
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("SoundPreferencesChanged")));
								}
							} else {
								//no permission
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("NoPermission")));
							}
						} else {
							// Same handling as the permission branch, but any player may use it;
							// there is no operator check on this path.
							if(!args[0].equalsIgnoreCase("true") && !args[0].equalsIgnoreCase("false")){ //if no 'true'/'false' 
								
								if(!args[0].equalsIgnoreCase("sel") && !args[0].equalsIgnoreCase("select")){ //if no 'sel' or 'select'...
									if(!(PrivateMessages.sounds.getConfig().getString(args[0]+".SoundName") == null)){ //check if sound number exists
										storage.setIndividualSoundNumber(sender.getName(), Integer.parseInt(args[0]));
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("SoundPreferencesChanged")));
										
									} else {
										//sound number don't exists
										sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("SoundNotExists")));
									}
								} else {
									//Open soundGUI
									SoundInventory soundinv = new SoundInventory();
									HashMap<Integer, Inventory> inv = soundinv.getInventory((Player)sender);
									soundinv.sendInventory((Player)sender, inv, 1);
								}
								
							} else {
								storage.setIndividualSoundEnabled(sender.getName(), Boolean.parseBoolean(args[0]));
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("SoundPreferencesChanged")));
							}
						}
					} else {
						sender.sendMessage(PrivateMessages.getLang("CommandOnlyPlayer"));
					}
				}
			}.start();
		
		} else if(command.getName().equalsIgnoreCase("pmhistory")){
			new Thread(){
				public void run() {
				
					if(sender instanceof Player){
						// Zero arguments shows all of the sender's history, one shows the sender's
						// history with that player, and two shows history between two other
						// players, which needs pm.admin.
						if(args.length == 0){
							if(PrivateMessages.permissions){
								if(PrivateMessages.perms.getPermissions().has(sender, "pm.history")){
									sendMessagesHistory((Player)sender, null);
								} else {
									//No permission
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("NoPermission")));
								}
							} else {
								// Without a permissions plugin, history is limited to operators.
								if(sender.isOp()){
									sendMessagesHistory((Player)sender, null);
								} else {
									//No permission
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("NoPermission")));
								}
							}
							
						} else if(args.length == 1){
							
							// pm.history also covers viewing the sender's history with one named
							// player.
							if(PrivateMessages.permissions){
								if(PrivateMessages.perms.getPermissions().has(sender, "pm.history")){
									sendMessagesHistory((Player)sender, args[0]);
								} else {
									//No permission
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("NoPermission")));
								}
							} else {
								if(sender.isOp()){
									sendMessagesHistory((Player)sender, args[0]);
								} else {
									//No permission
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("NoPermission")));
								}
							}
							
						} else if(args.length == 2){
							if(PrivateMessages.permissions){
								if(PrivateMessages.perms.getPermissions().has(sender, "pm.admin")){
									// The two names are passed through the varargs as players[0]
									// and players[1].
									sendMessagesHistory((Player)sender, args[0], args[1]);
								} else {
									//No permission
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("NoPermission")));
								}
							} else {
								if(sender.isOp()){
									sendMessagesHistory((Player)sender, args[0], args[1]);
								} else {
									//No permission
									sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("NoPermission")));
								}
							}
						}
						
					} else {
						// CommandOnlyPlayer is color-translated here, unlike in the ignore,
						// ignored, pmread, pmclear and pmsound branches.
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("CommandOnlyPlayer")));
					}
				}
			}.start();
		
		} else if(command.getName().equalsIgnoreCase("pmspy")){ 
		
			// pmspy runs on the calling thread and only answers with a fixed text once rights are
			// confirmed.
			if(PrivateMessages.permissions){
				if(PrivateMessages.perms.getPermissions().has(sender, "pm.spy")){
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "This function is not yet completed!"));
					
				} else {
					//No permission
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("NoPermission")));
				}
            } else {
            	if(sender.isOp()){ //OP

            		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "This function is not yet completed!"));
					
            	} else { //No permission
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("NoPermission")));
				}
            }
		} 
		
		return true;
	}
	
	/**
	 * The varargs call sendMessagesHistory(player, null) passes null as the array itself, not as a
	 * one-element array, which is why null is tested with length zero. One name gives the sender's
	 * history with that name; two names give history between those two players.
	 */
	private void sendMessagesHistory(Player player, String... players) {
		
		if(players == null || players.length == 0){
			// A null result from getMessagesFromHistory means no history, which gets
			// MessagesInventoryNotFound; here the viewer's name is paired with a null partner.
			if(!(storage.getMessagesFromHistory(player.getName(), null) == null)){
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("MessagesInventoryWait")));
				
				// Any inventory held under key 1 for this player is dropped first, so the one
				// built next replaces it.
				if(PrivateMessages.invholder.isInventory(player, 1)){
					PrivateMessages.invholder.deleteInventory(player); //delete inv from InventoryHolder if exists
				}
				
				//SEND MESSAGES
				MessagesInventory messagesinv = new MessagesInventory(player.getName(), null);
				// The inventory is built before the holder is read with key 1, the same key tested
				// and deleted above; the return value of getInventory is not used.
				messagesinv.getInventory(player);
				PrivateMessages.invholder.getInventory(player, 1);
				
			} else {
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("MessagesInventoryNotFound")));
			}
			
		} else if(players.length == 1){
			// Same steps as the no-name case, filtered to the one named partner in players[0].
			if(!(storage.getMessagesFromHistory(player.getName(), players[0]) == null)){
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("MessagesInventoryWait")));
				
				if(PrivateMessages.invholder.isInventory(player, 1)){
					PrivateMessages.invholder.deleteInventory(player); //delete inv from InventoryHolder if exists
				}
				
				//SEND MESSAGES
				MessagesInventory messagesinv = new MessagesInventory(player.getName(), players[0]);
				messagesinv.getInventory(player);
				PrivateMessages.invholder.getInventory(player, 1);
				
			} else {
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("MessagesInventoryNotFound")));
			}
			
		} else if(players.length == 2){
			// In the two-name form the history is looked up between players[0] and players[1], not
			// for the viewer, but the inventory still opens for the viewer.
			if(!(storage.getMessagesFromHistory(players[0], players[1]) == null)){
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("MessagesInventoryWait")));
				
				if(PrivateMessages.invholder.isInventory(player, 1)){
					PrivateMessages.invholder.deleteInventory(player); //delete inv from InventoryHolder if exists
				}
				
				//SEND MESSAGES
				MessagesInventory messagesinv = new MessagesInventory(players[0], players[1]);
				messagesinv.getInventory(player);
				PrivateMessages.invholder.getInventory(player, 1);
				
			} else {
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("MessagesInventoryNotFound")));
			}
		}
	}
	
	/**
	 * Changes the plugin config in memory, then saves and reloads it; saving comes first so that
	 * the reload reads the changed file rather than discarding the edits.
	 */
	private void update20(){
		
		//Update to v2.0
		
		//1. DateFormat edit
		PrivateMessages.config.getConfig().set("MessagesHistory.DateFormat", "MM.dd.yyyy HH:mm:ss");
		
		//2. Remove old Messages
		if(!(PrivateMessages.config.getConfig().getString("Messages.MessageToFormat") == null)){
			// Setting a path to null in a Bukkit configuration removes it, so the whole Messages
			// section goes, not only MessageToFormat.
			PrivateMessages.config.getConfig().set("Messages", null);
		}
		// Without this save, the reload on the next line would reread the file and lose both
		// changes.
		PrivateMessages.config.saveConfig();
		PrivateMessages.config.reloadConfig();
	}
	
}
