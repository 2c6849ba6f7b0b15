/*
 * Sends one private message from a command sender to a player and decides whether it is refused,
 * stored for later, or delivered live. The constructor fixes the receiver, falling back to the
 * static senders map when none is given. sendMessage then checks self-messaging, the two ignore
 * directions, a vanished receiver and an absent one, in that order, returning at the first rule
 * that settles the case. Stored messages go to Storage as offline mail plus history. Live ones are
 * formatted from language strings, may trigger a notice and a sound, and update the reply partners
 * for both sides.
 */
package com.calrorel.privatemessages;

import com.calrorel.privatemessages.storage.Storage;
import com.calrorel.privatemessages.vanish.Vanish;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;

public class MessageSender {

    private CommandSender sender;
    /**
     * Set in the constructor and replaced by the online player's full name in sendMessage; it is
     * null only when a reply finds no partner.
     */
    private String receiver;
    private String message;
    /**
     * May be null; the vanish check tests for that and is skipped in that case.
     */
    private Vanish vanish = PrivateMessages.getVanish();
    private Storage storage = PrivateMessages.getStorage();
    /**
     * True when the offline path was asked for explicitly; with OfflineMessaging.Type set to
     * command, only such calls store a message for a receiver treated as offline.
     */
    private boolean customoffline;
    /**
     * Maps a name to the last person it exchanged a message with, shared by every instance; the
     * constructor reads it for replies and sendMessage writes it.
     */
    public static Map<String, String> senders = new HashMap<String, String>();
    /**
     * Names that have already been shown SoundFirstNotify, so the notice appears once per name for
     * as long as this list holds it.
     */
    public static ArrayList<String> soundnotifies = new ArrayList<String>();
    
    /**
     * A null receiver means reply: the partner stored under the sender's exact name is used, or
     * null if there is none, which sendMessage answers with ReplyNone.
     */
    public MessageSender(CommandSender sender, String receiver, String message, boolean customoffline) {
        this.sender = sender;
        if (receiver == null) {
            this.receiver = senders.get(this.sender.getName());
        }
        else
        {
            this.receiver = receiver;
        }
        this.customoffline = customoffline;
        this.message = message;
    }
    
    /**
     * Overwrites any earlier partner for putsender; keys are matched case-sensitively.
     */
    public void setLastSender(String putsender, String putreceiver) {
        senders.put(putsender, putreceiver);
    }
    
    public void sendMessage() {
    	// Backslashes and dollar signs are escaped because the message is used as a replaceAll
    	// replacement, where a backslash escapes and a dollar sign names a group. For example, a\b
    	// becomes a\\b and is shown as a\b. Storage also receives this escaped copy.
    	String message = this.message.replace("\\", "\\\\").replace("$", "\\$");
        if (this.receiver != null)
        {
        	// An online player's full name stands for the typed one, which may differ in case or be
        	// only a prefix, so that the ignore checks, sound preferences and storage see one name.
        	if (Bukkit.getPlayer(this.receiver) != null)
        	{
        		this.receiver = Bukkit.getPlayer(this.receiver).getName();
        	}
        	// The name is compared case-insensitively with the sender's own name before any ignore
        	// check.
        	if (this.receiver.equalsIgnoreCase(this.sender.getName()))
        	{
        		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("CantMessageYourself")));
        		return;
        	}
        	
        	// The first check passes the sender's name first and answers PlayerIgnoresYou; the
        	// second, with the names swapped, answers YouIgnorePlayer and runs only when the first
        	// is false.
        	if (this.storage.isIgnored(sender.getName(), receiver))
    		{
        		// Senders with the bypass permission and the console still get their message delivered
        		if (PrivateMessages.permissions)
        		{
        			if (!PrivateMessages.perms.getPermissions().has(sender, "pm.ignored") && !(sender instanceof ConsoleCommandSender))
        			{
        				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("PlayerIgnoresYou")));
        				return;
        			}
        		}
        		else if (!(sender instanceof ConsoleCommandSender))
        		{
        			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("PlayerIgnoresYou")));
        			return;
        		}
    		}
        	else if (this.storage.isIgnored(receiver, sender.getName()))
    		{
        		if (PrivateMessages.permissions)
        		{
        			if (!PrivateMessages.perms.getPermissions().has(sender, "pm.ignored") && !(sender instanceof ConsoleCommandSender))
        			{
        				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("YouIgnorePlayer")));
        				return;
        			}
        		}
        		else if (!(sender instanceof ConsoleCommandSender))
        		{
        			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("YouIgnorePlayer")));
        			return;
        		}
    		}
            // A sender who passed an ignore check above still meets the offline rules below.
            if (Bukkit.getPlayer(receiver) != null && vanish != null && vanish.isVanished(Bukkit.getPlayer(receiver)))
            {
                // A vanished receiver is treated as offline unless the sender may see vanished players
                if (PrivateMessages.permissions)
    			{
    				// A player without pm.vanished meets the same offline rules as for a receiver
    				// who is not online; one with it, or the console, skips this block and gets
    				// live delivery.
    				if (!PrivateMessages.perms.getPermissions().has(sender, "pm.vanished") && !(sender instanceof ConsoleCommandSender))
                    {
                        // With offline messaging switched off, the message is refused outright.
                        if (!PrivateMessages.config.getConfig().getBoolean("OfflineMessaging.Enable"))
                        {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("OfflineMsgDisabled")));
                            return;
                        }
                        
                        // In command mode, only calls with customoffline set store the message,
                        // and others are told to use the offline command; default mode stores it
                        // in any case. A Type matching neither lets the code run on to live
                        // delivery.
                        if (PrivateMessages.config.getConfig().getString("OfflineMessaging.Type").equalsIgnoreCase("command"))
                        {
                            if (customoffline)
                            {
                                // The confirmation uses replace for the name but replaceAll for
                                // the message, so the escaped text comes out as typed, e.g. cost
                                // $5 is held as cost \$5 and shown as cost $5.
                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("MessageToOfflineFormat").replace("<player>", receiver).replaceAll("<message>", message)));
                                // Only the sender's partner is updated, so their next reply goes
                                // to this name while the receiver's entry stays unchanged.
                                setLastSender(sender.getName(), receiver);
                                storage.sendOfflineMsg(sender.getName(), receiver, message);
                                storage.saveMessageToHistory(sender.getName(), receiver, message);
                                return;
                            } else {
                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("OfflineMsgCommand")));
                                return;
                            }
                        }
                        else if (PrivateMessages.config.getConfig().getString("OfflineMessaging.Type").equalsIgnoreCase("default"))
                        {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("MessageToOfflineFormat").replace("<player>", receiver).replaceAll("<message>", message)));
                            setLastSender(sender.getName(), receiver);
                            storage.sendOfflineMsg(sender.getName(), receiver, message);
                            storage.saveMessageToHistory(sender.getName(), receiver, message);
                            return;
                        }
                    }
                }
                else if (!(sender instanceof ConsoleCommandSender))
                {
                    if (!PrivateMessages.config.getConfig().getBoolean("OfflineMessaging.Enable"))
                    {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("OfflineMsgDisabled")));
                        return;
                    }
                    
                    if (PrivateMessages.config.getConfig().getString("OfflineMessaging.Type").equalsIgnoreCase("command"))
                    {
                        if (customoffline)
                        {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("MessageToOfflineFormat").replace("<player>", receiver).replaceAll("<message>", message)));
                            setLastSender(sender.getName(), receiver);
                            storage.sendOfflineMsg(sender.getName(), receiver, message);
                            storage.saveMessageToHistory(sender.getName(), receiver, message);
                            return;
                        } else {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("OfflineMsgCommand")));
                            return;
                        }
                    }
                    else if (PrivateMessages.config.getConfig().getString("OfflineMessaging.Type").equalsIgnoreCase("default"))
                    {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("MessageToOfflineFormat").replace("<player>", receiver).replaceAll("<message>", message)));
                        setLastSender(sender.getName(), receiver);
                        storage.sendOfflineMsg(sender.getName(), receiver, message);
                        storage.saveMessageToHistory(sender.getName(), receiver, message);
                        return;
                    }
                }
            }
            else if (Bukkit.getPlayer(receiver) == null)
            {
                if (!PrivateMessages.config.getConfig().getBoolean("OfflineMessaging.Enable"))
                {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("OfflineMsgDisabled")));
                    return;
                }
                
                if (PrivateMessages.config.getConfig().getString("OfflineMessaging.Type").equalsIgnoreCase("command"))
                {
                    if (customoffline)
                    {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("MessageToOfflineFormat").replace("<player>", receiver).replaceAll("<message>", message)));
                        setLastSender(sender.getName(), receiver);
                        storage.sendOfflineMsg(sender.getName(), receiver, message);
                        storage.saveMessageToHistory(sender.getName(), receiver, message);
                        return;
                    } else {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("OfflineMsgCommand")));
                        return;
                    }
                }
                else if (PrivateMessages.config.getConfig().getString("OfflineMessaging.Type").equalsIgnoreCase("default"))
                {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("MessageToOfflineFormat").replace("<player>", receiver).replaceAll("<message>", message)));
                    setLastSender(sender.getName(), receiver);
                    storage.sendOfflineMsg(sender.getName(), receiver, message);
                    storage.saveMessageToHistory(sender.getName(), receiver, message);
                    return;
                }
            }
            else if (!Bukkit.getPlayer(receiver).isOnline())
            {
                if (!PrivateMessages.config.getConfig().getBoolean("OfflineMessaging.Enable"))
                {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("OfflineMsgDisabled")));
                    return;
                }
                
                if (PrivateMessages.config.getConfig().getString("OfflineMessaging.Type").equalsIgnoreCase("command"))
                {
                    if (customoffline)
                    {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("MessageToOfflineFormat").replace("<player>", receiver).replaceAll("<message>", message)));
                        setLastSender(sender.getName(), receiver);
                        storage.sendOfflineMsg(sender.getName(), receiver, message);
                        storage.saveMessageToHistory(sender.getName(), receiver, message);
                        return;
                    } else {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("OfflineMsgCommand")));
                        return;
                    }
                }
                else if (PrivateMessages.config.getConfig().getString("OfflineMessaging.Type").equalsIgnoreCase("default"))
                {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("MessageToOfflineFormat").replace("<player>", receiver).replaceAll("<message>", message)));
                    setLastSender(sender.getName(), receiver);
                    storage.sendOfflineMsg(sender.getName(), receiver, message);
                    storage.saveMessageToHistory(sender.getName(), receiver, message);
                    return;
                }
            }

            // Reaching here means an online player holds the name, after every refusal and offline
            // rule above.
            Bukkit.getPlayer(receiver).sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("MessageFromFormat").replaceAll("<player>", sender.getName()).replaceAll("<message>", message)));
            // The first live message a name receives adds a one-time notice about sound settings.
            if (!soundnotifies.contains(receiver))
            {
                Bukkit.getPlayer(receiver).sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("SoundFirstNotify")));
                soundnotifies.add(receiver);
            }
            // Both partners are recorded, the receiver's first, so either can reply to the other
            // without naming them.
            setLastSender(Bukkit.getPlayer(receiver).getName(), sender.getName());
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("MessageToFormat").replaceAll("<player>", Bukkit.getPlayer(receiver).getName()).replaceAll("<message>", message)));
            setLastSender(sender.getName(), Bukkit.getPlayer(receiver).getName());
            // Sound state comes back as text, and true or the string null both mean on. Sound
            // number 0 plays the plugin-wide sound, volume and pitch. Any other number, e.g. 3,
            // reads 3.SoundName, 3.Volume and 3.Pitch from the sounds config. Any other state text
            // plays no sound.
            if ((storage.individualSoundEnabled(Bukkit.getPlayer(receiver).getName()).equalsIgnoreCase("true") || storage.individualSoundEnabled(Bukkit.getPlayer(receiver).getName()).equalsIgnoreCase("null")) && storage.individualSoundNumber(Bukkit.getPlayer(receiver).getName()) == 0)
            {
                PrivateMessages.getSound().play(Bukkit.getPlayer(receiver), PrivateMessages.sound, PrivateMessages.vol, PrivateMessages.pitch);
            }
            else if ((storage.individualSoundEnabled(Bukkit.getPlayer(receiver).getName()).equalsIgnoreCase("true") || storage.individualSoundEnabled(Bukkit.getPlayer(receiver).getName()).equalsIgnoreCase("null")) && storage.individualSoundNumber(Bukkit.getPlayer(receiver).getName()) != 0)
            {
                int soundnumber = storage.individualSoundNumber(receiver);
                PrivateMessages.getSound().play(Bukkit.getPlayer(receiver), PrivateMessages.sounds.getConfig().getString(soundnumber+".SoundName"), (float) PrivateMessages.sounds.getConfig().getDouble(soundnumber+".Volume"), Float.parseFloat(PrivateMessages.sounds.getConfig().getString(soundnumber+".Pitch")));
            }
            // Live history is keyed by the online player's name, while offline history uses the
            // name as typed.
            storage.saveMessageToHistory(sender.getName(), Bukkit.getPlayer(receiver).getName(), message);
        }
        else
        {
        	// Only reached when the constructor found no stored partner for a reply.
        	sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("ReplyNone")));
        }
    }
}
