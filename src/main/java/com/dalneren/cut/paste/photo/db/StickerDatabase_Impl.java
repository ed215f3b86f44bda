/*
 * Defines a two-table SQLite schema for stickers and sticker packs under the Room library and
 * hands out lazily created DAO instances. The open delegate creates both tables plus the master
 * table holding the identity hash, and drops the two entity tables when the schema is recreated.
 * On open it checks that each table's live layout equals the expected one, failing with an
 * expected-versus-found report. The invalidation tracker watches both tables, and clearAllTables
 * empties the same two. No migrations or auto-migration specs are registered, so the schema stays
 * at version 1.
 */
package com.dalneren.cut.paste.photo.db;

import dao.StickerPackDao;
import dao.StickerPackDao_Impl;
import dao.StickerDao;
import dao.StickerDao_Impl;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StickerDatabase_Impl extends StickerDatabase {
  // volatile so the unsynchronized first read in the accessor sees a fully constructed instance.
  private volatile StickerDao stickerDao;

  private volatile StickerPackDao packDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // The first hash string is the identity hash that createAllTables also writes into
    // room_master_table. The two copies must stay identical whenever the schema changes.
    return new RoomOpenDelegate(1, "6c11ca1ed9c8a6c27826222766c93c30", "564985f43b534fae3bdaeee431fe0306") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection db) {
        // id is a nullable INTEGER PRIMARY KEY AUTOINCREMENT, so inserting a null id lets SQLite
        // assign the next rowid. packId links a sticker to a pack identifier, but no foreign key
        // is declared.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `tb_sticker` (`imageFileName` TEXT NOT NULL, `position` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `packId` TEXT NOT NULL)");
        // identifier is the TEXT primary key. name, publisher and trayImageFile may be null, while
        // image_data_version and createdDate may not.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `tb_sticker_pack` (`identifier` TEXT NOT NULL, `name` TEXT, `publisher` TEXT, `trayImageFile` TEXT, `image_data_version` INTEGER NOT NULL, `createdDate` INTEGER NOT NULL, PRIMARY KEY(`identifier`))");
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id combined with INSERT OR REPLACE keeps a single master row even if this
        // method runs again.
        SQLite.execSQL(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6c11ca1ed9c8a6c27826222766c93c30')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection db) {
        // Only the two entity tables are dropped; room_master_table remains and is overwritten the
        // next time createAllTables runs.
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `tb_sticker`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `tb_sticker_pack`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection db) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection db) {
        // Runs on every open so that the tracker built in createInvalidationTracker starts
        // observing this connection.
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection db) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection db) {
        // Expected columns mirror the CREATE TABLE statement: name, type, NOT NULL flag and
        // primary-key position, with a default value of null for all of them.
        final HashMap<String, TableInfo.Column> _columnsTbSticker = new HashMap<String, TableInfo.Column>(4);
        _columnsTbSticker.put("imageFileName", new TableInfo.Column("imageFileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbSticker.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // id is marked not-required because the CREATE statement omits NOT NULL for it, and it
        // sits at primary-key position 1.
        _columnsTbSticker.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbSticker.put("packId", new TableInfo.Column("packId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbSticker = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbSticker = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbSticker = new TableInfo("tb_sticker", _columnsTbSticker, _foreignKeysTbSticker, _indicesTbSticker);
        // TableInfo.read builds the same kind of description from the live database. Any
        // difference in columns, foreign keys or indices fails validation, for example position
        // stored as TEXT instead of INTEGER.
        final TableInfo _existingTbSticker = TableInfo.read(db, "tb_sticker");
        if (!_infoTbSticker.equals(_existingTbSticker)) {
          // Returns at the first mismatch, so a broken tb_sticker hides any problem in
          // tb_sticker_pack until it is resolved.
          return new RoomOpenDelegate.ValidationResult(false, "tb_sticker(com.dalneren.cut.paste.photo.db.entity.Sticker).\n"
                  + " Expected:\n" + _infoTbSticker + "\n"
                  + " Found:\n" + _existingTbSticker);
        }
        final HashMap<String, TableInfo.Column> _columnsTbStickerPack = new HashMap<String, TableInfo.Column>(6);
        // identifier is the only primary-key column, at position 1, matching PRIMARY
        // KEY(`identifier`) in the CREATE statement.
        _columnsTbStickerPack.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbStickerPack.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbStickerPack.put("publisher", new TableInfo.Column("publisher", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbStickerPack.put("trayImageFile", new TableInfo.Column("trayImageFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbStickerPack.put("image_data_version", new TableInfo.Column("image_data_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbStickerPack.put("createdDate", new TableInfo.Column("createdDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbStickerPack = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbStickerPack = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbStickerPack = new TableInfo("tb_sticker_pack", _columnsTbStickerPack, _foreignKeysTbStickerPack, _indicesTbStickerPack);
        final TableInfo _existingTbStickerPack = TableInfo.read(db, "tb_sticker_pack");
        if (!_infoTbStickerPack.equals(_existingTbStickerPack)) {
          return new RoomOpenDelegate.ValidationResult(false, "tb_sticker_pack(com.dalneren.cut.paste.photo.db.entity.StickerPack).\n"
                  + " Expected:\n" + _infoTbStickerPack + "\n"
                  + " Found:\n" + _existingTbStickerPack);
        }
        // Valid only when both tables matched their expected descriptions exactly.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no database views, so only
    // the two named tables are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tb_sticker","tb_sticker_pack");
  }

  @Override
  public void clearAllTables() {
    // false states that the schema has no foreign keys, which matches the empty foreign-key sets
    // in onValidateSchema.
    super.performClear(false, "tb_sticker", "tb_sticker_pack");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO reports the type converter classes it needs, keyed by its DAO interface.
    _typeConvertersMap.put(StickerPackDao.class, StickerPackDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StickerDao.class, StickerDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Both the spec set and the migration list below stay empty, because this single-version
    // schema has no auto-migrations.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public StickerDao stickerDao() {
    // Double-checked locking: the fast path reads the volatile field without a lock, and the
    // synchronized block re-checks it so concurrent first callers create only one StickerDao_Impl.
    if (stickerDao != null) {
      return stickerDao;
    } else {
      synchronized(this) {
        if(stickerDao == null) {
          stickerDao = new StickerDao_Impl(this);
        }
        return stickerDao;
      }
    }
  }

  @Override
  public StickerPackDao packDao() {
    // Uses the same lazy pattern as stickerDao and the same lock on this instance, so the first
    // creation of either DAO briefly blocks the first creation of the other.
    if (packDao != null) {
      return packDao;
    } else {
      synchronized(this) {
        if(packDao == null) {
          packDao = new StickerPackDao_Impl(this);
        }
        return packDao;
      }
    }
  }
}
