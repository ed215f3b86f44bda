/*
 * Persists sticker collections in the sticker_collection table through Room, mapping each
 * StickerCollectionEntity to one row and back. The sticker, app type and locale name lists are
 * stored as JSON text by one shared StickerCollectionTypeConverter, which both binds inserts and
 * rebuilds entities from query rows. Inserts, deletes and counts block the calling thread. The
 * single-collection and downloaded-id reads return Flowables that rerun their query when
 * sticker_collection changes. Every statement is closed in a finally block, so it is released even
 * if binding or stepping throws.
 */
package com.elvalia.stickerlibdata.data.db.collection;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RxRoom;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.elvalia.stickerlibdata.data.remote.model.LocaleName;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StickerCollectionDao_Impl extends StickerCollectionDao {
  /**
   * One converter instance serves both directions, so JSON written by the insert adapter is parsed
   * back by the same object's read methods.
   */
  private final StickerCollectionTypeConverter __stickerCollectionTypeConverter = new StickerCollectionTypeConverter();

  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every insert; it holds the SQL and the mapping
   * from entity fields to statement parameters.
   */
  private final EntityInsertAdapter<StickerCollectionEntity> __insertAdapterOfStickerCollectionEntity;

  public StickerCollectionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfStickerCollectionEntity = new EntityInsertAdapter<StickerCollectionEntity>() {
      @Override
      protected String createQuery() {
        // OR REPLACE makes a row that conflicts on a key overwrite the stored row instead of
        // failing with a constraint error; the seven placeholders are filled by bind in exactly
        // this column order.
        return "INSERT OR REPLACE INTO `sticker_collection` (`collectionId`,`isPremium`,`collectionName`,`collectionStickers`,`availableAppTypes`,`localeNames`,`isDownloaded`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SQLiteStatement stmt, StickerCollectionEntity value) {
        // Parameter indexes are 1-based and must match the column list in createQuery; moving a
        // column means renumbering every bind after it.
        stmt.bindLong(1, value.getCollectionId());
        final int _tmp;
        // SQLite has no boolean type, so premium is stored as 1 or 0; getStickerCollection reads
        // any non-zero value back as true.
        _tmp = value.isPremium() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.getCollectionName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindText(3, value.getCollectionName());
        }
        final String _tmp_1;
        // The sticker list becomes JSON text; when the converter returns null, the column is set
        // to SQL NULL rather than to empty text.
        _tmp_1 = __stickerCollectionTypeConverter.stickerListToJson(value.getCollectionStickers());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindText(4, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __stickerCollectionTypeConverter.stringListToJson(value.getAvailableAppTypes());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindText(5, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __stickerCollectionTypeConverter.localeNameListToJson(value.getLocaleNames());
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindText(6, _tmp_3);
        }
        // Unlike isPremium, the downloaded flag is already an int on the entity and is stored
        // without conversion, so values other than 0 and 1 are kept as they are.
        stmt.bindLong(7, value.isDownloaded());
      }
    };
  }

  /**
   * Reports no converters that the database must supply; the only converter is created directly in
   * the field above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertCollection(final StickerCollectionEntity collections) {
    // Runs as a write inside a transaction and blocks until the row is stored; the lambda returns
    // null only because the block must yield a value.
    DBUtil.performBlocking(__db, false, true, _conn -> {
      __insertAdapterOfStickerCollectionEntity.insert(_conn, collections);
      return null;
    });
  }

  @Override
  public int isCollectionExist(final int collectionId) {
    // Returns a row count rather than a boolean: 0 means absent and 1 or more means present.
    final String _sql = "SELECT COUNT(*) FROM sticker_collection WHERE collectionId = ?";
    return DBUtil.performBlocking(__db, true, false, _conn -> {
      final SQLiteStatement _stmt = _conn.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, collectionId);

        // COUNT(*) always yields exactly one row, so the 0 fallback only covers a step that
        // produces nothing.
        if (_stmt.step()) {
          return (int) (_stmt.getLong(0));
        } else {
          return 0;
        }
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int getCollectionCount() {
    final String _sql = "SELECT count(*) FROM sticker_collection";
    // Read-only and outside a transaction; it counts every row and returns 0 for an empty table.
    return DBUtil.performBlocking(__db, true, false, _conn -> {
      final SQLiteStatement _stmt = _conn.prepare(_sql);
      try {
        if (_stmt.step()) {
          return (int) (_stmt.getLong(0));
        } else {
          return 0;
        }
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flowable<StickerCollectionEntity> getStickerCollection(final int collectionId) {
    final String _sql = "SELECT * FROM sticker_collection WHERE collectionId = ?";
    // The Flowable watches sticker_collection and reruns this block whenever that table is
    // invalidated, for example after insertCollection or either delete, so subscribers see the
    // current row.
    return RxRoom.createFlowable(__db, false, new String[] {"sticker_collection"}, _conn -> {
      final SQLiteStatement _stmt = _conn.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, collectionId);

        // Column positions are resolved by name on each run; getColumnIndexOrThrow throws if a
        // column is missing, so a schema mismatch fails loudly instead of reading the wrong data.
        final int _columnIndexOfCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collectionId");
        final int _columnIndexOfIsPremium = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPremium");
        final int _columnIndexOfCollectionName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collectionName");
        final int _columnIndexOfCollectionStickers = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collectionStickers");
        final int _columnIndexOfAvailableAppTypes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "availableAppTypes");
        final int _columnIndexOfLocaleNames = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localeNames");
        final int _columnIndexOfIsDownloaded = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDownloaded");
        final StickerCollectionEntity _result;

        // Only the first matching row is read; if no row has this id, the block produces null
        // instead of an entity.
        if (_stmt.step()) {
          final int _tmpCollectionId;
          _tmpCollectionId = (int) (_stmt.getLong(_columnIndexOfCollectionId));
          final boolean _tmpIsPremium;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsPremium));
          _tmpIsPremium = _tmp != 0;
          final String _tmpCollectionName;
          if (_stmt.isNull(_columnIndexOfCollectionName)) {
            _tmpCollectionName = null;
          } else {
            _tmpCollectionName = _stmt.getText(_columnIndexOfCollectionName);
          }
          final List<LocalSticker> _tmpCollectionStickers;
          final String _tmp_1;
          // A NULL column reaches the converter as null, so jsonToStickerList decides whether an
          // absent list becomes null or empty.
          if (_stmt.isNull(_columnIndexOfCollectionStickers)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfCollectionStickers);
          }
          _tmpCollectionStickers = __stickerCollectionTypeConverter.jsonToStickerList(_tmp_1);
          final List<String> _tmpAvailableAppTypes;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfAvailableAppTypes)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfAvailableAppTypes);
          }
          _tmpAvailableAppTypes = __stickerCollectionTypeConverter.jsonToStringList(_tmp_2);
          final List<LocaleName> _tmpLocaleNames;
          final String _tmp_3;
          if (_stmt.isNull(_columnIndexOfLocaleNames)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfLocaleNames);
          }
          _tmpLocaleNames = __stickerCollectionTypeConverter.jsonToLocaleNameList(_tmp_3);
          final int _tmpIsDownloaded;
          _tmpIsDownloaded = (int) (_stmt.getLong(_columnIndexOfIsDownloaded));
          _result = new StickerCollectionEntity(_tmpCollectionId,_tmpIsPremium,_tmpCollectionName,_tmpCollectionStickers,_tmpAvailableAppTypes,_tmpLocaleNames,_tmpIsDownloaded);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flowable<List<Integer>> getDownloadedStickerCollectionIds() {
    final String _sql = "SELECT collectionId FROM sticker_collection where isDownloaded = 1";
    // Reruns on any change to sticker_collection and keeps only rows whose isDownloaded equals
    // exactly 1, so other non-zero values in that int column are left out; it yields an empty list
    // when nothing matches.
    return RxRoom.createFlowable(__db, false, new String[] {"sticker_collection"}, _conn -> {
      final SQLiteStatement _stmt = _conn.prepare(_sql);
      try {
        final List<Integer> _result = new ArrayList<Integer>();
        while (_stmt.step()) {
          final Integer _item;
          // Elements are boxed Integers, so a NULL id becomes a null element instead of throwing.
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = (int) _stmt.getLong(0);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void clearStickerCollection(final int id) {
    final String _sql = "DELETE FROM sticker_collection WHERE collectionId = ?";
    // Deletes the rows with this id inside a write transaction; an unknown id deletes nothing and
    // raises no error.
    DBUtil.performBlocking(__db, false, true, _conn -> {
      final SQLiteStatement _stmt = _conn.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void clearStickerCollections() {
    // Removes every row; open Flowables from this DAO rerun and see the empty table.
    final String _sql = "DELETE FROM sticker_collection";
    DBUtil.performBlocking(__db, false, true, _conn -> {
      final SQLiteStatement _stmt = _conn.prepare(_sql);
      try {
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }
}
