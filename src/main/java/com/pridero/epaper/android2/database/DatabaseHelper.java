/*
 * Owns the local SQLite file Patrika.sqlite, holding a Regions table of region tid and name pairs
 * and a NewsByRegion table of cached articles. The framework calls onCreate once when the file is
 * first created; every other method opens the database through getWritableDatabase or
 * getReadableDatabase, runs one statement or query and, for reads, copies each cursor row into a
 * getter/setter object added to a new list. Cursors, lists, the last built object and the database
 * handle sit in instance fields that each call replaces, so a caller should keep only what a
 * method returns. getAllNewsByRegionTids hands out newsId values that getNewsByRegionPrimId then
 * looks up one at a time.
 */
package com.pridero.epaper.android2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.pridero.epaper.android2.dto.NewsByRegionGetSet;
import com.pridero.epaper.android2.dto.NewsRegionsGetSet;
import com.pridero.epaper.android2.dto.TidsGetSet;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

	// Database info
	private static final String DATABASE_NAME = "Patrika.sqlite";
	/**
	 * Passed to the framework with the file name; raising it makes the framework call onUpgrade,
	 * which has no steps here, so an existing file keeps its old tables.
	 */
	public static final int DATABASE_VERSION = 1;

	SQLiteDatabase sqLiteDatabase;
	/**
	 * Each query method reassigns one of these cursors and closes it before returning, on both the
	 * normal path and the SQLiteException path.
	 */
	Cursor allRegionsCursor, allNewsByRegionCursor, regionsCursorid, regionsCursor,
	allNewsByRegionCursor2, allTidsCursor, allNewsByRegionCursor3;
	NewsRegionsGetSet newsRegionsGetSet;
	NewsByRegionGetSet newsByRegionGetSet;
	TidsGetSet tidsGetSet;
	ArrayList<NewsRegionsGetSet> allRegionsArrayList;
	ArrayList<NewsByRegionGetSet> allNewsByRegionArrayList;
	ArrayList<TidsGetSet> allTidsArrayList;

	// region table info
	public static final String TABLE_REGIONS 	= "Regions";
	public static final String KEY_REGION_ID 	= "regionId";
	public static final String KEY_REGION_TID 	= "regionTid";
	public static final String KEY_REGION_NAME 	= "regionName";

	// news table info
	public static final String TABLE_NEWS_BY_REGION 	= "NewsByRegion";
	public static final String KEY_NEWS_ID 				= "newsId";
	public static final String KEY_NEWS_REGION_NAME 	= "newsRegionName";
	public static final String KEY_NEWS_REGION_ID 		= "newsRegionId";
	public static final String KEY_NEWS_IMAGE_URL 		= "newsImageUrl";
	public static final String KEY_NEWS_ABSTRACT 		= "newsAbstract";
	public static final String KEY_NEWS_TITLE 			= "newsTitle";
	public static final String KEY_NEWS_CREATED 		= "newsCreated";
	public static final String KEY_NEWS_NID 			= "newsNid";
	public static final String KEY_REGION_TIDS 			= "region_tids";

	//Create table statement for createing tables in oncreate() 
	public static final String CREATE_TABLE_REGIONS = "CREATE TABLE " 
			+ TABLE_REGIONS + " (" 
			+ KEY_REGION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ KEY_REGION_TID + " TEXT, " + KEY_REGION_NAME + " TEXT" + ");";

	/**
	 * newsNid is unique on its own, so a second row with an existing newsNid is refused even under
	 * a different newsRegionId; the pair constraint adds the same rule for each region.
	 */
	public static final String CREATE_TABLE_NEWS_BY_REGION = "CREATE TABLE "
			+ TABLE_NEWS_BY_REGION + " (" 
			+ KEY_NEWS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ KEY_NEWS_REGION_NAME + " TEXT, " 
			+ KEY_NEWS_REGION_ID + " TEXT, " 
			+ KEY_NEWS_IMAGE_URL + " TEXT, "
			+ KEY_NEWS_ABSTRACT + " TEXT, " 
			+ KEY_NEWS_TITLE + " TEXT, " 
			+ KEY_NEWS_CREATED + " TEXT, " 
			+ KEY_REGION_TIDS + " TEXT, " 
			+ KEY_NEWS_NID + " TEXT NOT NULL UNIQUE, "
			+ "UNIQUE(" + KEY_NEWS_REGION_ID + ", " + KEY_NEWS_NID + "));";
	
	// constructors
	public DatabaseHelper(Context context) {
		// A null cursor factory makes the framework use its default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creates the database and table if it is not created but requested in the application
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// Runs only when the database file does not exist yet; later schema changes to these
		// statements do not reach a file that was already created.
		sqLiteDatabase.execSQL(CREATE_TABLE_REGIONS);
		sqLiteDatabase.execSQL(CREATE_TABLE_NEWS_BY_REGION);
	}

	// No upgrade steps
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
	}

	
	//Deletes all regions
	public void clearAllRegions() {
		// Removes every row but keeps the table; under AUTOINCREMENT, new regionId values keep
		// counting up from the highest ever used rather than restarting.
		sqLiteDatabase = this.getWritableDatabase();
		sqLiteDatabase.delete(TABLE_REGIONS, null, null);
	}

	//Deletes all news
	public void clearAllNews() {
		// Removes every cached article; with AUTOINCREMENT the next newsId continues past the
		// highest one ever issued.
		sqLiteDatabase = this.getWritableDatabase();
		sqLiteDatabase.delete(TABLE_NEWS_BY_REGION, null, null);
	}

	//Checks if data entered in table
	public boolean checkElements() {
		// Returns true when NewsByRegion has no rows and false otherwise, so true means empty.
		boolean empty = true;
		sqLiteDatabase = this.getReadableDatabase();
		Cursor mCursor = sqLiteDatabase.rawQuery("SELECT * FROM "
				+ TABLE_NEWS_BY_REGION, null);
		// Only the row count is needed; the cursor is closed on both branches before returning.
		if (mCursor.getCount() == 0) {
			empty = true;
			mCursor.close();
		} else {
			empty = false;
			mCursor.close();
		}
		return empty;
	}

	/**
	 * Regions has no unique constraint, so calling this twice with the same tid stores two rows;
	 * getRegionNameById then reads the first one it gets.
	 */
	public boolean insertRegions(String regionTid, String regionName) {
		try {
			sqLiteDatabase = this.getWritableDatabase();
			ContentValues regionsContentValues = new ContentValues();
			regionsContentValues.put(KEY_REGION_TID, regionTid);
			regionsContentValues.put(KEY_REGION_NAME, regionName);
			// inserting in database
			sqLiteDatabase.insert(TABLE_REGIONS, null, regionsContentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// True on every path, including when an exception was caught and printed above.
		return true;
	}

	public ArrayList<NewsRegionsGetSet> getAllRegions() {
		allRegionsArrayList = new ArrayList<NewsRegionsGetSet>();
		sqLiteDatabase = this.getReadableDatabase();
		try {
			allRegionsCursor = sqLiteDatabase.rawQuery("SELECT * FROM "
					+ TABLE_REGIONS, null);
			// moveToFirst() is false for an empty table, so the loop is skipped and an empty list
			// is returned.
			if ((allRegionsCursor != null) && allRegionsCursor.moveToFirst()) {
				do {
					String regionTid = allRegionsCursor
							.getString(allRegionsCursor
									.getColumnIndex(KEY_REGION_TID));
					String regionName = allRegionsCursor
							.getString(allRegionsCursor
									.getColumnIndex(KEY_REGION_NAME));
					// The setters store the same two values the constructor already received.
					newsRegionsGetSet = new NewsRegionsGetSet(regionTid,
							regionName);
					newsRegionsGetSet.setRegionTid(regionTid);
					newsRegionsGetSet.setRegionName(regionName);
					allRegionsArrayList.add(newsRegionsGetSet);
				} while (allRegionsCursor.moveToNext());
			}
			allRegionsCursor.close();
		} catch (SQLiteException e) {
			allRegionsCursor.close();
			e.printStackTrace();
		}
		return allRegionsArrayList;

	}

	/**
	 * SQLiteDatabase.insert returns -1 instead of throwing on a constraint conflict, so an article
	 * whose newsNid is already stored is skipped and the existing row is kept unchanged.
	 */
	public boolean insertNewsByRegions(String newsRegionName, String newsRegionId,
			String newsImageUrl, String newsAbstract, String newsTitle,
			String newsCreated, String newsNid, String region_tids) {
		try {
			sqLiteDatabase = this.getWritableDatabase();
			ContentValues newsByRegionContentValues = new ContentValues();
			newsByRegionContentValues.put(KEY_NEWS_REGION_NAME, newsRegionName);
			newsByRegionContentValues.put(KEY_NEWS_REGION_ID, newsRegionId);
			newsByRegionContentValues.put(KEY_NEWS_IMAGE_URL, newsImageUrl);
			newsByRegionContentValues.put(KEY_NEWS_ABSTRACT, newsAbstract);
			newsByRegionContentValues.put(KEY_NEWS_TITLE, newsTitle);
			newsByRegionContentValues.put(KEY_NEWS_CREATED, newsCreated);
			newsByRegionContentValues.put(KEY_NEWS_NID, newsNid);
			newsByRegionContentValues.put(KEY_REGION_TIDS, region_tids);
			// inserting in database
			sqLiteDatabase.insert(TABLE_NEWS_BY_REGION, null,
					newsByRegionContentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// True on every path, whether or not a row was stored.
		return true;
	}// end of method

	public ArrayList<NewsByRegionGetSet> getAllNewsByRegion(String newsRegionId) {
		allNewsByRegionArrayList = new ArrayList<NewsByRegionGetSet>();
		sqLiteDatabase = this.getReadableDatabase();
		try {
			// Sorting is on the TEXT value of newsCreated, so the order is string order; it
			// follows time order only if the stored values share one fixed-width,
			// most-significant-first format.
			allNewsByRegionCursor = sqLiteDatabase
					.rawQuery("SELECT * FROM " + TABLE_NEWS_BY_REGION
							+ " WHERE " + KEY_NEWS_REGION_ID + " = ?"
							+ " ORDER BY " + KEY_NEWS_CREATED + " DESC",
							new String[] { newsRegionId });
			if ((allNewsByRegionCursor != null)
					&& allNewsByRegionCursor.moveToFirst()) {
				do {
					String newsRegionName = allNewsByRegionCursor
							.getString(allNewsByRegionCursor
									.getColumnIndex(KEY_NEWS_REGION_NAME));
					String newsImageUrl = allNewsByRegionCursor
							.getString(allNewsByRegionCursor
									.getColumnIndex(KEY_NEWS_IMAGE_URL));
					String newsAbstract = allNewsByRegionCursor
							.getString(allNewsByRegionCursor
									.getColumnIndex(KEY_NEWS_ABSTRACT));
					String newsTitle = allNewsByRegionCursor
							.getString(allNewsByRegionCursor
									.getColumnIndex(KEY_NEWS_TITLE));
					String newsCreated = allNewsByRegionCursor
							.getString(allNewsByRegionCursor
									.getColumnIndex(KEY_NEWS_CREATED));
					String newsNid = allNewsByRegionCursor
							.getString(allNewsByRegionCursor
									.getColumnIndex(KEY_NEWS_NID));

					// The region id comes from the argument, which equals the stored column for
					// every row because of the WHERE clause.
					newsByRegionGetSet = new NewsByRegionGetSet(newsRegionName,
							newsRegionId, newsImageUrl, newsAbstract,
							newsTitle, newsCreated, newsNid);
					newsByRegionGetSet.setNewsRegionName(newsRegionName);
					newsByRegionGetSet.setNewsRegionId(newsRegionId);
					newsByRegionGetSet.setNewsImageUrl(newsImageUrl);
					newsByRegionGetSet.setNewsAbstract(newsAbstract);
					newsByRegionGetSet.setNewsTitle(newsTitle);
					newsByRegionGetSet.setNewsCreated(newsCreated);
					newsByRegionGetSet.setNewsNid(newsNid);
					allNewsByRegionArrayList.add(newsByRegionGetSet);
				} while (allNewsByRegionCursor.moveToNext());
			}
			if (allNewsByRegionCursor != null) {
				allNewsByRegionCursor.close();
			}
		} catch (SQLiteException e) {
			if (allNewsByRegionCursor != null) {
				allNewsByRegionCursor.close();
			}
			e.printStackTrace();
		}
		return allNewsByRegionArrayList;
	}

	public ArrayList<NewsByRegionGetSet> getNewsByRegionName(
			final String newsRegionName) {
		// Every object built below carries this "0" as its region id rather than the value stored
		// in the row.
		final String newsRegionId = "0";
		allNewsByRegionArrayList = new ArrayList<NewsByRegionGetSet>();
		sqLiteDatabase = this.getReadableDatabase();
		try {
			// Matches on the region name column with the same text-based newest-first order as
			// getAllNewsByRegion; an unknown name gives an empty list.
			allNewsByRegionCursor2 = sqLiteDatabase.rawQuery(
					"SELECT * FROM " + TABLE_NEWS_BY_REGION + " WHERE "
							+ KEY_NEWS_REGION_NAME + " = ?"
							+ " ORDER BY " + KEY_NEWS_CREATED + " DESC",
							new String[] { newsRegionName });
			if ((allNewsByRegionCursor2 != null) && allNewsByRegionCursor2.moveToFirst()) {
				do {
					String newsImageUrl = allNewsByRegionCursor2.getString(allNewsByRegionCursor2.getColumnIndex(KEY_NEWS_IMAGE_URL));
					String newsAbstract = allNewsByRegionCursor2.getString(allNewsByRegionCursor2.getColumnIndex(KEY_NEWS_ABSTRACT));
					String newsTitle = allNewsByRegionCursor2.getString(allNewsByRegionCursor2.getColumnIndex(KEY_NEWS_TITLE));
					String newsCreated = allNewsByRegionCursor2.getString(allNewsByRegionCursor2.getColumnIndex(KEY_NEWS_CREATED));
					String newsNid = allNewsByRegionCursor2.getString(allNewsByRegionCursor2.getColumnIndex(KEY_NEWS_NID));
					newsByRegionGetSet = new NewsByRegionGetSet(newsRegionName,newsRegionId, newsImageUrl,
							newsAbstract,newsTitle, newsCreated, newsNid);
					newsByRegionGetSet.setNewsRegionName(newsRegionName);
					newsByRegionGetSet.setNewsRegionId(newsRegionId);
					newsByRegionGetSet.setNewsImageUrl(newsImageUrl);
					newsByRegionGetSet.setNewsAbstract(newsAbstract);
					newsByRegionGetSet.setNewsTitle(newsTitle);
					newsByRegionGetSet.setNewsCreated(newsCreated);
					newsByRegionGetSet.setNewsNid(newsNid);
					allNewsByRegionArrayList.add(newsByRegionGetSet);
				} while (allNewsByRegionCursor2.moveToNext());
			}
			if (allNewsByRegionCursor2 != null) {
				allNewsByRegionCursor2.close();
			}
		} catch (SQLiteException e) {
			if (allNewsByRegionCursor2 != null) {
				allNewsByRegionCursor2.close();
			}
			e.printStackTrace();
		}
		return allNewsByRegionArrayList;
	}

	/**
	 * Reset to null first so that a lookup with no matching row returns null instead of an object
	 * left over from an earlier call.
	 */
	public NewsByRegionGetSet getNewsByRegionPrimId(final String primId) {
		final String newsRegionId = "0";
		allNewsByRegionArrayList = new ArrayList<NewsByRegionGetSet>();
		newsByRegionGetSet = null;
		sqLiteDatabase = this.getReadableDatabase();
		try {
			allNewsByRegionCursor3 = sqLiteDatabase.rawQuery(
					"SELECT * FROM " + TABLE_NEWS_BY_REGION + " WHERE "
							+ KEY_NEWS_ID + " = ?"
							+ " ORDER BY " + KEY_NEWS_CREATED + " DESC",
							new String[] { primId });
			// newsId is the primary key, so at most one row matches and the loop runs once or not
			// at all.
			if ((allNewsByRegionCursor3 != null) && allNewsByRegionCursor3.moveToFirst()) {
				do {
					String newsImageUrl = allNewsByRegionCursor3.getString(allNewsByRegionCursor3.getColumnIndex(KEY_NEWS_IMAGE_URL));
					String newsAbstract = allNewsByRegionCursor3.getString(allNewsByRegionCursor3.getColumnIndex(KEY_NEWS_ABSTRACT));
					String newsTitle = allNewsByRegionCursor3.getString(allNewsByRegionCursor3.getColumnIndex(KEY_NEWS_TITLE));
					String newsCreated = allNewsByRegionCursor3.getString(allNewsByRegionCursor3.getColumnIndex(KEY_NEWS_CREATED));
					String newsNid = allNewsByRegionCursor3.getString(allNewsByRegionCursor3.getColumnIndex(KEY_NEWS_NID));
					String newsRegionName = allNewsByRegionCursor3.getString(allNewsByRegionCursor3.getColumnIndex(KEY_NEWS_REGION_NAME));
					newsByRegionGetSet = new NewsByRegionGetSet(newsRegionName,newsRegionId, newsImageUrl,
							newsAbstract,newsTitle, newsCreated, newsNid);
					newsByRegionGetSet.setNewsRegionName(newsRegionName);
					newsByRegionGetSet.setNewsRegionId(newsRegionId);
					newsByRegionGetSet.setNewsImageUrl(newsImageUrl);
					newsByRegionGetSet.setNewsAbstract(newsAbstract);
					newsByRegionGetSet.setNewsTitle(newsTitle);
					newsByRegionGetSet.setNewsCreated(newsCreated);
					newsByRegionGetSet.setNewsNid(newsNid);
					allNewsByRegionArrayList.add(newsByRegionGetSet);
				} while (allNewsByRegionCursor3.moveToNext());
			}
			if (allNewsByRegionCursor3 != null) {
				allNewsByRegionCursor3.close();
			}
		} catch (SQLiteException e) {
			if (allNewsByRegionCursor3 != null) {
				allNewsByRegionCursor3.close();
			}
			e.printStackTrace();
		}
		// Null when no row matches.
		return newsByRegionGetSet;
	}

	/**
	 * The rows come back newest first by the text of newsCreated, each as a region_tids string
	 * paired with its newsId.
	 */
	public ArrayList<TidsGetSet> getAllNewsByRegionTids(String newsRegionId) {
		allTidsArrayList = new ArrayList<TidsGetSet>();
		sqLiteDatabase = this.getReadableDatabase();
		try {

			// The bound value is the constant "0", not newsRegionId, so this returns the rows
			// stored with region id "0" whatever argument is passed.
			allTidsCursor = sqLiteDatabase
					.rawQuery("SELECT * FROM " + TABLE_NEWS_BY_REGION
							+ " WHERE " + KEY_NEWS_REGION_ID + " = ?"
							+ " ORDER BY " + KEY_NEWS_CREATED + " DESC",
							new String[] { "0" });
			if ((allTidsCursor != null) && allTidsCursor.moveToFirst()) {
				do {
					String newsRegionTids = allTidsCursor
							.getString(allTidsCursor
									.getColumnIndex(KEY_REGION_TIDS));
					// newsId is an INTEGER column read as text, e.g. 42 becomes "42", which is the
					// form getNewsByRegionPrimId binds in its query.
					String primId = allTidsCursor
							.getString(allTidsCursor
									.getColumnIndex(KEY_NEWS_ID));

					tidsGetSet = new TidsGetSet(newsRegionTids,primId);
					tidsGetSet.setNewsRegionTids(newsRegionTids);
					tidsGetSet.setNewsPrimId(primId);
					allTidsArrayList.add(tidsGetSet);

				} while (allTidsCursor.moveToNext());
			}
			if (allTidsCursor != null) {
				allTidsCursor.close();
			}
		} catch (SQLiteException e) {
			if (allTidsCursor != null) {
				allTidsCursor.close();
			}
			e.printStackTrace();
		}
		return allTidsArrayList;
	}

	/**
	 * Despite the parameter name, the lookup matches the regionTid column, not the regionId
	 * primary key.
	 */
	public String getRegionNameById(String newsRegionId) {
		String regionName = "";
		sqLiteDatabase = this.getReadableDatabase();
		try {
			regionsCursor = sqLiteDatabase.rawQuery("SELECT "+ KEY_REGION_NAME
					+ " FROM " + TABLE_REGIONS + " WHERE "
					+ KEY_REGION_TID + " = ?", new String[] { newsRegionId });
			// With no match the method returns ""; with several matching rows only the first row's
			// name is used.
			if(regionsCursor.getCount() > 0){
				regionsCursor.moveToFirst();
				regionName = regionsCursor.getString(regionsCursor.getColumnIndex(KEY_REGION_NAME));
			}
			if (regionsCursor != null) {
				regionsCursor.close();
			}
		} catch (SQLiteException e) {
			if (regionsCursor != null) {
				regionsCursor.close();
			}
			e.printStackTrace();
		}
		return regionName;

	}
	
}//end of class
