/*
 * Logs Alice in, drives AfkDetect with her moves, rides, interactions, fishing, shots and deaths,
 * then reads her record, the detector's maps and the static queries. A check runs every 1200
 * ticks, so a test that needs a verdict ticks 1200 after feeding events. Record fields and
 * AfkTerminator's static switches are set directly to reach a case quickly.
 */
package me.edge209.afkTerminator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import me.edge209.afkTerminator.AfkDetect.AFKMACHINES;
import me.edge209.afkTerminator.AfkDetectData.PUNISHMENT;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.Before;
import org.junit.Test;

public class DetectTest extends PluginTest {
	private Player alice;

	@Before
	public void join() {
		// Runs after PluginTest's @Before has loaded the plugin and its config, so these counts
		// override config.yml for every test here.
		AfkTerminator.afkMachineEventCount = 3;
		AfkTerminator.afkMachineLocationCount = 1;
		alice = server.login("Alice");
	}

	/**
	 * Her record is keyed by the lower-case name.
	 */
	private AfkDetectData.AFKMACHINE record() {
		return detect().getAFKMap().get("alice").afkMachine;
	}

	/** Rides a loop through x = 1, 2, 3 the given number of times, and stays in the vehicle. */
	private void loop(int times) {
		// One loop is three moves, which meets the event count of 3 set in join.
		alice.setInsideVehicle(true);
		for (int i = 0; i < times; i++)
			for (int x = 1; x <= 3; x++)
				server.move(alice, x, 64, 0, 0);
	}

	private void suspect() {
		loop(1);
		server.tick(1200);
		alice.setInsideVehicle(false);
		assertTrue(AfkDetect.isAFKMachineSuspected("alice"));
	}

	private void block(Material type) {
		alice.getLocation().getBlock().setType(type);
	}

	/** The machine type that one event starts tracking, or null when it tracks nothing. */
	private AFKMACHINES track(Runnable event) {
		// Resetting her first lets each call judge one event from a fresh state. The type is read
		// only if she entered the machine map.
		detect().notAFK("alice", "test");
		event.run();
		return detect().getAfkMachineMap().containsKey("alice") ? AfkDetect.getAFKMachineType("Alice") : null;
	}

	private final Runnable interact = () -> server.handle("interact Alice");
	private final Runnable fish = () -> server.handle("fish Alice");
	private final Runnable shoot = () -> server.handle("shoot Alice");
	private final Runnable stay = () -> server.move(alice, alice.getLocation().getX(), alice.getLocation().getY(), 0.5, 0);
	private final Runnable rise = () -> server.move(alice, 0.5, alice.getLocation().getY() + 1, 0.5, 0);

	@Test
	public void vehicleMachineIsSuspectedDetectedAndKicked() throws Exception {
		plugin.punishment = PUNISHMENT.KICK;
		loop(1);
		server.tick(1200);
		assertTrue(AfkDetect.isAFKMachineSuspected("ALICE"));
		assertTrue(detect().getAfkSuspectMap().containsKey("alice"));
		assertTrue(read("AfkTerminatorLog.txt").contains("AFK Machine use suspected for alice"));

		// Two more loops before the next check move her from suspected to detected.
		loop(2);
		server.tick(1200);
		assertTrue(AfkDetect.isAFKMachineDetected("Alice"));
		assertTrue(read("AfkTerminatorLog.txt").contains("AFK Machine Detected for alice"));

		// Once she is detected, her next tracked move applies the KICK set above, and the kick
		// also logs her out.
		server.move(alice, 1, 64, 0, 0);
		assertTrue(output().contains("Alice was kicked: AFK Machine Usage"));
		assertNull(server.getPlayer("Alice"));
	}

	@Test
	public void suspicionAndDetectionWaitForTheirCounts() {
		AfkTerminator.afkMachineEventCount = 4;
		loop(1);
		server.tick(1200);
		assertFalse(AfkDetect.isAFKMachineSuspected("alice"));
		loop(1);
		server.tick(1200);
		assertTrue(AfkDetect.isAFKMachineSuspected("alice"));
		assertEquals(3, record().locationX);

		// Staying inside the block counts once; only more than afkMachineLocationCount returns detect.
		server.move(alice, 3.5, 64, 0, 0);
		server.move(alice, 3.2, 64, 0, 0);
		assertEquals(1, record().repeatingLocation);
		server.tick(1200);
		assertFalse(AfkDetect.isAFKMachineDetected("alice"));
		// The loop passes block x = 3 again, and with that repeat the next check detects.
		loop(1);
		server.move(alice, 1, 64, 0, 0);
		server.tick(1200);
		assertTrue(AfkDetect.isAFKMachineDetected("alice"));
	}

	@Test
	public void eachMachineIsTrackedWithItsType() {
		// Seeding yaw 0 under both spellings of her name lets the first event of each kind match a
		// stored yaw, which onlyTheSameYawCounts shows is otherwise needed.
		detect().getYawAFKMap().put("Alice", 0f);
		detect().getYawAFKMap().put("alice", 0f);
		assertEquals(AFKMACHINES.INTERACTION, track(interact));
		assertEquals(AFKMACHINES.FISHING, track(fish));
		assertEquals(AFKMACHINES.PROJECTILE, track(shoot));
		for (Material type : new Material[] { Material.AIR, Material.WALL_SIGN, Material.STEP }) {
			// The block is set where she stands before rise lifts her one, so each of these types
			// is the block she jumps from.
			block(type);
			assertEquals(AFKMACHINES.JUMP, track(rise));
		}
		block(Material.STATIONARY_WATER);
		assertEquals(AFKMACHINES.WATER, track(stay));
		block(Material.PISTON_MOVING_PIECE);
		assertEquals(AFKMACHINES.PISTON, track(stay));

		AfkTerminator.detectProjectile = false;
		assertNull(track(shoot));
		AfkTerminator.detectFishing = false;
		AfkTerminator.detectInteraction = false;
		assertNull(track(interact));

		detect().getYawAFKMap().clear();
		alice.setInsideVehicle(true);
		// Vehicle tracking starts with the yaw map empty, unlike fishing in onlyTheSameYawCounts.
		assertEquals(AFKMACHINES.VEHICLE, track(stay));
	}

	@Test
	public void onlyTheSameYawCounts() {
		// The first fish starts nothing, and a second at the same yaw starts FISHING. After she
		// turns to yaw 90 the pattern repeats, so the stored yaw follows her.
		assertNull(track(fish));
		assertEquals(AFKMACHINES.FISHING, track(fish));
		server.move(alice, 0.5, 64, 0.5, 90);
		assertNull(track(fish));
		assertEquals(AFKMACHINES.FISHING, track(fish));
	}

	@Test
	public void eachPunishmentFallsOnTheNextTrackedEvent() {
		for (PUNISHMENT punishment : new PUNISHMENT[] { PUNISHMENT.NONE, PUNISHMENT.LAVA, PUNISHMENT.TNT, PUNISHMENT.COMMAND, PUNISHMENT.KILL }) {
			plugin.punishment = punishment;
			detect().notAFK("alice", "test");
			loop(1);
			// Sets detection directly, so the next tracked move applies the punishment without
			// waiting for checks.
			record().machineDetected = true;
			out.reset();
			// Clears lava left by a LAVA pass. The loop always ends at block x = 3, so each pass
			// uses the same block.
			block(Material.AIR);
			stay.run();
			assertEquals(punishment == PUNISHMENT.LAVA, alice.getLocation().getBlock().getType() == Material.LAVA);
			assertEquals(punishment == PUNISHMENT.TNT, output().contains("spawned TNTPrimed"));
			// The configured command penalty has its [player] filled in and is only echoed by the
			// test server.
			assertEquals(punishment == PUNISHMENT.COMMAND, output().contains("CONSOLE ran /ban Alice"));
			assertEquals(punishment == PUNISHMENT.KILL, output().contains("Alice died"));
		}
	}

	@Test
	public void realActivityClearsASuspect() {
		Runnable sideways = () -> server.move(alice, alice.getLocation().getX() + 2, 64, 0.5, 0);
		Runnable swim = () -> {
			block(Material.STATIONARY_WATER);
			// Unlike the water machine above, which fills only her own block, water also goes two
			// blocks up at y 66, and then this stay counts as activity.
			alice.getLocation().getBlock().getWorld().setType(alice.getLocation().getBlockX(), 66, 0, Material.STATIONARY_WATER);
			stay.run();
			block(Material.AIR);
		};
		detect().getYawAFKMap().put("Alice", 0f);
		detect().getYawAFKMap().put("alice", 0f);
		for (Runnable activity : new Runnable[] { interact, sideways, swim, () -> server.handle("die Alice") }) {
			suspect();
			activity.run();
			assertFalse(AfkDetect.isAFKMachineSuspected("alice"));
			assertFalse(detect().getAfkSuspectMap().containsKey("alice"));
			assertEquals(0, record().moveEvents);
		}

		// An interaction suspect's interactions count toward the machine instead.
		suspect();
		record().machineType = AFKMACHINES.INTERACTION;
		interact.run();
		assertTrue(AfkDetect.isAFKMachineSuspected("alice"));
		// The three loop moves from suspect survive the check, and the interaction adds a fourth.
		assertEquals(4, record().moveEvents);
	}

	@Test
	public void queriesAnswerFromTheRecordInAnyCase() {
		// A name with no record gives false, 0 and null instead of failing.
		assertFalse(AfkDetect.isAFKMachineSuspected("Nobody"));
		assertFalse(AfkDetect.isAFKMachineDetected("Nobody"));
		assertEquals(0, AfkDetect.getAFKMachineStartTime("Nobody"));
		assertNull(AfkDetect.getAFKMachineType("Nobody"));

		suspect();
		record().machineDetected = true;
		assertTrue(AfkDetect.isAFKMachineSuspected("ALICE"));
		assertTrue(AfkDetect.isAFKMachineDetected("aLiCe"));
		assertTrue(AfkDetect.getAFKMachineStartTime("ALICE") > 0);
		assertEquals(AFKMACHINES.VEHICLE, AfkDetect.getAFKMachineType("ALICE"));
	}

	@Test
	public void logLevelsFilterTheLogAndErrorsGoToTheErrorFile() throws Exception {
		// Under the default config, level 2 is dropped and level 3 is logged, and level 10 reaches
		// the error file even with logEnable off.
		LogFile.write(2, "below the level");
		LogFile.write(3, "at the level");
		LogFile.write(10, "an error");
		AfkTerminator.logEnable = false;
		LogFile.write(10, "an error with logging off");
		String log = read("AfkTerminatorLog.txt");
		String errors = read("AfkTerminator_ERROR.txt");
		assertFalse(log.contains("below the level"));
		assertTrue(log.contains("at the level"));
		assertTrue(errors.contains("an error") && errors.contains("an error with logging off"));
		assertFalse(errors.contains("at the level"));
	}
}
