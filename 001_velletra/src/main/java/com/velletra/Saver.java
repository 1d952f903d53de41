/*
 * Keeps the game's settings and achievement progress in a four-record MIDP record store and
 * mirrors them in static fields. init must run first: it opens the store, seeds it with defaults
 * when it holds fewer than four records, then loads each record into its fields. The setters
 * change a field and rewrite that field's whole record. Any storage failure is printed and passed
 * to DispManager.reportError, and the loaders then return 0 or false.
 */
package com.velletra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class Saver
{

	static RecordStore rs;
	/**
	 * Indexes into achivments; ACH_NUM is both the array length and the number of flags stored in
	 * the achievements record.
	 */
	static final int
		ACH_POINTS=0,
		ACH_HITS_IN_ROW=1,
		ACH_UBITE_FRANCE=2,
		ACH_CHIKEN_FARMER=3,
		ACH_LAPKA_KILLER=4,
		ACH_LUNCH_BREAKER=5,
		ACH_POWER_SAVER=6,
		ACH_PUDLO_MASTER=7,
		ACH_NUM=8; 


	public static void init()
	{
		try
		{
			// The store is created if it does not exist yet; every record this class touches lives
			// in it.
			rs=RecordStore.openRecordStore("4fiter",true);
			// MIDP gives the first added record the ID 1, so on a new store the four placeholder
			// adds below get IDs 1 to 4, which REC_SOUND, REC_VIBRA, REC_SKYCASH and REC_ACH then
			// address with setRecord.
			if (rs.getNumRecords()<4)
			{
				byte []b={0};

				rs.addRecord(b,0,b.length);
				rs.addRecord(b,0,b.length);
				rs.addRecord(b,0,b.length);
				rs.addRecord(b,0,b.length);

				// Replace the one-byte placeholders with real defaults so the loaders below can
				// read them; setSound(5) also triggers DispManager.play.
				setSound(5);
				setVibra(true);
				setSkyCash("","");

				saveAchievements();
			}
			loadSkyCash();

			// volume takes the stored level here even when it is 0.
			volume=sound=loadSound();
			vibraOn=loadVibra();
			loadAch();
		} catch (Throwable e)
		{
			e.printStackTrace();
			DispManager.reportError(e);
		}
	}


	/**
	 * Stores the level as a four-byte int in REC_SOUND. volume keeps the last non-zero level:
	 * setSound(5) then setSound(0) leaves sound at 0 but volume at 5.
	 */
	public static void setSound(int sound)
	{
		if (sound==0)
			DispManager.stopMusic();
		try
		{
			ByteArrayOutputStream bais=new ByteArrayOutputStream();
			DataOutputStream out=new DataOutputStream(bais);
			out.writeInt(sound);
			rs.setRecord(REC_SOUND,bais.toByteArray(),0,bais.toByteArray().length);
			Saver.sound=sound;
			if (sound!=0)
				volume=sound;
			DispManager.play(DispManager.musicFileName,false);

		} catch (Throwable e)
		{
			e.printStackTrace();
			DispManager.reportError(e);
		}
	}

	public static int getSound()
	{
		return sound;
	}

	/**
	 * sound is the stored level; volume is the last non-zero level set (see setSound).
	 */
	static int volume,sound;
	
	/**
	 * Progress counters stored in REC_ACH ahead of the flags.
	 */
	static int bestResult, hitsInRow, crocoKilled;
	static boolean[] achivments=new boolean[ACH_NUM]; 
	/**
	 * Record IDs in rs; they match the order init adds the placeholder records.
	 */
	final static int REC_SOUND=1,REC_VIBRA=2,REC_SKYCASH=3,REC_ACH=4;
				
	private static int loadSound()
	{
		try
		{
			DataInputStream in=new DataInputStream(new ByteArrayInputStream(rs.getRecord(REC_SOUND)));
			return in.readInt();
		} catch (Throwable e)
		{
			e.printStackTrace();
			DispManager.reportError(e);
			return 0;
		}
	}
	
	
	
	
	/**
	 * Reads in exactly the order saveAchievements writes: three ints, then ACH_NUM booleans.
	 */
	public static void loadAch()
	{
		try
		{
			DataInputStream in=new DataInputStream(new ByteArrayInputStream(rs.getRecord(REC_ACH)));
			crocoKilled=in.readInt();//for achivment
			bestResult=in.readInt();//for achivment
			hitsInRow=in.readInt();//for achivment
			for (int i=0;i<ACH_NUM;i++)//achivments
				achivments[i]=in.readBoolean();//	0	-	not 1	-	yes
		} catch (Throwable e)
		{
			e.printStackTrace();
			DispManager.reportError(e);
		}
	}
	
	/**
	 * i is expected to be one of the ACH_ constants; an index outside the array throws before
	 * anything is saved.
	 */
	public static void setAch(int i)
	{
		achivments[i]=true;
		saveAchievements();
	}
	
	
	/**
	 * Only a higher value is kept and written; an equal or lower one causes no store write.
	 */
	public static void setBestResult(int br)
	{
		if (br>bestResult)
		{
			bestResult=br;
			saveAchievements();
		}
	}
	
	public static void setHitsInRow(int hir)
	{
		if (hir>hitsInRow)
		{
			hitsInRow=hir;
			saveAchievements();
		}
	}
	
	/**
	 * Adds to the running total and rewrites the record on every call.
	 */
	public static void addCrocoKilled(int i)
	{
		crocoKilled+=i;
		saveAchievements();
	}
	
	/**
	 * Rewrites REC_ACH as 3 ints plus 8 one-byte booleans, 20 bytes in all.
	 */
	public static void saveAchievements()
	{
		try
		{
			ByteArrayOutputStream bais=new ByteArrayOutputStream();
			DataOutputStream out=new DataOutputStream(bais);
			out.writeInt(crocoKilled);//for achivment
			out.writeInt(bestResult);//for achivment
			out.writeInt(hitsInRow);//for achivment
			for (int j=0;j<ACH_NUM;j++)
				out.writeBoolean(achivments[j]);//achivments
			rs.setRecord(REC_ACH,bais.toByteArray(),0,bais.toByteArray().length);
		} catch (Throwable e)
		{
			e.printStackTrace();
			DispManager.reportError(e);
		}

	}
	
	
	
	
	public static void setVibra(boolean b)
	{
		try
		{

			ByteArrayOutputStream bais=new ByteArrayOutputStream();
			DataOutputStream out=new DataOutputStream(bais);
			// One byte: 1 for on, 0 for off.
			out.writeByte(b?1:0);
			rs.setRecord(REC_VIBRA,bais.toByteArray(),0,bais.toByteArray().length);
			vibraOn=b;
		} catch (Throwable e)
		{
			e.printStackTrace();
			DispManager.reportError(e);
		}
	}

	public static boolean getVibra()
	{
		return vibraOn;
	}

	static boolean vibraOn;

	private static boolean loadVibra()
	{
		try
		{
			DataInputStream in=new DataInputStream(new ByteArrayInputStream(rs.getRecord(REC_VIBRA)));
			// Any byte other than 1 counts as off.
			if (in.readByte()!=1)
				return false;
			return true;
		} catch (Throwable e)
		{
			e.printStackTrace();
			DispManager.reportError(e);
			return false;
		}
	}



	
	
	
	
	
	
	/**
	 * Each string goes out through writeUTF with a two-byte length prefix, read back in the same
	 * order by loadSkyCash. The fields change before the write, so they hold the new values even
	 * if the write fails.
	 */
	public static void setSkyCash(String login, String password)
	{
		try
		{

			ByteArrayOutputStream bais=new ByteArrayOutputStream();
			DataOutputStream out=new DataOutputStream(bais);
			skyCashUser=login;
			skyCashPassword=password;
			out.writeUTF(skyCashUser);
			out.writeUTF(skyCashPassword);
			
			rs.setRecord(REC_SKYCASH,bais.toByteArray(),0,bais.toByteArray().length);

		} catch (Throwable e)
		{
			e.printStackTrace();
			DispManager.reportError(e);
		}

	}

	static String skyCashUser="";
	static String skyCashPassword="";
	public static void loadSkyCash()
	{

		try
		{
			// Record 3 is the REC_SKYCASH slot written by setSkyCash.
			DataInputStream in=new DataInputStream(new ByteArrayInputStream(rs.getRecord(3)));
			skyCashUser=in.readUTF();
			skyCashPassword=in.readUTF();
		} catch (Throwable e)
		{
			e.printStackTrace();
			DispManager.reportError(e);
		}

	}

}
