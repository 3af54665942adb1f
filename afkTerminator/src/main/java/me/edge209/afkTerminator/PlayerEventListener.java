/*
 * Handles player events to do two jobs: it throttles fast repeated logins using the AfkPlayerData
 * records kept per lowercase name in the detector's player map, and it reports movement,
 * interaction, fishing, arrow damage and death to AfkDetect through possibleAFKMachine or notAFK.
 * Most machine checks go on only while sameYaw reports an unchanged view direction. All handlers
 * share the maps reached through the static plugin reference, so the constructor must run before
 * any event arrives. lineOut turns config message templates into chat text for the login block
 * message.
 */
package me.edge209.afkTerminator;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerEventListener implements Listener {
    /**
     * Static, so every instance shares it, and each new listener replaces the reference for all of
     * them.
     */
    private static AfkTerminator _plugin;
    
	// CONSTRUCTOR: called when the class instance is created
	public PlayerEventListener(AfkTerminator plugin) {
		_plugin = plugin;
	}
	
    /**
     * Works only on logins the server has already allowed. A name seen for the first time just
     * gets a fresh record. A name whose nextLogin is still in the future is kicked, and each
     * attempt waits longer: with min time 10, multiplier 1.0 and loginCount 2, the wait is 10 +
     * 10*2*1.0 = 30 seconds.
     */
    @EventHandler
    public void onPlayerEvent(PlayerLoginEvent event) {
    	Player player = event.getPlayer();
    	if (player == null) return;
    	
    	if (event.getResult() == PlayerLoginEvent.Result.ALLOWED) {
    		if (AfkTerminator.blockAutoLoginEnable) {
    	    	String playerName = player.getName().toLowerCase();
    	    	if (!_plugin.get_afkDetect().getAfkPlayerMap().containsKey(playerName)) {
    	    		_plugin.get_afkDetect().getAfkPlayerMap().put(playerName, new AfkPlayerData());
    	    	} else {
    	    		AfkPlayerData playerData = _plugin.get_afkDetect().getAfkPlayerMap().get(playerName);
    	    		long currentTime = Calendar.getInstance().getTimeInMillis();
    	    		// player is attempting to login before next allowed time
    	    		if (playerData.nextLogin > currentTime ) {
    	    			// Once loginCount reaches the configured maximum, the login is not
    	    			// disallowed here. The maxAttemptsCommand runs instead, and the method
    	    			// returns before initAFK.
    	    			if (playerData.loginCount < AfkTerminator.autoLoginMaxAttempts) {
    	    				//increase the next allowed login time
        	    			playerData.nextLogin = currentTime + TimeUnit.SECONDS.toMillis(
    	    						(long)(AfkTerminator.autoLoginMinTime + 
    	    						(AfkTerminator.autoLoginMinTime*playerData.loginCount*AfkTerminator.minTimeMultiplier)));
    	    				// Holds the remaining wait in whole seconds, which replaces the
    	    				// [cooldown] token of the block message.
    	    				String[] data = new String[1];
    	    				data[0] = Long.toString(TimeUnit.MILLISECONDS.toSeconds(playerData.nextLogin - currentTime));
    	    				event.disallow(PlayerLoginEvent.Result.KICK_OTHER, lineOut(AfkTerminator.autoLoginBlockMsg, player.getName(), data));
    	    				// The count goes up only after the wait is computed, so the next early
    	    				// attempt adds one more multiple of the min time.
    	    				playerData.loginCount++;
    	    				return;
    	    	    	} else {
    	    	    		AfkKillDestroy.runCommand(player, AfkTerminator.maxAttemptsCommand);
    	    	    		return;
    	    	    	}
    	    		} else {
    	    			// A login after the wait has passed resets the count, so the backoff
    	    			// starts again from the min time.
    	    			playerData.loginCount = 0;
    	    		}    	    		

    	    	}
    		}
    		// Runs for every allowed login, even when login blocking is disabled. It does not run
    		// on the paths above that return early.
    		_plugin.get_afkDetect().initAFK(player.getName().toLowerCase());
    	}
    }

    /**
     * On quit, nextLogin is set to now plus autoLoginMinTime, so a reconnect inside that window
     * meets the backoff in the login handler. If the record is missing, one is created first.
     * Suspect and machine entries are then dropped, so a returning player starts unsuspected.
     */
    @EventHandler
    public void onPlayerEvent(PlayerQuitEvent event) {
    	Player player = event.getPlayer();

    	if(player == null)
    		LogFile.write(3, "{onPlayerEvent (Quit)} 'player' was null.");
    	else {
    		String playerName = player.getName().toLowerCase();
    		LogFile.console(0, "setting login wait time to 5 seconds.");
    		
    		if (AfkTerminator.blockAutoLoginEnable) {
	    		if (_plugin.get_afkDetect().getAfkPlayerMap().containsKey(playerName)) {
	    			_plugin.get_afkDetect().getAfkPlayerMap().get(playerName).nextLogin = Calendar.getInstance().getTimeInMillis() + 
	    					TimeUnit.SECONDS.toMillis(AfkTerminator.autoLoginMinTime);
	    		} else {
	    			LogFile.write(3, "{playerEvent Logout} playerMap not found for "+playerName);
	    			
	    			_plugin.get_afkDetect().getAfkPlayerMap().put(playerName, new AfkPlayerData());
	    			_plugin.get_afkDetect().getAfkPlayerMap().get(playerName).nextLogin = Calendar.getInstance().getTimeInMillis() + 
	    					TimeUnit.SECONDS.toMillis(AfkTerminator.autoLoginMinTime);
	    		}
    		}
			_plugin.get_afkDetect().getAfkSuspectMap().remove(player.getName().toLowerCase());
			_plugin.get_afkDetect().getAfkMachineMap().remove(player.getName().toLowerCase());
			// The yaw map is keyed by the name exactly as getName returns it, not lowercased like
			// the other maps.
			_plugin.get_afkDetect().getYawAFKMap().remove(player.getName());
    	}
    }

    /**
     * Riding a vehicle always counts as a possible machine. Otherwise a changed yaw ends the
     * check, and the block at the player's feet picks the machine type.
     */
    @EventHandler
    public void onPlayerEvent(PlayerMoveEvent event) {
    	if (AfkTerminator.afkMachineDetectEnable){
    		Player player = event.getPlayer();

    		// If player is inside a vehicle then they may be riding a minecart or boat in an AFK machine
    		if (player.isInsideVehicle()) {
    			_plugin.get_afkDetect().possibleAFKMachine(player, AfkDetect.AFKMACHINES.VEHICLE);
    			return;
    		}
    		if (!_plugin.get_afkDetect().sameYaw(player.getName(), player.getLocation().getYaw())) return;

    		Material material = player.getLocation().getBlock().getType();
    		if (material == Material.AIR || material == Material.WALL_SIGN || material == Material.STEP) {
    			//==Check if the player is moving up (for AFK farms)
    			if (event.getTo() != event.getFrom()) {
    				String playerName = player.getName().toLowerCase();
    				// looking to see if y is moving faster than x and z
    				int delta = Math.abs(event.getTo().getBlockY() - event.getFrom().getBlockY()) -
    						(Math.abs(event.getTo().getBlockX() - event.getFrom().getBlockX())+
    								Math.abs(event.getTo().getBlockZ() - event.getFrom().getBlockZ()));
    				// delta is |dy| - (|dx| + |dz|) in whole blocks. For example, going from block
    				// (10,64,10) to (10,65,10) gives 1, which means JUMP. Moves inside one block
    				// give 0.
    				if (delta == 1) { // if only y is changing, they may be jumping in an AFK machine
    					_plugin.get_afkDetect().possibleAFKMachine(player, AfkDetect.AFKMACHINES.JUMP);
    				} else {
    					// Two blocks of sideways travel give -2 and clear the player. A one-block
    					// sideways step gives -1, and 0 or 2 also fall through, so these values
    					// reach only the vehicle check below.
    					if ((delta < -1) || (delta > 2)) { // any cases with more x or z change then not afk machine
    						_plugin.get_afkDetect().notAFK(playerName, "XYZ Delta:"+delta);
    					} else {
    						// A player already suspected of a VEHICLE machine who is now moving in
    						// air is cleared.
    						if (AfkDetect.isAFKMachineSuspected(event.getPlayer().getName())) {
    							AfkDetect.AFKMACHINES machineType = AfkDetect.getAFKMachineType(playerName);
        						if (material == Material.AIR && machineType == AfkDetect.AFKMACHINES.VEHICLE) 
        							_plugin.get_afkDetect().notAFK(playerName, "vehicle air");
    						}
    					}
    				}
    			}
    			return;
    		}

    		// Water is checked two blocks above the feet. If that block is not stationary water,
    		// the water is treated as shallow and a WATER machine is suspected. If it is still
    		// water, the water is deep enough to swim in, so the player is cleared.
    		if (material == Material.STATIONARY_WATER) { // this could be deep enough to swim
    			Location location = event.getPlayer().getLocation();
    			location.setY(event.getPlayer().getLocation().getY()+2);
    			if (location.getBlock().getType() != Material.STATIONARY_WATER)
    				_plugin.get_afkDetect().possibleAFKMachine(event.getPlayer(), AfkDetect.AFKMACHINES.WATER);
    			else {
    				LogFile.console(0, "Current material is " + material.toString() + " so no machine suspected.");
    				_plugin.get_afkDetect().notAFK(event.getPlayer().getName().toLowerCase(), "Material="+material.toString());
    			}
    			return;
    		}

    		// Standing in a block being moved by a piston counts as a possible PISTON machine.
    		if (material == Material.PISTON_MOVING_PIECE) {
    			_plugin.get_afkDetect().possibleAFKMachine(event.getPlayer(), AfkDetect.AFKMACHINES.PISTON);
    			return;
    		}
    	}
    }

    /**
     * For a player already suspected, a FISHING suspicion ignores interactions, an INTERACTION
     * suspicion is reinforced, and any other type is cleared. An unsuspected player with the same
     * yaw becomes an INTERACTION suspect.
     */
    @EventHandler
    public void onPlayerEvent(PlayerInteractEvent event) {
    	LogFile.console(0, "Player Interact Event");
    	if (AfkTerminator.afkMachineDetectEnable &&
    			(AfkTerminator.detectFishing || AfkTerminator.detectInteraction)) {
    		Player player = event.getPlayer();
    		String playerName = player.getName().toLowerCase();
    		if (_plugin.get_afkDetect().getAfkSuspectMap().containsKey(playerName)) {
    			// Relies on every suspect also having an AFK record.
    			if (_plugin.get_afkDetect().getAFKMap().get(playerName).afkMachine.machineType == AfkDetect.AFKMACHINES.FISHING) return;
    			if (!_plugin.get_afkDetect().sameYaw(playerName, player.getLocation().getYaw())) return;
    			if (_plugin.get_afkDetect().getAFKMap().get(playerName).afkMachine.machineType == AfkDetect.AFKMACHINES.INTERACTION)
    				_plugin.get_afkDetect().possibleAFKMachine(player, AfkDetect.AFKMACHINES.INTERACTION);
    			else
    				_plugin.get_afkDetect().notAFK(event.getPlayer().getName().toLowerCase(), " Interact Event" );
    		} else {
    			if (!_plugin.get_afkDetect().sameYaw(playerName, player.getLocation().getYaw())) return;
    			_plugin.get_afkDetect().possibleAFKMachine(player, AfkDetect.AFKMACHINES.INTERACTION);
    		}
    	}
    }

    /**
     * Reacts only to the FISHING state, which is the cast, and only while the yaw is unchanged.
     */
    @EventHandler
    public void onPlayerEvent(PlayerFishEvent event) {
    	if (AfkTerminator.afkMachineDetectEnable && event.getState() == PlayerFishEvent.State.FISHING){
    		Player player = event.getPlayer();
    		if (!_plugin.get_afkDetect().sameYaw(player.getName(), player.getLocation().getYaw())) return;
    		_plugin.get_afkDetect().possibleAFKMachine(player, AfkDetect.AFKMACHINES.FISHING);
    	}
    }

    // this event is called whenever anything takes damage (not just a player)
    @EventHandler(priority = EventPriority.NORMAL)
    public void onEntityEvent(EntityDamageEvent event) {
    	// Fires for any damaged entity. Only players hit by an Arrow while their yaw is unchanged
    	// are reported as PROJECTILE suspects.
    	if (AfkTerminator.afkMachineDetectEnable && AfkTerminator.detectProjectile){
    		Entity e = event.getEntity();

    		if (e instanceof Player) {
    			Player player = ((Player)e);
    			if (!_plugin.get_afkDetect().sameYaw(player.getName(), player.getLocation().getYaw())) return;
    			if (event instanceof EntityDamageByEntityEvent) {
    				EntityDamageByEntityEvent eventDmg = (EntityDamageByEntityEvent)event;
    				if (eventDmg.getDamager() instanceof Arrow) {
	    				LogFile.console(0, player.getName()+" has been damaged by " + eventDmg.getDamager().toString()); 
	    				_plugin.get_afkDetect().possibleAFKMachine(player, AfkDetect.AFKMACHINES.PROJECTILE);    					
    				}
    			}
    		}
    	}
    }

    //this is called any time a player dies.
    @EventHandler
    public void onPlayerEvent(PlayerDeathEvent playerEvent)
    {
        // Death clears suspicion, but only for players who are currently in the suspect map.
        Player player = playerEvent.getEntity();
        LogFile.console(0, player.getName()+" has died.");
        if (AfkTerminator.afkMachineDetectEnable) {
            String playerName = player.getName().toLowerCase();
        	if (_plugin.get_afkDetect().getAfkSuspectMap().containsKey(playerName)) //player still in suspect map
            	_plugin.get_afkDetect().notAFK(playerName, " Death Event" );
        }
    }
    
    /**
     * Splits on single spaces and strips a quote from one end of each token; if a token has quotes
     * at both ends, only the leading one is removed. Tokens starting with & become a ChatColor.
     * [player] and [cooldown] are replaced by the name and data[0], and any other bracketed token
     * is dropped. For example, "'&c Wait [cooldown]'" with data {"30"} gives red, " ", "Wait  ",
     * "30 ".
     */
    public static String lineOut(String line, String playerName, String[] data)
	{
		String[] tokens = line.split(" ");
		StringBuilder sb = new StringBuilder(64);

		// == go through each token and parse it as needed
		for (int i=0 ; i < tokens.length; i++)
		{
			//==Then determine if this is an afkKeyword
			//==This clause is needed because text could be defined as 'Warning' or Warning
			if (tokens[i].startsWith("'")) tokens[i] = tokens[i].substring(1);
			else if (tokens[i].endsWith("'")) tokens[i] = tokens[i].substring(0,tokens[i].length()-1);

			if ( tokens[i].startsWith("&") ) // found a hidden color sequence
				sb.append(ChatColor.getByChar(tokens[i].substring(1)));
			else if(!(tokens[i].startsWith("["))) //==if not a new keyword, then append to string builder
				sb.append(tokens[i]+" ");
			else if (tokens[i].equals("[player]")) sb.append(playerName);
			else if (tokens[i].equals("[cooldown]")) sb.append(data[0]);
			// Every token gets this space, so plain words end with two spaces and substitutions
			// end with one.
			sb.append(" "); // add a space to separate words 
		}		
		 
		return sb.toString();
	}
}
