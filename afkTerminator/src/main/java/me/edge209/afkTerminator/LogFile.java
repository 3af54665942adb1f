/*
 * Writes timestamped lines to a plugin log file and an error file, and filters console messages by
 * level. initialize must run before write, since it sets both file paths. The log path stays unset
 * when logEnable is off, and write returns before using it in that case.
 */
package me.edge209.afkTerminator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Logger;

public class LogFile {

	public static final Logger logger = Logger.getLogger("Minecraft");
	private static File file;
	private static File errorFile;

	public static void initialize(File dataFolder, String fileName, String plugin) {

		errorFile = new File(dataFolder, plugin+"_ERROR.txt");
		// The error path is set even with logging disabled, so level 10 messages still have
		// somewhere to go.
		if(!AfkTerminator.logEnable) { return; }

		file = new File(dataFolder + File.separator + fileName);

		if(openCreateLog(file)){           
			LogFile.console(1,"["+plugin+"]"+" Verifed that " + file.getPath() + " exists.");
		}
		else{
			LogFile.console(1,"["+plugin+"]"+" has created "+dataFolder+File.separator+fileName);
		}
		return;
	}

	/**
	 * Returns true if the file existed, false if it had to be created, including when creation
	 * failed.
	 */
	public static Boolean openCreateLog(File file) { 	    
		if (!file.exists()) { 
			try {
				file.createNewFile();
			} catch (IOException e) { 
				e.printStackTrace();
			} 
			return false; 
		} 
		return true; 
	}  


	public static void write(int level, String string){

		// Level 10 goes to the error file regardless of settings and then falls through to the
		// normal log checks.
		if (level == 10) {   // Error file
			openCreateLog(errorFile); 
			try {  
				String datetime = new SimpleDateFormat("[MM/dd/yyyy HH:mm:ss] ").format(Calendar.getInstance().getTime());
				BufferedWriter out = new BufferedWriter(new FileWriter(errorFile, true)); 	
				out.write(datetime + string); 
				out.newLine(); 
				out.close();  
			} catch (IOException e) { 
				e.printStackTrace();  
			}
		} 

		if(!AfkTerminator.logEnable) { return; }
		// Only levels at or above logLevel are kept; with logLevel 3, AfkDetect's level 3 messages
		// are written.
		if(level < AfkTerminator.logLevel) return;

		try {
			String datetime = new SimpleDateFormat("[MM/dd/yyyy HH:mm:ss] ").format(Calendar.getInstance().getTime());
			// Append mode; the file is opened and closed for each line.
			BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
			out.write(datetime + string);
			out.newLine();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}


	public static void console(int level, String string){
		//0=anything goes
		//1=server commands
		//2=important info to be informed about
		//3=errors and severe
		//4=nothing and ever

		if(level < AfkTerminator.consoleLevel)return;
		// Same threshold rule as the file log, compared against consoleLevel.
		logger.info(string);
	}


	
}
