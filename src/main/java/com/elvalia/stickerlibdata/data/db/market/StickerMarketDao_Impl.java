/*
 * Stores sticker market entries in the sticker_market table, mapping each StickerMarketEntity to
 * one fifteen-column row and back. A single MarketTypeConverter turns the collection metadata list
 * and the two string lists into JSON text on insert and parses them again on read. Inserts and the
 * full delete block the calling thread inside a write transaction. getStickerMarketEntities
 * returns a Flowable that reruns its query whenever sticker_market changes, so a delete followed
 * by a reinsert reaches subscribers as fresh lists. Statements are closed in finally blocks so
 * they are released even when a step throws.
 */
package com.elvalia.stickerlibdata.data.db.market;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RxRoom;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.elvalia.stickerlibdata.data.common.model.CollectionMetadata;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StickerMarketDao_Impl extends StickerMarketDao {
  /**
   * Shared by the insert adapter and the reader, so JSON written by one method is parsed by its
   * matching counterpart; the abGroup and availableAppTypes columns both use the same string-list
   * format.
   */
  private final MarketTypeConverter __marketTypeConverter = new MarketTypeConverter();

  private final RoomDatabase __db;

  /**
   * Created once per DAO and reused for both single and batch inserts.
   */
  private final EntityInsertAdapter<StickerMarketEntity> __insertAdapterOfStickerMarketEntity;

  public StickerMarketDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfStickerMarketEntity = new EntityInsertAdapter<StickerMarketEntity>() {
      @Override
      protected String createQuery() {
        // A row that conflicts on a key replaces the existing one; the fifteen placeholders follow
        // this column order, which bind must match index for index.
        return "INSERT OR REPLACE INTO `sticker_market` (`marketGroupId`,`marketGroupPreviewImage`,`marketDetailCoverImage`,`availableType`,`categoryId`,`collectionMetadataList`,`categoryName`,`iconUrl`,`categoryIndex`,`displayType`,`spanCount`,`abGroup`,`availableAppTypes`,`collectionId`,`isDownloaded`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SQLiteStatement stmt, StickerMarketEntity value) {
        // Each nullable string is bound as SQL NULL when absent, so NULL and empty text stay
        // distinct in storage.
        if (value.getMarketGroupId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindText(1, value.getMarketGroupId());
        }
        if (value.getMarketGroupPreviewImage() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindText(2, value.getMarketGroupPreviewImage());
        }
        if (value.getMarketDetailCoverImage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindText(3, value.getMarketDetailCoverImage());
        }
        // The entity's available market type goes into the column named availableType; the reader
        // maps that same column back to the same field.
        if (value.getAvailableMarketType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindText(4, value.getAvailableMarketType());
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindText(5, value.getCategoryId());
        }
        final String _tmp;
        // When the converter returns null, the column becomes NULL, and on read that NULL is
        // handed back to jsonToCollectionMetadataList as null.
        _tmp = __marketTypeConverter.collectionMetadataListToJson(value.getCollectionMetadataList());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindText(6, _tmp);
        }
        if (value.getCategoryName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindText(7, value.getCategoryName());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindText(8, value.getIconUrl());
        }
        // Category index and span count are primitive ints on the entity, so they are always bound
        // and never NULL.
        stmt.bindLong(9, value.getCategoryIndex());
        if (value.getDisplayType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindText(10, value.getDisplayType());
        }
        stmt.bindLong(11, value.getSpanCount());
        final String _tmp_1;
        // The A/B group list and the app type list go through the same string-list converter, so
        // both columns hold JSON of the same shape.
        _tmp_1 = __marketTypeConverter.stringListToJson(value.getABGroup());
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindText(12, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __marketTypeConverter.stringListToJson(value.getAvailableAppTypes());
        if (_tmp_2 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindText(13, _tmp_2);
        }
        stmt.bindLong(14, value.getCollectionId());
        final int _tmp_3;
        // The boolean downloaded flag is stored as 1 or 0; the reader treats any non-zero value as
        // true.
        _tmp_3 = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(15, _tmp_3);
      }
    };
  }

  /**
   * Empty because no converter has to be supplied from outside; the converter field is created in
   * place.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertMarketEntity(final StickerMarketEntity entity) {
    // Blocking write transaction: the entity is inserted, or replaces a conflicting row, before
    // the call returns.
    DBUtil.performBlocking(__db, false, true, _conn -> {
      __insertAdapterOfStickerMarketEntity.insert(_conn, entity);
      return null;
    });
  }

  @Override
  public void insertMarketEntities(final List<StickerMarketEntity> entities) {
    DBUtil.performBlocking(__db, false, true, _conn -> {
      // The adapter inserts each element in turn inside one transaction, so an exception on any
      // element leaves none of the batch committed; an empty list writes nothing.
      __insertAdapterOfStickerMarketEntity.insert(_conn, entities);
      return null;
    });
  }

  @Override
  public void clearStickerMarketEntities() {
    // Deletes every market row in one statement inside a write transaction; open Flowables from
    // getStickerMarketEntities rerun and emit an empty list.
    final String _sql = "DELETE FROM sticker_market ";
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

  @Override
  public Flowable<List<StickerMarketEntity>> getStickerMarketEntities() {
    final String _sql = "SELECT * FROM sticker_market";
    // Registered on sticker_market only, so writes to sticker_collection do not trigger a rerun,
    // even though both tables hold collectionId and isDownloaded.
    return RxRoom.createFlowable(__db, false, new String[] {"sticker_market"}, _conn -> {
      final SQLiteStatement _stmt = _conn.prepare(_sql);
      try {
        // Positions are looked up by column name once per run, not once per row; a missing column
        // throws before any row is read.
        final int _columnIndexOfMarketGroupId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "marketGroupId");
        final int _columnIndexOfMarketGroupPreviewImage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "marketGroupPreviewImage");
        final int _columnIndexOfMarketDetailCoverImage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "marketDetailCoverImage");
        // The availableType column feeds the availableMarketType field, the reverse of the name
        // mapping used in bind.
        final int _columnIndexOfAvailableMarketType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "availableType");
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
        final int _columnIndexOfCollectionMetadataList = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collectionMetadataList");
        final int _columnIndexOfCategoryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName");
        final int _columnIndexOfIconUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconUrl");
        final int _columnIndexOfCategoryIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryIndex");
        final int _columnIndexOfDisplayType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayType");
        final int _columnIndexOfSpanCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "spanCount");
        final int _columnIndexOfAbGroup = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "abGroup");
        final int _columnIndexOfAvailableAppTypes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "availableAppTypes");
        final int _columnIndexOfCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collectionId");
        final int _columnIndexOfIsDownloaded = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDownloaded");
        // Rows are added in the order SQLite returns them; the query has no ORDER BY, so the list
        // is not guaranteed to follow categoryIndex.
        final List<StickerMarketEntity> _result = new ArrayList<StickerMarketEntity>();
        while (_stmt.step()) {
          final StickerMarketEntity _item;
          final String _tmpMarketGroupId;
          if (_stmt.isNull(_columnIndexOfMarketGroupId)) {
            _tmpMarketGroupId = null;
          } else {
            _tmpMarketGroupId = _stmt.getText(_columnIndexOfMarketGroupId);
          }
          final String _tmpMarketGroupPreviewImage;
          if (_stmt.isNull(_columnIndexOfMarketGroupPreviewImage)) {
            _tmpMarketGroupPreviewImage = null;
          } else {
            _tmpMarketGroupPreviewImage = _stmt.getText(_columnIndexOfMarketGroupPreviewImage);
          }
          final String _tmpMarketDetailCoverImage;
          if (_stmt.isNull(_columnIndexOfMarketDetailCoverImage)) {
            _tmpMarketDetailCoverImage = null;
          } else {
            _tmpMarketDetailCoverImage = _stmt.getText(_columnIndexOfMarketDetailCoverImage);
          }
          final String _tmpAvailableMarketType;
          if (_stmt.isNull(_columnIndexOfAvailableMarketType)) {
            _tmpAvailableMarketType = null;
          } else {
            _tmpAvailableMarketType = _stmt.getText(_columnIndexOfAvailableMarketType);
          }
          final String _tmpCategoryId;
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null;
          } else {
            _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId);
          }
          final List<CollectionMetadata> _tmpCollectionMetadataList;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfCollectionMetadataList)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfCollectionMetadataList);
          }
          _tmpCollectionMetadataList = __marketTypeConverter.jsonToCollectionMetadataList(_tmp);
          final String _tmpCategoryName;
          if (_stmt.isNull(_columnIndexOfCategoryName)) {
            _tmpCategoryName = null;
          } else {
            _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName);
          }
          final String _tmpIconUrl;
          if (_stmt.isNull(_columnIndexOfIconUrl)) {
            _tmpIconUrl = null;
          } else {
            _tmpIconUrl = _stmt.getText(_columnIndexOfIconUrl);
          }
          final int _tmpCategoryIndex;
          // Read with getLong and no isNull check, then narrowed to int; SQLite returns 0 for a
          // NULL integer column.
          _tmpCategoryIndex = (int) (_stmt.getLong(_columnIndexOfCategoryIndex));
          final String _tmpDisplayType;
          if (_stmt.isNull(_columnIndexOfDisplayType)) {
            _tmpDisplayType = null;
          } else {
            _tmpDisplayType = _stmt.getText(_columnIndexOfDisplayType);
          }
          final int _tmpSpanCount;
          _tmpSpanCount = (int) (_stmt.getLong(_columnIndexOfSpanCount));
          final List<String> _tmpAbGroup;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfAbGroup)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfAbGroup);
          }
          // Both list columns are parsed by jsonToStringList, and a NULL column reaches the
          // converter as null.
          _tmpAbGroup = __marketTypeConverter.jsonToStringList(_tmp_1);
          final List<String> _tmpAvailableAppTypes;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfAvailableAppTypes)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfAvailableAppTypes);
          }
          _tmpAvailableAppTypes = __marketTypeConverter.jsonToStringList(_tmp_2);
          final int _tmpCollectionId;
          _tmpCollectionId = (int) (_stmt.getLong(_columnIndexOfCollectionId));
          // The constructor takes fourteen values but not the downloaded flag, which is why that
          // flag is applied afterwards through the setter.
          _item = new StickerMarketEntity(_tmpMarketGroupId,_tmpMarketGroupPreviewImage,_tmpMarketDetailCoverImage,_tmpAvailableMarketType,_tmpCategoryId,_tmpCollectionMetadataList,_tmpCategoryName,_tmpIconUrl,_tmpCategoryIndex,_tmpDisplayType,_tmpSpanCount,_tmpAbGroup,_tmpAvailableAppTypes,_tmpCollectionId);
          final boolean _tmpIsDownloaded;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsDownloaded));
          // Any non-zero stored value means downloaded, matching the 1 or 0 written by bind.
          _tmpIsDownloaded = _tmp_3 != 0;
          _item.setDownloaded(_tmpIsDownloaded);
          // Each row yields a new entity; an empty table gives an empty list, never null.
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }
}
