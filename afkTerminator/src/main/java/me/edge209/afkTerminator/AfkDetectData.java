package me.edge209.afkTerminator;

public class AfkDetectData {

	/**
	 * One set of machine-tracking state per player record.
	 */
	AFKMACHINE afkMachine = new AFKMACHINE();
	
	static class AFKMACHINE { 
		boolean machineSuspected = false;
		boolean machineDetected = false;
		boolean sameLocation = false;
		long machineStartTime = 0;
		long moveEvents = 0; 			//keep track of player move events
		long repeatingLocation = 0;		//the consecutive number of times player returned to an identical block location
		AfkDetect.AFKMACHINES machineType = null;
		String worldName = null;
		long locationX = 0;
		long locationY = 0;
		long locationZ = 0;
	}
	
	/**
	 * The label is matched case-insensitively against the config "punishment" value.
	 */
	public static enum PUNISHMENT {
		
		NONE("NONE"), 
		LAVA("LAVA"), 
		TNT("TNT"), 
		KICK("KICK"),
		KILL("KILL"),
		COMMAND("COMMAND");

		private final String label;

		PUNISHMENT(String label) {
			this.label = label;
		}

		public String label() {
			return label;
		}
	} 
	
	public AfkDetectData () {
	}
}
