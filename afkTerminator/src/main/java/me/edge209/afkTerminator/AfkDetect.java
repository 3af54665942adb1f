/*
 * Tracks, per lowercased player name, whether a player keeps producing the same kind of event with
 * nothing else in between, and escalates from suspicion to detection to punishment.
 * possibleAFKMachine receives such events. The first event puts the name into afkMachineMap and
 * starts a count; later events raise moveEvents and, once the name is suspected, count returns to
 * one recorded block. checkAFKMachine runs periodically. It marks a name suspected after
 * afkMachineEventCount events and records its current block, then marks it detected once that
 * block has been revisited more than afkMachineLocationCount times. For a tracked name, notAFK
 * drops it from both lists and clears its counters, so the cycle restarts.
 */
package me.edge209.afkTerminator;

import java.util.Calendar;
import java.util.HashMap;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class AfkDetect {

	/**
	 * Kinds of repeated event reported to possibleAFKMachine; only the kind of the first event of
	 * a run is stored.
	 */
	public static enum AFKMACHINES { 		
		
		VEHICLE,
		WATER,
		JUMP,
		PISTON,
		INTERACTION,
		FISHING,
		PROJECTILE;
	}  

	/**
	 * Per-name counters and flags, keyed by lowercased name like every map here.
	 */
	public HashMap<String, AfkDetectData> AFKmap = new HashMap<String, AfkDetectData>();  
	/**
	 * Presence of a key, not its value, marks a name as being in a run of suspect events; the only
	 * value stored is true.
	 */
	public HashMap<String, Boolean> afkMachineMap = new HashMap<String, Boolean>(); // maintain a player list using this 
	/**
	 * Set when checkAFKMachine raises suspicion and removed by notAFK.
	 */
	public HashMap<String, Boolean> afkSuspectMap = new HashMap<String, Boolean>();
	public HashMap<String, AfkPlayerData> afkPlayerMap = new HashMap<String, AfkPlayerData>();
	/**
	 * Last yaw seen per name, filled by sameYaw.
	 */
	public HashMap<String, Float> yawAFKMap = new HashMap<String, Float>();
	/**
	 * Static so the static queries below can reach the plugin, which means they need an AfkDetect
	 * to have been built first.
	 */
	private static AfkTerminator _plugin;

	public HashMap<String, AfkDetectData> getAFKMap() {
		return AFKmap;
	}
	
	public HashMap<String, Boolean> getAfkMachineMap() {
		return afkMachineMap;
	}

	public HashMap<String, Boolean> getAfkSuspectMap() {
		return afkSuspectMap;
	}

	public HashMap<String, AfkPlayerData> getAfkPlayerMap() {
		return afkPlayerMap;
	}

	public HashMap<String, Float> getYawAFKMap() {
		return yawAFKMap;
	}

	/**
	 * True when the yaw last seen for this name is the same; otherwise the new yaw is recorded.
	 */
	public boolean sameYaw(String playerName, float yaw) {
		// put returns the previous value, so the new yaw is stored even when it is equal, and the
		// first call for a name returns false.
		Float lastYaw = getYawAFKMap().put(playerName, yaw);
		// The Float is unboxed, so this is an exact float comparison.
		return lastYaw != null && lastYaw == yaw;
	}

	public AfkDetect(AfkTerminator plugin) {
		_plugin = plugin;
	}

	/**
	 * Does nothing when detection is off or a record already exists, so existing counters are
	 * never reset here.
	 */
	public void initAFK(String playerName) {
		if (AfkTerminator.afkMachineDetectEnable && !getAFKMap().containsKey(playerName)) {
			getAFKMap().put(playerName, new AfkDetectData());
		}
	}
	
	/**
	 * The reason is only logged. Nothing changes unless the name is in afkMachineMap, so counters
	 * for an untracked name are left as they are.
	 */
	public void notAFK(String playerName, String reason) {
		
		LogFile.console(0, "{notAFK} " + playerName + " " + reason);
		if (getAfkMachineMap().containsKey(playerName)) {
			getAfkMachineMap().remove(playerName);
			getAfkSuspectMap().remove(playerName);
			
			// Clears the counters and flags but keeps location, type and start time; those are
			// overwritten when the next run starts or is suspected.
			if (getAFKMap().containsKey(playerName)) { 
				getAFKMap().get(playerName).afkMachine.moveEvents = 0;
				getAFKMap().get(playerName).afkMachine.repeatingLocation = 0;
				getAFKMap().get(playerName).afkMachine.machineSuspected = false;
				getAFKMap().get(playerName).afkMachine.sameLocation = false;				
				getAFKMap().get(playerName).afkMachine.machineDetected = false;
			} else {
				initAFK(playerName);
				LogFile.console(1, "{notAFK} " + playerName + " had no AFK record");
			}
		}
	}
	
	public void checkAFKMachine() {
		
		for (int i = 0; i < _plugin.getServer().getOnlinePlayers().length; i++) {
			// Lowercased to match the map keys.
			detectPlayerAFKMachine(_plugin.getServer().getOnlinePlayers()[i].getName().toLowerCase());
		}
	}


	public void detectPlayerAFKMachine(String playerName) {

		if (playerName == null) 
			return;
		
		// Only names already in a run are checked; possibleAFKMachine creates the AFKmap record
		// whenever it adds one.
		if (AfkTerminator.afkMachineDetectEnable && getAfkMachineMap().containsKey(playerName)) {
			AfkDetectData.AFKMACHINE afkMachine = getAFKMap().get(playerName).afkMachine;
			
			if (afkMachine.machineSuspected) { 
				// Strictly greater: with afkMachineLocationCount 3, detection needs a fourth
				// return to the recorded block.
				if (!afkMachine.machineDetected && afkMachine.repeatingLocation > AfkTerminator.afkMachineLocationCount) {
					afkMachine.machineDetected = true;
				} 	
				// Logged on every check for as long as the name stays detected.
				if (afkMachine.machineDetected) {
					LogFile.write(3,"AFK Machine Detected for " + playerName + ". Player has repeated same location (World: " + getAFKMap().get(playerName).afkMachine.worldName + " X: " + getAFKMap().get(playerName).afkMachine.locationX + " Y: " + getAFKMap().get(playerName).afkMachine.locationY + " Z: " + getAFKMap().get(playerName).afkMachine.locationZ + ") " + getAFKMap().get(playerName).afkMachine.repeatingLocation + " times with no other actions");
					LogFile.console(2,"AFK Machine Detected for " + playerName + ". Player has repeated same location (World: " + getAFKMap().get(playerName).afkMachine.worldName + " X: " + getAFKMap().get(playerName).afkMachine.locationX + " Y: " + getAFKMap().get(playerName).afkMachine.locationY + " Z: " + getAFKMap().get(playerName).afkMachine.locationZ + ") " + getAFKMap().get(playerName).afkMachine.repeatingLocation + " times with no other actions");
				}
			} else { 
				// With the default 1000, the first check after the 1000th event records the
				// player's current block as the spot to watch.
				if (afkMachine.moveEvents >= AfkTerminator.afkMachineEventCount) {
					Block block = _plugin.getServer().getPlayer(playerName).getLocation().getBlock();
					getAFKMap().get(playerName).afkMachine.worldName = block.getWorld().getName();
					getAFKMap().get(playerName).afkMachine.locationX = block.getX();
					getAFKMap().get(playerName).afkMachine.locationY = block.getY();
					getAFKMap().get(playerName).afkMachine.locationZ = block.getZ();
					afkMachine.machineSuspected = true;
					getAfkSuspectMap().put(playerName, true);
				}
				// Suspicion is only set in this branch, so this logs once, on the check that
				// raised it.
				if (afkMachine.machineSuspected) {
					LogFile.write(3,"AFK Machine use suspected for " + playerName + ".  Continual movement but no other actions for " + getAFKMap().get(playerName).afkMachine.moveEvents + " player events");
					LogFile.console(2,"AFK Machine use suspected for " + playerName + ".  Continual movement but no other actions for " + getAFKMap().get(playerName).afkMachine.moveEvents + " player events");
				}
			}
		}			
	}

	public void possibleAFKMachine(Player player, AFKMACHINES machineType) {

		if (!AfkTerminator.afkMachineDetectEnable) 
			return;

		String playerName = player.getName().toLowerCase();
			
		// Unknown names start a run here; known names have their counters advanced.
		if (_plugin.get_afkDetect().getAfkMachineMap().containsKey(playerName)) {
			
			if (_plugin.get_afkDetect().getAFKMap().containsKey(playerName)) {
				AfkDetectData.AFKMACHINE afkMachine = _plugin.get_afkDetect().getAFKMap().get(playerName).afkMachine; 
				// Every reported event counts, suspected or not.
				afkMachine.moveEvents++;           
				// The configured punishment is applied on each event while detected; NONE, or a
				// punishment that was never set, matches no branch.
				if (afkMachine.machineDetected) {
					//Take punishment action
					if (_plugin.punishment == AfkDetectData.PUNISHMENT.LAVA) {
						AfkKillDestroy.layLava(player);	
					} else if (_plugin.punishment == AfkDetectData.PUNISHMENT.TNT) {
						AfkKillDestroy.layTNT(player);
					} else if (_plugin.punishment == AfkDetectData.PUNISHMENT.KICK) {		
						player.kickPlayer("AFK Machine Usage");
					} else if (_plugin.punishment == AfkDetectData.PUNISHMENT.KILL) {
						player.setHealth(0);
					} else if (_plugin.punishment == AfkDetectData.PUNISHMENT.COMMAND) {
						AfkKillDestroy.runCommand(player);
					}
				}
				// sameLocation makes counting per arrival: staying on the block adds nothing, and
				// leaving clears the flag. Blocks A, A, B, A give 2.
				if (afkMachine.machineSuspected) {  
					Block block = player.getLocation().getBlock();
					// Block location coordinates are whole numbers, so comparing them with the
					// stored long coordinates matches exactly when the block is the same.
					if (block.getLocation().getX() == afkMachine.locationX) {
						if (block.getLocation().getY() == afkMachine.locationY) {
							if (block.getLocation().getZ() == afkMachine.locationZ) {
								if (!afkMachine.sameLocation) {
									afkMachine.repeatingLocation++;
									afkMachine.sameLocation = true;
								}
							} else {
								afkMachine.sameLocation = false;
							}
						} else {
							afkMachine.sameLocation = false;
						}
					} else {
						afkMachine.sameLocation = false;
					}
				}
				
			} else {
				// The recursive call ends because the record now exists; detection must be enabled
				// to get here, so initAFK does create it.
				initAFK(playerName);
				LogFile.console(1, "{possibleAFKMachine} " + playerName + " had no AFK record");
				possibleAFKMachine(player, machineType);
			}
		} else {
			// The first event of a run sets moveEvents to 1 and stamps the start time in epoch
			// milliseconds.
			_plugin.get_afkDetect().getAfkMachineMap().put(playerName, true);
			if (_plugin.get_afkDetect().getAFKMap().containsKey(playerName)) {
				_plugin.get_afkDetect().getAFKMap().get(playerName).afkMachine.moveEvents = 1;
				_plugin.get_afkDetect().getAFKMap().get(playerName).afkMachine.machineStartTime = Calendar.getInstance().getTimeInMillis();
			} else {
				initAFK(playerName);
				LogFile.console(1, "{possibleAFKMachine} " + playerName + " had no AFK record");
				_plugin.get_afkDetect().getAFKMap().get(playerName).afkMachine.moveEvents = 1;
				_plugin.get_afkDetect().getAFKMap().get(playerName).afkMachine.machineStartTime = Calendar.getInstance().getTimeInMillis();
			}
			// The type is recorded only here, at the start of a run.
			_plugin.get_afkDetect().getAFKMap().get(playerName).afkMachine.machineType = machineType;
		}

	}

	/**
	 * All four static queries lowercase the name and return false, 0 or null when there is no record.
	 */
	public static boolean isAFKMachineSuspected(String PlayerName) {

		if (!_plugin.get_afkDetect().getAFKMap().containsKey(PlayerName.toLowerCase())) 
			return false;

		return _plugin.get_afkDetect().getAFKMap().get(PlayerName.toLowerCase()).afkMachine.machineSuspected;
	}

	public static boolean isAFKMachineDetected(String PlayerName) {

		if (!_plugin.get_afkDetect().getAFKMap().containsKey(PlayerName.toLowerCase())) 
			return false;

		return _plugin.get_afkDetect().getAFKMap().get(PlayerName.toLowerCase()).afkMachine.machineDetected;

	}

	public static long getAFKMachineStartTime(String PlayerName) {

		if (!_plugin.get_afkDetect().getAFKMap().containsKey(PlayerName.toLowerCase())) 
			return 0;

		return _plugin.get_afkDetect().getAFKMap().get(PlayerName.toLowerCase()).afkMachine.machineStartTime;
	}

	public static AFKMACHINES getAFKMachineType(String PlayerName) {

		if (!_plugin.get_afkDetect().getAFKMap().containsKey(PlayerName.toLowerCase())) 
			return null;

		return _plugin.get_afkDetect().getAFKMap().get(PlayerName.toLowerCase()).afkMachine.machineType;
	}

}
