/*
 * Exposes three SQLite tables, issues, subscription and links, through content URIs under one
 * authority. The constructor registers a collection pattern and a single-segment item pattern for
 * each table. Each data method maps the matched code to a table and, for item URIs, turns the
 * decoded last path segment into an escaped equality filter. It then runs the SQL and notifies
 * observers of the request URI when rows change. getType, query, insert, delete and update are
 * synchronized on the provider instance, and the last four catch every exception, returning null,
 * Uri.EMPTY or 0 instead; a nested open helper creates the schema and upgrades older versions step
 * by step.
 */
package com.torritra.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

public class PublicationProvider extends ContentProvider {
    /**
     * Every content URI and matcher pattern below is built from this string, so a URI with any
     * other authority gets NO_MATCH.
     */
    public static final String AUTHORITY = "com.torritra.motwmagazine.maz.provider";
    
	 /**
	  * Match codes returned by mUriMatcher; each table has a collection code and an item code
	  * (1/2, 10/20, 100/200), and the values only need to be distinct.
	  */
	 private static final int ISSUES = 1;
	 
	 // Access by _id
	 private static final int ISSUE_ID = 2;
	 
	 private static final int SUBSCRIPTIONS = 10;
	 
	 private static final int SUBSCRIPTION_ID = 20;

	 private static final int LINKS = 100;
	 
	 private static final int LINK_ID = 200;

	 /**
	  * Filled once in the constructor, so the pattern table is complete before any request method
	  * runs.
	  */
	 private final UriMatcher mUriMatcher;
	 
	 // handle to a new DatabaseHelper.
	 private DatabaseHelper mOpenHelper;

    static public final class IssueData implements BaseColumns {
    	
        private IssueData() {}

        /**
         * Collection URI; query, delete and update on it work on the whole table, narrowed only by
         * the caller's selection.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/issues");

        public static final Uri CONTENT_ID_URI_BASE
        = Uri.parse("content://"+AUTHORITY+"/issues/");
        
        /**
         * Returned by getType for the collection URI; the item type below is returned for
         * single-segment item URIs.
         */
        public static final String CONTENT_TYPE
        = "vnd.android.cursor.dir/vnd.filterer.issues";
        
        public static final String CONTENT_ITEM_TYPE
        = "vnd.android.cursor.item/vnd.filterer.issues";
        
        /**
         * Used by query only when the caller passes a null or empty sortOrder.
         */
        public static final String DEFAULT_SORT_ORDER
        = "cover_date COLLATE LOCALIZED DESC";
        
        //Columns
    	public static final String TABLE_NAME = "issues";
    	/**
    	 * The key is the standard _id column, but the issues table declares it TEXT and makes it
    	 * the primary key, so ids are strings, not SQLite row numbers.
    	 */
    	public static final String PRODUCT_ID = _ID;
    	public static final String BASE_PATH = "base_path";
    	public static final String ISSUE_NAME = "issue_name";
    	public static final String ISSUE_DESCRIPTION = "issue_description";
    	public static final String ISSUE_PRICE = "issue_price";
    	
    	public static final String ISSUE_LOCALIZED_PRICE = "issue_localized_price";
    	
    	public static final String ISSUE_LAST_MODIFIED = "issue_last_modified";
    	public static final String MAZ_PRODUCT_ID = "maz_product_id";
    	public static final String COVER_DATE = "cover_date";
    	public static final String LINKS_LAST_MODIFIED = "links_last_modified";
    	public static final String ISSUELINK_URL = "issuelink_url";
        public static final String TABLE_OF_CONTENTS = "table_of_contents";
    	public static final String DOWNLOAD_PROGRESS = "download_progress";
    	public static final String PREVIEW_PROGRESS = "preview_progress";
    	public static final String PAGE_OFFSET = "page_offset";
    	public static final String IS_ISSUE_LANDSCAPE = "is_issue_landscape";
    	public static final String ISSUE_INVALID = "issue_invalid";
    	public static final String ISSUE_DELETED = "issue_deleted";
    	public static final String DEFAULT_CLIPPING_URL = "default_clipping_url";
    	public static final String DEFAULT_CLIPPING_TEXT = "default_clipping_text";
    	public static final String RESOLUTION_USED = "resolution_used";
    	public static final String PURCHASE_STATUS = "purchase_status";
    	public static final String LAST_READ_PAGE = "last_read_page";
    	
    }
    
  static public final class SubscriptionData implements BaseColumns {
    	
        private SubscriptionData() {}

        public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/subscription");

        public static final Uri CONTENT_ID_URI_BASE
        = Uri.parse("content://"+AUTHORITY+"/subscription/");
        
        public static final String CONTENT_TYPE
        = "vnd.android.cursor.dir/vnd.filterer.subscription";
        
        public static final String CONTENT_ITEM_TYPE
        = "vnd.android.cursor.item/vnd.filterer.subscription";
        
        /**
         * Because _id is TEXT here, this orders subscriptions by text comparison, not by number.
         */
        public static final String DEFAULT_SORT_ORDER
        = "_id COLLATE LOCALIZED ASC";
        
        //Columns
    	public static final String TABLE_NAME = "subscription";
    	/**
    	 * Like issues, the subscription _id is a TEXT primary key holding a string id.
    	 */
    	public static final String PRODUCT_ID = _ID;
    	public static final String SUBSCRIPTION_PRICE = "subscription_price";
    	
    	public static final String SUBSCRIPTION_LOCALIZED_PRICE = "subscription_localized_price";
    	public static final String FREE_TRIAL = "free_trial";
        public static final String PREFERRED_FREE_TRIAL = "preferred_free_trial";
    	public static final String SUBSCRIPTION_INVALID = "subscription_invalid";
    	public static final String PURCHASE_STATUS = "purchase_status";
    	public static final String SUBSCRIPTION_START_DATE = "subscription_start_date";
    	public static final String SUBSCRIPTION_END_DATE = "subscription_end_date";
    	/**
    	 * Not a column; createSubscriptionTable creates no column with this name.
    	 */
    	public static final String PRODUCT_ID_PRINT_SUB = "print.sub";
    	public static final String DUMMY_SUB_EXTENSION = ".sub";
    	
    }
  
  static public final class LinkData implements BaseColumns {
  	
      private LinkData() {}

      public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/links");

      public static final Uri CONTENT_ID_URI_BASE
      = Uri.parse("content://"+AUTHORITY+"/links/");
      
      public static final String CONTENT_TYPE
      = "vnd.android.cursor.dir/vnd.filterer.links";
      
      public static final String CONTENT_ITEM_TYPE
      = "vnd.android.cursor.item/vnd.filterer.links";
      
      /**
       * Product ids come in descending text order, then pages ascend within each product.
       */
      public static final String DEFAULT_SORT_ORDER
      = "product_id COLLATE LOCALIZED DESC, page ASC";
      
      //Columns
  	public static final String TABLE_NAME = "links";
  	/**
  	 * Link item URIs filter on this column rather than _id, so one item URI can match every link
  	 * row of a product.
  	 */
  	public static final String PRODUCT_ID = "product_id";
  	/**
  	 * Together with PRODUCT_ID this forms the composite primary key, so a link _id is unique only
  	 * within one product.
  	 */
  	public static final String LINK_ID = _ID;
  	public static final String LINK_URL = "link_url";
  	public static final String PAGE = "page";
  	public static final String LINK_X1 ="link_x1";
  	public static final String LINK_Y1 = "link_y1";
  	public static final String LINK_X2 = "link_x2";
  	public static final String LINK_Y2 = "link_y2";
  	public static final String LINK_HEIGHT = "link_height";
  	public static final String LINK_WIDTH = "link_width";
  	public static final String LINK_TYPE = "link_type";
  	public static final String LINK_MODIFIED = "link_modified";
  	public static final String LINK_CREATED = "link_created";
  	public static final String LINK_AUTO_TRIGGER = "link_auto_trigger";
  	public static final String LINK_FULL_SCREEN = "link_full_screen";
  	public static final String LINK_INLINE = "link_inline";
  	public static final String LINK_CLIPPINGS_URL = "link_clippings_url";
  	public static final String TRIGGER_ID = "trigger_id";
  	public static final String TRIGGER_URL = "trigger_url";
  	public static final String TRIGGER_X1 = "trigger_x1";
  	public static final String TRIGGER_Y1 = "trigger_y1";
  	public static final String TRIGGER_X2 = "trigger_x2";
  	public static final String TRIGGER_Y2 = "trigger_y2";
  	/**
  	 * Same column name as the issues clipping-text column, declared separately for the links
  	 * table.
  	 */
  	public static final String LINK_DEFAULT_CLIPPING_TEXT = "default_clipping_text";
    public static final String LINK_NAME = "link_name";
  	public static final String LINK_INVALID = "link_invalid";
  	
  }

	/**
	 * The '*' wildcard matches any one path segment, so item URIs accept text ids; a URI with more
	 * segments or another authority returns NO_MATCH.
	 */
	public PublicationProvider() {
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(AUTHORITY, "issues", ISSUES);
		mUriMatcher.addURI(AUTHORITY, "issues/*", ISSUE_ID);
		mUriMatcher.addURI(AUTHORITY, "subscription", SUBSCRIPTIONS);
		mUriMatcher.addURI(AUTHORITY, "subscription/*", SUBSCRIPTION_ID);
        mUriMatcher.addURI(AUTHORITY, "links", LINKS);
		mUriMatcher.addURI(AUTHORITY, "links/*", LINK_ID);
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened, created or upgraded lazily on the
		// first getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * Returns the content-provider-style MIME types of the various
	 * types accessible through this content provider.
	 */
	@Override
	public synchronized String getType(Uri uri) {
		// Choose the MIME based on the incoming URI pattern
		switch (mUriMatcher.match(uri)) {
			case ISSUES:
				return IssueData.CONTENT_TYPE;
			case ISSUE_ID:
				return IssueData.CONTENT_ITEM_TYPE;
			case SUBSCRIPTIONS:
				return SubscriptionData.CONTENT_TYPE;
			case SUBSCRIPTION_ID:
				return SubscriptionData.CONTENT_ITEM_TYPE;
			case LINKS:
				return LinkData.CONTENT_TYPE;
			case LINK_ID:
				return LinkData.CONTENT_ITEM_TYPE;
			// Unmatched URIs report no MIME type.
			default:
				return null;
		}
	}

	/**
	 * Handles requests with the content provider.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
        try {
            String table = null;
            String defaultSort = null;
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            switch (mUriMatcher.match(uri)) {

                // The item case has no break on purpose: it adds the id filter, then falls into
                // the collection case for table and sort. Example: a URI ending "issues/ab%20c"
                // decodes to "ab c" and adds the filter _id='ab c'.
                case ISSUE_ID:
                    qb.appendWhere(IssueData.PRODUCT_ID + "="
                            + DatabaseUtils.sqlEscapeString(Uri.decode(uri.getLastPathSegment())));

                case ISSUES:
                    table = IssueData.TABLE_NAME;
                    defaultSort = IssueData.DEFAULT_SORT_ORDER;
                    break;
                case SUBSCRIPTION_ID:
                    qb.appendWhere(SubscriptionData.PRODUCT_ID + "="
                            + DatabaseUtils.sqlEscapeString(Uri.decode(uri.getLastPathSegment())));
                case SUBSCRIPTIONS: {
                    table = SubscriptionData.TABLE_NAME;
                    defaultSort = SubscriptionData.DEFAULT_SORT_ORDER;
                    break;
                }
                // For links the segment filters product_id, so the cursor holds every link of that
                // product, not a single link.
                case LINK_ID:
                    qb.appendWhere(LinkData.PRODUCT_ID + "="
                            + DatabaseUtils.sqlEscapeString(Uri.decode(uri.getLastPathSegment())));
                case LINKS: {
                    table = LinkData.TABLE_NAME;
                    defaultSort = LinkData.DEFAULT_SORT_ORDER;
                    break;
                }
                // An unmatched URI yields a null cursor, the same result the catch gives for a
                // failure.
                default:
                    return null;
            }

            // The builder ANDs the appendWhere text with the caller's selection, so both filters
            // apply to item URIs.
            qb.setTables(table);

            // If no sort order is specified use the default
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = defaultSort;
            }

            // The first call here may create or upgrade the database through DatabaseHelper.
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            Cursor cursor = qb.query(db, projection, selection,
                    selectionArgs, null, null, sortOrder);

            // Ties the cursor to the request URI so the notifyChange calls in insert, update and
            // delete can make it refresh.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }
        catch (Exception e)
        {
            // Any failure, such as an unknown column in the projection or selection, reaches the
            // caller as a null cursor.
            return null;
        }
	}

	/**
	 * Handles requests to insert a new row.
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
        try {
            String table = null;
            switch (mUriMatcher.match(uri)) {

                // Item URIs insert into the same table as collections; the id segment is ignored,
                // so the row key must come from values.
                case SUBSCRIPTIONS:
                case SUBSCRIPTION_ID: {
                    table = SubscriptionData.TABLE_NAME;
                    break;
                }
                case ISSUES:
                case ISSUE_ID:
                    table = IssueData.TABLE_NAME;
                    break;
                case LINKS:
                case LINK_ID:
                    table = LinkData.TABLE_NAME;
                    break;
                default:
                {
                    // Unmatched URIs return Uri.EMPTY without touching the database.
                    return Uri.EMPTY;
                }
            }

            // Null or empty values skip the write and fall through to Uri.EMPTY.
            if (values != null && values.size() > 0) {
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                // CONFLICT_REPLACE makes this an upsert: an existing row with the same primary key
                // (issue or subscription _id, or link _id plus product_id) is removed and the new
                // row inserted, so columns missing from values return to their defaults.
                long rowId = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // insertWithOnConflict returns -1 when the insert fails, so only a positive rowid
                // counts as success.
                if (rowId > 0) {
				/*
				 * Notifies observers registered against this
				 * provider that the data changed.
				 */
                    getContext().getContentResolver().notifyChange(uri, null);
                    // Returns the request URI unchanged, not one with the new id appended.
                    return uri;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for empty values, a failed insert or a caught exception.
        return Uri.EMPTY;
	}

	/**
	 * Handles requests to delete rows.
	 */
	@Override
	public synchronized int delete(Uri uri, String where, String[] whereArgs) {
        try {
            // Opens the database object in "write" mode.
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            String finalWhere = null;
            String table = null;
            switch (mUriMatcher.match(uri)) {
                // Same fall-through as query: each item case sets an id filter and then shares its
                // collection case's table.
                case ISSUE_ID:
                    finalWhere = IssueData.PRODUCT_ID + "="
                            + DatabaseUtils.sqlEscapeString(Uri.decode(uri.getLastPathSegment()));

                case ISSUES:
                    table = IssueData.TABLE_NAME;
                    break;
                case SUBSCRIPTION_ID:
                    finalWhere = SubscriptionData.PRODUCT_ID + "="
                            + DatabaseUtils.sqlEscapeString(Uri.decode(uri.getLastPathSegment()));

                case SUBSCRIPTIONS: {
                    table = SubscriptionData.TABLE_NAME;
                    break;
                }
                // As in query, the link segment is compared with product_id, so every link of that
                // product is deleted.
                case LINK_ID:
                    finalWhere = LinkData.PRODUCT_ID + "="
                            + DatabaseUtils.sqlEscapeString(Uri.decode(uri.getLastPathSegment()));

                case LINKS: {
                    table = LinkData.TABLE_NAME;
                    break;
                }

                default:
                    return 0;
            }

            // With a null caller clause only the id filter remains; for a collection URI
            // finalWhere stays null, and SQLiteDatabase.delete then removes every row in the
            // table.
            if (where != null) {
                if (finalWhere == null) {
                    finalWhere = where;
                } else {
                    // The parentheses keep an OR in the caller's clause from widening the id
                    // filter. Example: _id='a' AND (purchase_status=? OR issue_invalid=1).
                    finalWhere = finalWhere + " AND (" + where + ")";
                }
            }

            // whereArgs bind only placeholders in the caller's clause; the id filter is already an
            // escaped literal.
            int rows = db.delete(table, finalWhere, whereArgs);
            if (rows > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return rows;
        }
        catch (Exception e)
        {
            // Failures, including an unmatched URI, return 0, so callers cannot tell an error from
            // zero deleted rows.
            return 0;
        }
	}

	/**
	 * Handles requests to update one or more rows.
	 */
	@Override
	public synchronized int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
        try {
            // Opens the database object in "write" mode.
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            String finalWhere = null;
            String table = null;
            switch (mUriMatcher.match(uri)) {
                // Mirrors delete: item URIs narrow by id, collection URIs use only the caller's
                // clause, and a null clause updates every row.
                case ISSUE_ID:
                    finalWhere = IssueData.PRODUCT_ID + "="
                            + DatabaseUtils.sqlEscapeString(Uri.decode(uri.getLastPathSegment()));

                case ISSUES:
                    table = IssueData.TABLE_NAME;
                    break;
                case SUBSCRIPTION_ID:
                    finalWhere = SubscriptionData.PRODUCT_ID + "="
                            + DatabaseUtils.sqlEscapeString(Uri.decode(uri.getLastPathSegment()));

                case SUBSCRIPTIONS: {
                    table = SubscriptionData.TABLE_NAME;
                    break;
                }
                // The link segment again matches product_id, so one update can change every link
                // of a product.
                case LINK_ID:
                    finalWhere = LinkData.PRODUCT_ID + "="
                            + DatabaseUtils.sqlEscapeString(Uri.decode(uri.getLastPathSegment()));

                case LINKS: {
                    table = LinkData.TABLE_NAME;
                    break;
                }

                default:
                    return 0;
            }

            // Joins the id filter and the caller's clause the same way delete does, with the
            // caller's part in parentheses.
            if (where != null) {
                if (finalWhere == null) {
                    finalWhere = where;
                } else {
                    finalWhere = finalWhere + " AND (" + where + ")";
                }
            }

            // SQLiteDatabase.update rejects null or empty values with an exception, which the
            // catch turns into 0.
            int rows = db.update(table, values, finalWhere, whereArgs);
            if (rows > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return rows;
        }
        catch (Exception e)
        {
            return 0;
        }
	}


	  /**
	   * Helper class that actually creates and manages the provider's underlying data repository.
	   */

	  private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * File name inside the app's private database directory.
		 */
		private static final String DATABASE_NAME = "publication.db";
		/**
		 * When this exceeds the stored version, SQLiteOpenHelper calls onUpgrade; onUpgrade has
		 * explicit steps for versions 1 to 6 and treats this value as current.
		 */
		private static final int DATABASE_VERSION = 7;

	    /*
	     * Instantiates an open helper for the provider's SQLite data repository
	     * Do not do database creation and upgrade here.
	     */
	    public DatabaseHelper(Context context) {
	        // A null factory gives the default cursor factory; nothing is opened until a database
	        // is first requested.
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }

	    /*
	     *
	     * Creates the data repository. This is called when the provider attempts to open the
	     * repository and SQLite reports that it doesn't exist.
	     */
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	
	    	/*
	         * Creates the main table
	         */
	    	createIssueTable(db);
	    	
	    	// Fresh installs get the full current schema at once, so any column added through an
	    	// ALTER step in onUpgrade must also appear in these create methods.
	    	createSubscriptionTable(db);
	    	
	    	createLinkTable(db);
	    	
	    }
	    
	    /**
	     * Also called as a standalone step by onUpgrade, so its SQL must run against an existing
	     * database.
	     */
	    private void createIssueTable(SQLiteDatabase db)
	    {
	    	// Most columns are NOT NULL with defaults, so an insert that names only _id still
	    	// succeeds; default_clipping_url, default_clipping_text and maz_product_id may be
	    	// null.
	    	db.execSQL("CREATE TABLE " + IssueData.TABLE_NAME + " ("
	                +IssueData.PRODUCT_ID + " TEXT NOT NULL,"
	                +IssueData.ISSUE_NAME + " TEXT NOT NULL DEFAULT '',"
	                +IssueData.ISSUE_DESCRIPTION + " TEXT NOT NULL DEFAULT '',"
	                +IssueData.ISSUE_PRICE + " REAL NOT NULL DEFAULT '',"
	                +IssueData.ISSUE_LAST_MODIFIED + " TEXT NOT NULL DEFAULT '',"
                    +IssueData.COVER_DATE + " TEXT NOT NULL DEFAULT '',"
	                +IssueData.BASE_PATH + " TEXT NOT NULL DEFAULT '',"
	                +IssueData.ISSUELINK_URL + " TEXT NOT NULL DEFAULT '',"
	                +IssueData.LINKS_LAST_MODIFIED + " TEXT NOT NULL DEFAULT '',"
	                +IssueData.TABLE_OF_CONTENTS + " INTEGER NOT NULL DEFAULT 0,"
	                +IssueData.PAGE_OFFSET + " INTEGER NOT NULL DEFAULT 0,"
	                +IssueData.IS_ISSUE_LANDSCAPE + " INTEGER NOT NULL DEFAULT 0,"
	                +IssueData.ISSUE_DELETED + " TEXT NOT NULL DEFAULT 'NO',"
	                +IssueData.DEFAULT_CLIPPING_URL + " TEXT ,"
	                +IssueData.DEFAULT_CLIPPING_TEXT + " TEXT ,"
	                +IssueData.ISSUE_INVALID + " INTEGER NOT NULL DEFAULT 0,"
	                +IssueData.RESOLUTION_USED + " TEXT NOT NULL DEFAULT '',"
	                +IssueData.DOWNLOAD_PROGRESS + " INTEGER NOT NULL DEFAULT 0,"
	                +IssueData.PREVIEW_PROGRESS + " INTEGER NOT NULL DEFAULT 0,"
		            +IssueData.PURCHASE_STATUS + " INTEGER NOT NULL DEFAULT 0,"
		            +IssueData.LAST_READ_PAGE+ " INTEGER NOT NULL DEFAULT 0,"
                    +IssueData.MAZ_PRODUCT_ID + " TEXT ,"
                     +IssueData.ISSUE_LOCALIZED_PRICE + " TEXT NOT NULL DEFAULT '',"
                     +"PRIMARY KEY (" +IssueData.PRODUCT_ID+"),UNIQUE ("+IssueData.PRODUCT_ID+"));");
	    }
	    
	    /**
	     * free_trial and preferred_free_trial are nullable here, matching the columns the version
	     * 2 upgrade adds.
	     */
	    private void createSubscriptionTable(SQLiteDatabase db)
	    {
	    	db.execSQL("CREATE TABLE " + SubscriptionData.TABLE_NAME + " ("
	            +SubscriptionData.PRODUCT_ID + " TEXT NOT NULL,"
	            +SubscriptionData.SUBSCRIPTION_PRICE + " REAL NOT NULL DEFAULT 0,"
	            +SubscriptionData.FREE_TRIAL + " TEXT ,"
                +SubscriptionData.PREFERRED_FREE_TRIAL + " INTEGER DEFAULT 0,"
	            +SubscriptionData.SUBSCRIPTION_INVALID + " INTEGER NOT NULL DEFAULT 0,"
	            +SubscriptionData.PURCHASE_STATUS + " INTEGER NOT NULL DEFAULT 0,"
	            +SubscriptionData.SUBSCRIPTION_START_DATE + " TEXT NOT NULL DEFAULT '',"
                +SubscriptionData.SUBSCRIPTION_END_DATE + " TEXT NOT NULL DEFAULT '',"
                +SubscriptionData.SUBSCRIPTION_LOCALIZED_PRICE + " TEXT NOT NULL DEFAULT '',"
	            +"PRIMARY KEY ("+SubscriptionData.PRODUCT_ID+"),UNIQUE ("+SubscriptionData.PRODUCT_ID+"));");
	    }
	    
	    /**
	     * Version 1 databases lack this table, so onUpgrade calls this method directly.
	     */
	    private void createLinkTable(SQLiteDatabase db)
	    {
	    	// The composite key (_id, product_id) lets several products reuse the same link _id
	    	// values; link_name and default_clipping_text may be null.
	    	db.execSQL("CREATE TABLE " + LinkData.TABLE_NAME + " ("
	    		    +LinkData.LINK_ID + " INTEGER NOT NULL DEFAULT 0,"
	                +LinkData.PAGE + " INTEGER NOT NULL DEFAULT 0,"
	                +LinkData.LINK_X1 + " INTEGER NOT NULL DEFAULT 0,"
	                +LinkData.LINK_Y1 + " INTEGER NOT NULL DEFAULT 0,"
	                +LinkData.LINK_X2 + " INTEGER NOT NULL DEFAULT 0,"
	                +LinkData.LINK_Y2 + " INTEGER NOT NULL DEFAULT 0,"
	                +LinkData.LINK_HEIGHT + " INTEGER NOT NULL DEFAULT 0,"
	                +LinkData.LINK_WIDTH + " INTEGER NOT NULL DEFAULT 0,"
	                +LinkData.LINK_URL + " TEXT NOT NULL DEFAULT '',"
	                +LinkData.LINK_TYPE + " TEXT NOT NULL DEFAULT '',"
	                +LinkData.LINK_MODIFIED + " TEXT NOT NULL DEFAULT '',"
	                +LinkData.LINK_CREATED + " TEXT NOT NULL DEFAULT '',"
	                +LinkData.LINK_AUTO_TRIGGER + " INTEGER NOT NULL DEFAULT 0,"
	                +LinkData.LINK_FULL_SCREEN + " INTEGER NOT NULL DEFAULT 0,"
	                +LinkData.LINK_INLINE + " INTEGER NOT NULL DEFAULT 0,"
	                +LinkData.LINK_CLIPPINGS_URL + " INTEGER NOT NULL DEFAULT 0,"
	                +LinkData.TRIGGER_ID + " INTEGER NOT NULL DEFAULT 0,"
	                +LinkData.TRIGGER_URL + " TEXT NOT NULL DEFAULT '',"
	                +LinkData.TRIGGER_X1 + " INTEGER NOT NULL DEFAULT 0,"
	                +LinkData.TRIGGER_Y1 + " INTEGER NOT NULL DEFAULT 0,"
	                +LinkData.TRIGGER_X2 + " INTEGER NOT NULL DEFAULT 0,"
	                +LinkData.TRIGGER_Y2 + " INTEGER NOT NULL DEFAULT 0,"
                    +LinkData.LINK_DEFAULT_CLIPPING_TEXT + " TEXT ,"
                    +LinkData.LINK_NAME + " TEXT, "
	                +LinkData.LINK_INVALID + " INTEGER NOT NULL DEFAULT 0,"
                    +LinkData.PRODUCT_ID + " TEXT NOT NULL DEFAULT ''," +
                "PRIMARY KEY ("+LinkData.LINK_ID+","+LinkData.PRODUCT_ID+"),UNIQUE ("+LinkData.LINK_ID+","+LinkData.PRODUCT_ID+"));");
	    }

	    /**
	     * Runs inside SQLiteOpenHelper's upgrade transaction, and the new version is written after
	     * it returns.
	     */
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    	
	    	// SQLiteOpenHelper calls this only when the stored version is lower, so the guard
	    	// normally passes.
	    	if(newVersion > oldVersion)
	    	{
                // Each known version falls through the remaining upgrade steps
                switch (oldVersion) {
                    // Cases have no break, so an old database runs its own step and every later
                    // one. Example: a version 4 database adds maz_product_id, then both localized
                    // price columns, then link_name, and stops at case 7.
                    case 1: {
                        // Each step swallows its SQLException, so a table or column that already
                        // exists does not stop later steps; statements after the failing one in
                        // the same step are skipped.
                        try {
                            createLinkTable(db);
                        } catch (SQLException e) {

                        }
                    }
                    case 2: {
                        try {
                            db.execSQL("ALTER TABLE subscription ADD preferred_free_trial INTEGER DEFAULT 0 ;");
                            db.execSQL("ALTER TABLE subscription ADD free_trial Text ;");
                            db.execSQL("UPDATE issues SET links_last_modified = '' ;");
                        } catch (SQLException e) {

                        }
                    }
                    case 3: {
                        try {
                            db.execSQL("ALTER TABLE issues ADD default_clipping_url TEXT ;");
                            db.execSQL("ALTER TABLE issues ADD default_clipping_text TEXT ;");
                            db.execSQL("ALTER TABLE links ADD default_clipping_text TEXT ;");
                        } catch (SQLException e) {

                        }
                    }
                    case 4: {
                        try {
                            db.execSQL("ALTER TABLE issues ADD maz_product_id TEXT ;");
                        } catch (SQLException e) {

                        }
                    }
                    // Both columns are NOT NULL, so the empty-string default is required when
                    // adding them to tables that already hold rows.
                    case 5: {
                        try {
                            db.execSQL("ALTER TABLE issues ADD issue_localized_price TEXT NOT NULL DEFAULT '';");
                            db.execSQL("ALTER TABLE subscription ADD subscription_localized_price TEXT NOT NULL DEFAULT '';");
                        } catch (SQLException e) {

                        }
                    }
                    case 6: {
                        try{
                        db.execSQL("ALTER TABLE links ADD link_name TEXT ;");
                        }
                        catch (SQLException e)
                        {

                        }
                    }
                    // Reached by fall-through from case 6, or directly when oldVersion already
                    // equals the current version; it ends the chain.
                    case DATABASE_VERSION:
                        break;
                    // Any oldVersion without a case drops all three tables and rebuilds them
                    // through onCreate, losing every stored row.
                    default:
                        {
                            // Unknown version: rebuild all tables
                            db.execSQL("DROP TABLE IF EXISTS " + LinkData.TABLE_NAME);
                            db.execSQL("DROP TABLE IF EXISTS " + SubscriptionData.TABLE_NAME);
                            db.execSQL("DROP TABLE IF EXISTS " + IssueData.TABLE_NAME);
                            onCreate(db);
                            // Only the local parameter changes; the stored version is set by
                            // SQLiteOpenHelper after onUpgrade returns.
                            oldVersion = newVersion;
                            break;
                        }
                }
	    	}
	    }
	  }

}
