package me.edge209.afkTerminator;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerEventListener implements Listener {

	private static AfkTerminator _plugin;

	public PlayerEventListener(AfkTerminator plugin) {
		_plugin = plugin;
	}

	@EventHandler
	public void onPlayerEvent(PlayerLoginEvent event) {

		Player player = event.getPlayer();
		if (player == null) return;
		
		PlayerLoginEvent.Result loginResult = event.getResult();
		// Only allowed logins get a record, so rejected logins leave nothing behind.
		if(loginResult == PlayerLoginEvent.Result.ALLOWED) { 
			_plugin.get_afkDetect().initAFK(player.getName().toLowerCase());
		}
	}
	
	
	@EventHandler
	public void onPlayerEvent(PlayerQuitEvent event) {

		Player player = event.getPlayer();
		if(player == null) { 
			LogFile.write(3, "{onPlayerEvent (Quit)} 'player' was null.");
			return;
		}
		// Both entries are removed so a player who rejoins starts with fresh counters.
		_plugin.get_afkDetect().getAfkMachineMap().remove(player.getName().toLowerCase());
		_plugin.get_afkDetect().getAFKMap().remove(player.getName().toLowerCase());

	}

	@EventHandler
	public void onPlayerEvent(PlayerMoveEvent event) {

		if (AfkTerminator.afkMachineDetectEnable) {
			
				
			// Vehicle riding is checked first, so it counts as a possible machine whatever block
			// the player is in.
			if (event.getPlayer().isInsideVehicle()) { 
				_plugin.get_afkDetect().possibleAFKMachine(event.getPlayer(), AfkDetect.AFKMACHINES.VEHICLE);
				return;
			}
				
			// Moving while in air counts as real activity and resets tracking.
			if (event.getPlayer().getLocation().getBlock().getType() == Material.AIR) {
				_plugin.get_afkDetect().notAFK(event.getPlayer().getName().toLowerCase());
				return;
			}
				
			// Only still water is tracked; moves in any other solid or liquid block are ignored.
			if (event.getPlayer().getLocation().getBlock().getType() == Material.STATIONARY_WATER) { 
				_plugin.get_afkDetect().possibleAFKMachine(event.getPlayer(), AfkDetect.AFKMACHINES.WATER);
				return;
			}			
		} 
	}
	
	@EventHandler
	public void onPlayerEvent(PlayerInteractEvent event) {
		
		if(AfkTerminator.afkMachineDetectEnable) {
			// Any interaction counts as activity and clears machine tracking.
			_plugin.get_afkDetect().notAFK(event.getPlayer().getName().toLowerCase());
		}
	}
}
