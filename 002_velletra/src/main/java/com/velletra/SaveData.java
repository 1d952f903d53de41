/*
 * Keeps a level setting, an enabled flag, an account name and token, and score statistics in one
 * record store, mirrored in static fields. load must run first: it opens or creates the store,
 * seeds four records when fewer exist, then reads each record into its field. Records 1 to 4 hold
 * the level int, the enabled byte, two UTF strings, and three ints followed by eight booleans.
 * Setters rewrite their record at once, and failures are printed and passed to GameView.showError.
 */
package com.velletra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveData {
	private static RecordStore store;
	/**
	 * Eight booleans stored in record 4 after its three ints.
	 */
	static boolean[] flags = new boolean[8];
	private static boolean enabled;
	static int bestScore;
	static int bestCount;
	static int total;
	private static int level;
	static String accountName = "";
	static String accountToken = "";

	public static void load() {
		DataInputStream input;
		try {
			// A store with fewer than four records gets four one-byte placeholders, which the
			// setters and save then overwrite with defaults such as level 5.
			if ((store = RecordStore.openRecordStore("4fiter", true))
					.getNumRecords() < 4) {
				store.addRecord(new byte[] {(byte) 0}, 0, 1);
				store.addRecord(new byte[] {(byte) 0}, 0, 1);
				store.addRecord(new byte[] {(byte) 0}, 0, 1);
				store.addRecord(new byte[] {(byte) 0}, 0, 1);
				setLevel(5);
				setEnabled(true);
				setAccount("", "");
				save();
			}
			
			// A failure here leaves the name and token at their "" defaults but lets loading
			// continue.
			try {
				input = new DataInputStream(
						new ByteArrayInputStream(store.getRecord(3)));

				accountName = input.readUTF();
				accountToken = input.readUTF();


			} catch (Throwable e) {
				e.printStackTrace();
				GameView.showError(e);
			}
			
			level = loadLevel();
			enabled = loadEnabled();

			loadStats();
		} catch (Throwable e) {
			e.printStackTrace();
			GameView.showError(e);

		}
	}

	/**
	 * Level 0 stops the music first. The field changes only after record 1 is written, and the
	 * current track is then replayed.
	 */
	public static void setLevel(int newLevel) {
		if(newLevel == 0) {
			GameView.stopMusic();
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bytes);
			output.writeInt(newLevel);
			store.setRecord(1, bytes.toByteArray(), 0, bytes.toByteArray().length);
			level = newLevel;
			GameView.playMusic(GameView.currentTrack, false);
		} catch (Throwable e) {
			e.printStackTrace();
			GameView.showError(e);
		}
	}

	public static int getLevel() {
		return level;
	}

	private static int loadLevel() {
		try {
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(
					store.getRecord(1)));

			return input.readInt();
		} catch (Throwable e) {
			e.printStackTrace();
			GameView.showError(e);
			return 0;
		}
	}

	/**
	 * Reads in the same order save writes: total, bestScore, bestCount, then the eight flags.
	 */
	private static void loadStats() {
		try {
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(
					store.getRecord(4)));
			total = input.readInt();
			bestScore = input.readInt();
			bestCount = input.readInt();

			for (int i = 0; i < 8; ++i) {
				flags[i] = input.readBoolean();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			GameView.showError(e);
		}
	}

	public static void setFlag(int index) {
		flags[index] = true;
		save();
	}

	/**
	 * Only a higher score is kept and written; an equal or lower score does nothing.
	 */
	public static void setBestScore(int score) {
		if (score > bestScore) {
			bestScore = score;
			save();
		}
	}

	public static void setBestCount(int count) {
		if (count > bestCount) {
			bestCount = count;
			save();
		}
	}

	public static void addTotal(int amount) {
		total += amount;
		save();
	}

	/**
	 * Rewrites the whole of record 4 on each call, so its field order must match loadStats.
	 */
	private static void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bytes);
			output.writeInt(total);
			output.writeInt(bestScore);
			output.writeInt(bestCount);

			for (int i = 0; i < 8; ++i) {
				output.writeBoolean(flags[i]);
			}

			store.setRecord(4, bytes.toByteArray(), 0, bytes.toByteArray().length);
		} catch (Throwable e) {
			e.printStackTrace();
			GameView.showError(e);
		}
	}

	public static void setEnabled(boolean value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bytes);
			output.writeByte(value ? 1 : 0);
			store.setRecord(2, bytes.toByteArray(), 0, bytes.toByteArray().length);
			enabled = value;
		} catch (Throwable e) {
			e.printStackTrace();
			GameView.showError(e);
		}
	}

	public static boolean isEnabled() {
		return enabled;
	}

	private static boolean loadEnabled() {
		try {
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(
					store.getRecord(2)));
			// Byte 1 means true, and any other value means false, as does a failed read.
			return input.readByte() == 1 ? true : false;
		} catch (Throwable e) {
			e.printStackTrace();
			GameView.showError(e);
			return false;
		}
	}
	
	/**
	 * Writes the name then the token to record 3, the order load reads them back.
	 */
	public static void setAccount(String name, String pass) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bytes);
			System.out.println(name);
			accountName = name;
			accountToken = pass;
			
			output.writeUTF(accountName);
			output.writeUTF(accountToken);
			store.setRecord(3, bytes.toByteArray(), 0, bytes.toByteArray().length);
		} catch (Throwable e) {
			e.printStackTrace();
			GameView.showError(e);
		}
	}
}
