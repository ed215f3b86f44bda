/*
 * Room's concrete database for three sticker tables: it supplies the table schema and its check,
 * the change tracker over those tables, and the DAOs. On open, Room uses the delegate to create
 * tables in a new file, compare the stored identity hash, and validate each table's columns
 * against the expected layout. onOpen then attaches the invalidation tracker to the connection.
 * DAO implementations are created lazily, once per database instance, and share this object. No
 * auto-migrations are declared.
 */
package com.elvalia.stickerlibdata.data.db;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.elvalia.stickerlibdata.data.db.category.StickerCategoryDao;
import com.elvalia.stickerlibdata.data.db.category.StickerCategoryDao_Impl;
import com.elvalia.stickerlibdata.data.db.collection.StickerCollectionDao;
import com.elvalia.stickerlibdata.data.db.collection.StickerCollectionDao_Impl;
import com.elvalia.stickerlibdata.data.db.market.StickerMarketDao;
import com.elvalia.stickerlibdata.data.db.market.StickerMarketDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StickerKeyboardDatabase_Impl extends StickerKeyboardDatabase {

  /**
   * Each DAO field is volatile so a reference written under the lock in its getter is visible to
   * threads that read it without locking.
   */
  private volatile StickerCategoryDao _stickerCategoryDao;
  private volatile StickerCollectionDao _stickerCollectionDao;
  private volatile StickerMarketDao _stickerMarketDao;
  @Override
  public void clearAllTables() {
    // false says the tables have no foreign keys, matching the empty foreign key sets checked
    // below; room_master_table is not listed, so the stored identity hash is kept.
    super.performClear(false, "sticker_category", "sticker_collection", "sticker_market");
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and only the three
    // entity tables are observed for changes.
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "sticker_category",
        "sticker_collection", "sticker_market");
  }

  @Override
  protected RoomOpenDelegate createOpenDelegate() {
    // 17 is the schema version; the first hash is the identity written into room_master_table
    // below and compared with the stored one on open, and the second is Room's legacy hash.
    return new RoomOpenDelegate(17, "814faa71f588ec3d82739ce728c6441c", "3e4db02cd10b66f2f59821b5d982045b") {
      @Override
      public void createAllTables(final SQLiteConnection db) {
        // abGroup is the only column here with a default, so inserts that omit it still satisfy
        // NOT NULL; every other column must be supplied.
        SQLite.execSQL( db, "CREATE TABLE IF NOT EXISTS `sticker_category` (`categoryId` TEXT NOT NULL, `collectionMetadataList` TEXT NOT NULL, `categoryName` TEXT NOT NULL, `iconUrl` TEXT NOT NULL, `categoryIndex` INTEGER NOT NULL, `displayType` TEXT NOT NULL, `spanCount` INTEGER NOT NULL, `abGroup` TEXT NOT NULL DEFAULT '', `availableAppTypes` TEXT NOT NULL, PRIMARY KEY(`categoryId`))");
        SQLite.execSQL( db, "CREATE TABLE IF NOT EXISTS `sticker_collection` (`collectionId` INTEGER NOT NULL, `isPremium` INTEGER NOT NULL, `collectionName` TEXT NOT NULL, `collectionStickers` TEXT NOT NULL, `availableAppTypes` TEXT NOT NULL, `localeNames` TEXT NOT NULL, `isDownloaded` INTEGER NOT NULL, PRIMARY KEY(`collectionId`))");
        // sticker_market repeats every sticker_category column, adds collectionId and isDownloaded
        // plus four market columns, and is keyed by marketGroupId, so a change to a shared column
        // must be made in both tables and both validation maps.
        SQLite.execSQL( db, "CREATE TABLE IF NOT EXISTS `sticker_market` (`marketGroupId` TEXT NOT NULL, `marketGroupPreviewImage` TEXT NOT NULL, `marketDetailCoverImage` TEXT NOT NULL, `availableType` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `collectionMetadataList` TEXT NOT NULL, `categoryName` TEXT NOT NULL, `iconUrl` TEXT NOT NULL, `categoryIndex` INTEGER NOT NULL, `displayType` TEXT NOT NULL, `spanCount` INTEGER NOT NULL, `abGroup` TEXT NOT NULL DEFAULT '', `availableAppTypes` TEXT NOT NULL, `collectionId` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, PRIMARY KEY(`marketGroupId`))");
        SQLite.execSQL( db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash; INSERT OR REPLACE keeps a single such row, and its value
        // must equal the hash given to the delegate or the open check fails.
        SQLite.execSQL( db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '814faa71f588ec3d82739ce728c6441c')");
      }

      @Override
      public void dropAllTables(final SQLiteConnection db) {
        // Only the three entity tables are dropped; room_master_table stays and is overwritten
        // when createAllTables runs again.
        SQLite.execSQL( db, "DROP TABLE IF EXISTS `sticker_category`");
        SQLite.execSQL( db, "DROP TABLE IF EXISTS `sticker_collection`");
        SQLite.execSQL( db, "DROP TABLE IF EXISTS `sticker_market`");
      }

      // Nothing extra runs after the tables are first created.
      @Override
      public void onCreate(final SQLiteConnection db) {
      }

      @Override
      public void onOpen(final SQLiteConnection db) {
        // Each open attaches the invalidation tracker to this connection so writes to the three
        // tables notify observers.
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(final SQLiteConnection db) {
        // FTS sync triggers are removed before migrations run; no table in this database is an FTS
        // table.
        DBUtil.dropFtsSyncTriggers( db);
      }

      @Override
      public void onPostMigrate(final SQLiteConnection db) {
      }

      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          final SQLiteConnection db) {
        // Column arguments are name, SQL type, NOT NULL, primary key position (1 for the key
        // column, 0 otherwise), default SQL and origin; the map capacity equals the column count,
        // 9 here.
        final HashMap<String, TableInfo.Column> _columnsStickerCategory = new HashMap<String, TableInfo.Column>(9);
        _columnsStickerCategory.put("categoryId", new TableInfo.Column("categoryId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerCategory.put("collectionMetadataList", new TableInfo.Column("collectionMetadataList", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerCategory.put("categoryName", new TableInfo.Column("categoryName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerCategory.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerCategory.put("categoryIndex", new TableInfo.Column("categoryIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerCategory.put("displayType", new TableInfo.Column("displayType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerCategory.put("spanCount", new TableInfo.Column("spanCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default is compared as SQL text, so it must read exactly as in the sticker_category
        // CREATE statement.
        _columnsStickerCategory.put("abGroup", new TableInfo.Column("abGroup", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerCategory.put("availableAppTypes", new TableInfo.Column("availableAppTypes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStickerCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStickerCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStickerCategory = new TableInfo("sticker_category", _columnsStickerCategory, _foreignKeysStickerCategory, _indicesStickerCategory);
        // The table as it exists in the file is read and compared field by field; a column, key,
        // index or default that differs fails the check.
        final TableInfo _existingStickerCategory = TableInfo.read(db, "sticker_category");
        if (!_infoStickerCategory.equals(_existingStickerCategory)) {
          // The first mismatching table ends validation, so later tables are not checked; the
          // message shows expected and found layouts to locate the difference.
          return new RoomOpenDelegate.ValidationResult(false, "sticker_category(com.elvalia.stickerlibdata.data.db.category.StickerCategoryEntity).\n"
                  + " Expected:\n" + _infoStickerCategory + "\n"
                  + " Found:\n" + _existingStickerCategory);
        }
        // sticker_collection is keyed by collectionId, an INTEGER primary key at position 1;
        // isPremium and isDownloaded are also INTEGER columns.
        final HashMap<String, TableInfo.Column> _columnsStickerCollection = new HashMap<String, TableInfo.Column>(7);
        _columnsStickerCollection.put("collectionId", new TableInfo.Column("collectionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerCollection.put("isPremium", new TableInfo.Column("isPremium", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerCollection.put("collectionName", new TableInfo.Column("collectionName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerCollection.put("collectionStickers", new TableInfo.Column("collectionStickers", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerCollection.put("availableAppTypes", new TableInfo.Column("availableAppTypes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerCollection.put("localeNames", new TableInfo.Column("localeNames", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerCollection.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStickerCollection = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStickerCollection = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStickerCollection = new TableInfo("sticker_collection", _columnsStickerCollection, _foreignKeysStickerCollection, _indicesStickerCollection);
        // Reached only when sticker_category matched.
        final TableInfo _existingStickerCollection = TableInfo.read(db, "sticker_collection");
        if (!_infoStickerCollection.equals(_existingStickerCollection)) {
          return new RoomOpenDelegate.ValidationResult(false, "sticker_collection(com.elvalia.stickerlibdata.data.db.collection.StickerCollectionEntity).\n"
                  + " Expected:\n" + _infoStickerCollection + "\n"
                  + " Found:\n" + _existingStickerCollection);
        }
        // Fifteen columns, matching the market CREATE statement; marketGroupId is the only primary
        // key column.
        final HashMap<String, TableInfo.Column> _columnsStickerMarket = new HashMap<String, TableInfo.Column>(15);
        _columnsStickerMarket.put("marketGroupId", new TableInfo.Column("marketGroupId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerMarket.put("marketGroupPreviewImage", new TableInfo.Column("marketGroupPreviewImage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerMarket.put("marketDetailCoverImage", new TableInfo.Column("marketDetailCoverImage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerMarket.put("availableType", new TableInfo.Column("availableType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerMarket.put("categoryId", new TableInfo.Column("categoryId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerMarket.put("collectionMetadataList", new TableInfo.Column("collectionMetadataList", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerMarket.put("categoryName", new TableInfo.Column("categoryName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerMarket.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerMarket.put("categoryIndex", new TableInfo.Column("categoryIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerMarket.put("displayType", new TableInfo.Column("displayType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerMarket.put("spanCount", new TableInfo.Column("spanCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerMarket.put("abGroup", new TableInfo.Column("abGroup", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerMarket.put("availableAppTypes", new TableInfo.Column("availableAppTypes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerMarket.put("collectionId", new TableInfo.Column("collectionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStickerMarket.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStickerMarket = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStickerMarket = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStickerMarket = new TableInfo("sticker_market", _columnsStickerMarket, _foreignKeysStickerMarket, _indicesStickerMarket);
        final TableInfo _existingStickerMarket = TableInfo.read(db, "sticker_market");
        if (!_infoStickerMarket.equals(_existingStickerMarket)) {
          return new RoomOpenDelegate.ValidationResult(false, "sticker_market(com.elvalia.stickerlibdata.data.db.market.StickerMarketEntity).\n"
                  + " Expected:\n" + _infoStickerMarket + "\n"
                  + " Found:\n" + _existingStickerMarket);
        }
        // Reached only when all three tables match.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Empty: this database declares no auto-migrations, so no spec classes are required either.
    return new ArrayList<Migration>();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO class is mapped to the converter classes its implementation reports, so Room can
    // match them against converters supplied to the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(StickerCategoryDao.class, StickerCategoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StickerCollectionDao.class, StickerCollectionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StickerMarketDao.class, StickerMarketDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public StickerCategoryDao getStickerCategoryDao() {
    // Double-checked lazy creation: the unlocked read serves the common case, and the second null
    // check inside the lock ensures concurrent first callers get a single instance.
    if (_stickerCategoryDao != null) {
      return _stickerCategoryDao;
    } else {
      synchronized(this) {
        if(_stickerCategoryDao == null) {
          // The DAO receives this database, which its queries then run against.
          _stickerCategoryDao = new StickerCategoryDao_Impl(this);
        }
        return _stickerCategoryDao;
      }
    }
  }

  @Override
  public StickerCollectionDao getStickerCollectionDao() {
    // Same double-checked creation as the category DAO.
    if (_stickerCollectionDao != null) {
      return _stickerCollectionDao;
    } else {
      synchronized(this) {
        if(_stickerCollectionDao == null) {
          _stickerCollectionDao = new StickerCollectionDao_Impl(this);
        }
        return _stickerCollectionDao;
      }
    }
  }

  @Override
  public StickerMarketDao getStickerMarketDao() {
    // Same pattern again; all three getters lock on this database object, so first calls to
    // different DAOs wait on each other.
    if (_stickerMarketDao != null) {
      return _stickerMarketDao;
    } else {
      synchronized(this) {
        if(_stickerMarketDao == null) {
          _stickerMarketDao = new StickerMarketDao_Impl(this);
        }
        return _stickerMarketDao;
      }
    }
  }
}
