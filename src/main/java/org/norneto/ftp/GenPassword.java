/*
 * Makes random passwords with SecureRandom, choosing the character set and length by a level
 * string.
 */
package org.norneto.ftp;

import java.security.SecureRandom;
import java.util.Random;

public class GenPassword {
	public static final int DEFAULT_LEN = 6;
	
	private static final String lowLetterSeed = "abcdefghijklmnopqrstuvwxyz";
	
	private static final String upperLetterSeed = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	private static final String numberSeed = "0123456789";
	
	private static final String symbolSeed = "~!@#$%^&*()_=+\\/";
	
	private static Random rand = new SecureRandom();
	
	/**
	 * Each character is drawn on its own and evenly from seed, so repeats can occur. seed must not
	 * be empty.
	 */
	private static String letterPassword(String seed, int passwdLen){
		StringBuilder build = new StringBuilder(passwdLen);
		for(int i = 0; i < passwdLen; i++){
			char rChar = seed.charAt(rand.nextInt(seed.length()));
			build.append(rChar);
		}
		return build.toString();
	}
	
	/**
	 * Holds the level of the password now in use. HomeActivity compares it with the saved setting
	 * to decide whether to make a new password.
	 */
	public static String usingPasswdLevel = "0";
	
	/**
	 * Level 0 gives 6 lowercase letters and 1 gives 5 mixed-case letters. Level 2 gives 8
	 * characters from 62 letters and digits, and 3 adds 16 symbols for 78. Any other level gives
	 * an empty string.
	 */
	public static String newPassword(String passwdLevel){
		if("0".equals(passwdLevel)){
			return letterPassword(lowLetterSeed, DEFAULT_LEN);
		}else if("1".equals(passwdLevel)){
			return letterPassword(lowLetterSeed + upperLetterSeed, 5);
		}else if("2".equals(passwdLevel)){
			return letterPassword(lowLetterSeed + upperLetterSeed + numberSeed, 8);
		}else if("3".equals(passwdLevel)){
			return letterPassword(lowLetterSeed + upperLetterSeed + numberSeed + symbolSeed, 8);
		}
		return "";
	}
	
}
