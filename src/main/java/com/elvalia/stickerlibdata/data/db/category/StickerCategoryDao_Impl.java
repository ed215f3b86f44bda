/*
 * Stores sticker categories in the sticker_category table and reads them back, and also reads a
 * joined sticker_market and sticker_collection result. All writes go through one insert adapter,
 * whose bind step turns the list fields into JSON text using the category converter. Reads step
 * through each result row, find columns by name and rebuild entities, turning the JSON back into
 * lists. Blocking calls run through DBUtil.performBlocking on the shared database, with flags that
 * choose read-only or write-in-transaction mode. getStickerCategories instead returns a Flowable
 * that reruns its query whenever sticker_category changes.
 */
package com.elvalia.stickerlibdata.data.db.category;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RxRoom;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.elvalia.stickerlibdata.data.common.model.CollectionMetadata;
import com.elvalia.stickerlibdata.data.db.market.MarketTypeConverter;
import com.elvalia.stickerlibdata.data.db.market.StickerMarketEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Flowable;
import kotlin.Unit;

public final class StickerCategoryDao_Impl extends StickerCategoryDao {
  /**
   * Every query, insert and observable in this DAO runs against this one database handle, which is
   * supplied by the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Single adapter shared by all three insert methods, so they all write with the same conflict
   * rule and the same column binding.
   */
  private final EntityInsertAdapter<StickerCategoryEntity> __insertAdapterOfStickerCategoryEntity;

  /**
   * Created once and reused for every bind and read of the category table's JSON columns:
   * collectionMetadataList, abGroup and availableAppTypes.
   */
  private final StickerCategoryTypeConverter __stickerCategoryTypeConverter = new StickerCategoryTypeConverter();

  /**
   * Used only when rows are decoded in getDownloadedStickerMarketEntities, so the joined market
   * rows are parsed by the market converter rather than the category one.
   */
  private final MarketTypeConverter __marketTypeConverter = new MarketTypeConverter();

  public StickerCategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter pairs the SQL text with a bind step; whatever inserts it, it prepares this
    // statement and calls bind for each entity.
    this.__insertAdapterOfStickerCategoryEntity = new EntityInsertAdapter<StickerCategoryEntity>() {
      @Override
      protected String createQuery() {
        // INSERT OR REPLACE means a row that clashes on a unique or primary key is deleted and
        // replaced, so inserting an existing category overwrites it instead of failing. The order
        // of the nine columns fixes the parameter indexes used in bind.
        return "INSERT OR REPLACE INTO `sticker_category` (`categoryId`,`collectionMetadataList`,`categoryName`,`iconUrl`,`categoryIndex`,`displayType`,`spanCount`,`abGroup`,`availableAppTypes`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SQLiteStatement stmt, StickerCategoryEntity value) {
        // Each nullable String is bound as SQL NULL when absent, because bindText takes only a
        // non-null value.
        if (value.getCategoryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindText(1, value.getCategoryId());
        }
        // The metadata list is stored as one JSON text value. A null result from the converter is
        // stored as NULL rather than as text.
        final String _tmp = __stickerCategoryTypeConverter.collectionMetadataListToJson(value.getCollectionMetadataList());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindText(2, _tmp);
        }
        if (value.getCategoryName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindText(3, value.getCategoryName());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindText(4, value.getIconUrl());
        }
        // categoryIndex and spanCount are primitive ints, so they need no null check and are
        // widened to long for binding.
        stmt.bindLong(5, value.getCategoryIndex());
        if (value.getDisplayType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindText(6, value.getDisplayType());
        }
        stmt.bindLong(7, value.getSpanCount());
        // abGroup and availableAppTypes use the same string-list converter. A list becomes text in
        // slot 8 or 9, and a null result becomes NULL.
        final String _tmp_1 = __stickerCategoryTypeConverter.stringListToJson(value.getABGroup());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindText(8, _tmp_1);
        }
        final String _tmp_2 = __stickerCategoryTypeConverter.stringListToJson(value.getAvailableAppTypes());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindText(9, _tmp_2);
        }
      }
    };
  }

  /**
   * Returns an empty list because both converters are built directly as fields here rather than
   * being supplied from outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void clearAndInsertCategories(List<StickerCategoryEntity> categories) {
    // The flags ask for a writable connection (read-only false) inside a transaction (true). As a
    // result, the superclass body runs as one unit, and its clear and insert steps commit together
    // or roll back together.
    DBUtil.performBlocking(__db, false, true, (_db) -> {
      super.clearAndInsertCategories(categories);
      // The lambda must return a value, so Unit.INSTANCE stands in for the void superclass call.
      return Unit.INSTANCE;
    });
  }

  @Override
  public void clearStickerCategories() {
    // Runs in a write transaction. Without a WHERE clause the DELETE removes every category row,
    // and one step executes it.
    DBUtil.performBlocking(__db, false, true, (_db) -> {
      final SQLiteStatement _stmt = _db.prepare("DELETE FROM sticker_category ");
      try {
        _stmt.step();
        return null;
      } finally {
        // The statement is closed in finally, so it is released even when step throws.
        _stmt.close();
      }
    });
  }

  @Override
  public List<StickerCategoryEntity> getCategory(String categoryId) {
    // Read-only, with no transaction. The block's return value becomes the method's result.
    return DBUtil.performBlocking(__db, true, false, (_db) -> {
      // Because of LIMIT 1 the list holds at most one entity. An unknown id gives an empty list,
      // not null.
      final SQLiteStatement _stmt = _db.prepare("SELECT * FROM sticker_category where categoryId = ? limit 1");
      try {
        int _argIndex = 1;
        // A null id is bound as NULL. In SQL, categoryId = NULL is never true, so a null argument
        // always gives an empty list.
        if (categoryId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, categoryId);
        }
        // Indexes are looked up by column name, not position, so the SELECT * column order does
        // not matter. A column missing from the table makes the lookup throw before any row is
        // read.
        final int _cursorIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
        final int _cursorIndexOfCollectionMetadataList = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collectionMetadataList");
        final int _cursorIndexOfCategoryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName");
        final int _cursorIndexOfIconUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconUrl");
        final int _cursorIndexOfCategoryIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryIndex");
        final int _cursorIndexOfDisplayType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayType");
        final int _cursorIndexOfSpanCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "spanCount");
        final int _cursorIndexOfAbGroup = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "abGroup");
        final int _cursorIndexOfAvailableAppTypes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "availableAppTypes");
        final List<StickerCategoryEntity> _result = new ArrayList<StickerCategoryEntity>();
        while (_stmt.step()) {
          final String _tmpCategoryId;
          if (_stmt.isNull(_cursorIndexOfCategoryId)) {
            _tmpCategoryId = null;
          } else {
            _tmpCategoryId = _stmt.getText(_cursorIndexOfCategoryId);
          }
          final List<CollectionMetadata> _tmpCollectionMetadataList;
          final String _tmp;
          if (_stmt.isNull(_cursorIndexOfCollectionMetadataList)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_cursorIndexOfCollectionMetadataList);
          }
          // The converter receives the raw text, or null for a NULL cell, and decides what list,
          // if any, results.
          _tmpCollectionMetadataList = __stickerCategoryTypeConverter.jsonToCollectionMetadataList(_tmp);
          final String _tmpCategoryName;
          if (_stmt.isNull(_cursorIndexOfCategoryName)) {
            _tmpCategoryName = null;
          } else {
            _tmpCategoryName = _stmt.getText(_cursorIndexOfCategoryName);
          }
          final String _tmpIconUrl;
          if (_stmt.isNull(_cursorIndexOfIconUrl)) {
            _tmpIconUrl = null;
          } else {
            _tmpIconUrl = _stmt.getText(_cursorIndexOfIconUrl);
          }
          final int _tmpCategoryIndex;
          // Stored as a long and cast to int. A value outside the int range would be truncated by
          // the cast.
          _tmpCategoryIndex = (int) (_stmt.getLong(_cursorIndexOfCategoryIndex));
          final String _tmpDisplayType;
          if (_stmt.isNull(_cursorIndexOfDisplayType)) {
            _tmpDisplayType = null;
          } else {
            _tmpDisplayType = _stmt.getText(_cursorIndexOfDisplayType);
          }
          final int _tmpSpanCount;
          _tmpSpanCount = (int) (_stmt.getLong(_cursorIndexOfSpanCount));
          final List<String> _tmpABGroup;
          final String _tmp_1;
          if (_stmt.isNull(_cursorIndexOfAbGroup)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_cursorIndexOfAbGroup);
          }
          _tmpABGroup = __stickerCategoryTypeConverter.jsonToStringList(_tmp_1);
          final List<String> _tmpAvailableAppTypes;
          final String _tmp_2;
          if (_stmt.isNull(_cursorIndexOfAvailableAppTypes)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_cursorIndexOfAvailableAppTypes);
          }
          _tmpAvailableAppTypes = __stickerCategoryTypeConverter.jsonToStringList(_tmp_2);
          // The constructor arguments follow the same order as the column list in the insert
          // statement.
          _result.add(new StickerCategoryEntity(_tmpCategoryId,_tmpCollectionMetadataList,_tmpCategoryName,_tmpIconUrl,_tmpCategoryIndex,_tmpDisplayType,_tmpSpanCount,_tmpABGroup,_tmpAvailableAppTypes));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int getCategoryCount() {
    // A read-only query. count(*) always yields exactly one row, so the else branch is a fallback
    // that returns 0 if no row comes back.
    return DBUtil.performBlocking(__db, true, false, (_db) -> {
      final String _sql = "SELECT count(*) FROM sticker_category";
      final SQLiteStatement _stmt = _db.prepare(_sql);
      try {
        final int _result;
        if (_stmt.step()) {
          // Column 0 is the single count column. Example: three stored categories give 3.
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<StickerMarketEntity> getDownloadedStickerMarketEntities() {
    return DBUtil.performBlocking(__db, true, false, (_db) -> {
      // Because of the inner join, only sticker_market rows that have a sticker_collection row
      // with the same collectionId are returned. No row is filtered on isDownloaded.
      final String _sql = "SELECT * FROM sticker_market INNER JOIN sticker_collection ON sticker_collection.collectionId = sticker_market.collectionId";
      final SQLiteStatement _stmt = _db.prepare(_sql);
      try {
        final int _cursorIndexOfMarketGroupId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "marketGroupId");
        final int _cursorIndexOfMarketGroupPreviewImage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "marketGroupPreviewImage");
        final int _cursorIndexOfMarketDetailCoverImage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "marketDetailCoverImage");
        final int _cursorIndexOfAvailableType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "availableType");
        final int _cursorIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
        final int _cursorIndexOfCollectionMetadataList = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collectionMetadataList");
        final int _cursorIndexOfCategoryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName");
        final int _cursorIndexOfIconUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconUrl");
        final int _cursorIndexOfCategoryIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryIndex");
        final int _cursorIndexOfDisplayType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayType");
        final int _cursorIndexOfSpanCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "spanCount");
        final int _cursorIndexOfAbGroup = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "abGroup");
        final int _cursorIndexOfAvailableAppTypes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "availableAppTypes");
        // collectionId exists in both joined tables. Whichever column the name lookup finds, the
        // ON clause makes the two values equal.
        final int _cursorIndexOfCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collectionId");
        // isDownloaded is looked up like any other column and is not one of the constructor
        // arguments. It is applied afterwards through a setter.
        final int _cursorIndexOfIsDownloaded = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDownloaded");
        final List<StickerMarketEntity> _result = new ArrayList<StickerMarketEntity>();
        while (_stmt.step()) {
          final StickerMarketEntity _item;
          final String _tmpMarketGroupId;
          if (_stmt.isNull(_cursorIndexOfMarketGroupId)) {
            _tmpMarketGroupId = null;
          } else {
            _tmpMarketGroupId = _stmt.getText(_cursorIndexOfMarketGroupId);
          }
          final String _tmpMarketGroupPreviewImage;
          if (_stmt.isNull(_cursorIndexOfMarketGroupPreviewImage)) {
            _tmpMarketGroupPreviewImage = null;
          } else {
            _tmpMarketGroupPreviewImage = _stmt.getText(_cursorIndexOfMarketGroupPreviewImage);
          }
          final String _tmpMarketDetailCoverImage;
          if (_stmt.isNull(_cursorIndexOfMarketDetailCoverImage)) {
            _tmpMarketDetailCoverImage = null;
          } else {
            _tmpMarketDetailCoverImage = _stmt.getText(_cursorIndexOfMarketDetailCoverImage);
          }
          final String _tmpAvailableType;
          if (_stmt.isNull(_cursorIndexOfAvailableType)) {
            _tmpAvailableType = null;
          } else {
            _tmpAvailableType = _stmt.getText(_cursorIndexOfAvailableType);
          }
          final String _tmpCategoryId;
          if (_stmt.isNull(_cursorIndexOfCategoryId)) {
            _tmpCategoryId = null;
          } else {
            _tmpCategoryId = _stmt.getText(_cursorIndexOfCategoryId);
          }
          final List<CollectionMetadata> _tmpCollectionMetadataList;
          final String _tmp;
          if (_stmt.isNull(_cursorIndexOfCollectionMetadataList)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_cursorIndexOfCollectionMetadataList);
          }
          // Unlike the other readers, these JSON columns are decoded with the market converter.
          _tmpCollectionMetadataList = __marketTypeConverter.jsonToCollectionMetadataList(_tmp);
          final String _tmpCategoryName;
          if (_stmt.isNull(_cursorIndexOfCategoryName)) {
            _tmpCategoryName = null;
          } else {
            _tmpCategoryName = _stmt.getText(_cursorIndexOfCategoryName);
          }
          final String _tmpIconUrl;
          if (_stmt.isNull(_cursorIndexOfIconUrl)) {
            _tmpIconUrl = null;
          } else {
            _tmpIconUrl = _stmt.getText(_cursorIndexOfIconUrl);
          }
          final int _tmpCategoryIndex;
          _tmpCategoryIndex = (int) (_stmt.getLong(_cursorIndexOfCategoryIndex));
          final String _tmpDisplayType;
          if (_stmt.isNull(_cursorIndexOfDisplayType)) {
            _tmpDisplayType = null;
          } else {
            _tmpDisplayType = _stmt.getText(_cursorIndexOfDisplayType);
          }
          final int _tmpSpanCount;
          _tmpSpanCount = (int) (_stmt.getLong(_cursorIndexOfSpanCount));
          final List<String> _tmpABGroup;
          final String _tmp_1;
          if (_stmt.isNull(_cursorIndexOfAbGroup)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_cursorIndexOfAbGroup);
          }
          _tmpABGroup = __marketTypeConverter.jsonToStringList(_tmp_1);
          final List<String> _tmpAvailableAppTypes;
          final String _tmp_2;
          if (_stmt.isNull(_cursorIndexOfAvailableAppTypes)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_cursorIndexOfAvailableAppTypes);
          }
          _tmpAvailableAppTypes = __marketTypeConverter.jsonToStringList(_tmp_2);
          final int _tmpCollectionId;
          // collectionId is read as a non-null int, and the join guarantees a matching collection
          // row exists.
          _tmpCollectionId = (int) (_stmt.getLong(_cursorIndexOfCollectionId));
          _item = new StickerMarketEntity(_tmpMarketGroupId,_tmpMarketGroupPreviewImage,_tmpMarketDetailCoverImage,_tmpAvailableType,_tmpCategoryId,_tmpCollectionMetadataList,_tmpCategoryName,_tmpIconUrl,_tmpCategoryIndex,_tmpDisplayType,_tmpSpanCount,_tmpABGroup,_tmpAvailableAppTypes,_tmpCollectionId);
          final int _tmpIsDownloaded;
          _tmpIsDownloaded = (int) (_stmt.getLong(_cursorIndexOfIsDownloaded));
          // SQLite has no boolean type, so any nonzero stored value counts as downloaded. Example:
          // 1 gives true and 0 gives false.
          _item.setDownloaded(_tmpIsDownloaded != 0);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flowable<List<StickerCategoryEntity>> getStickerCategories() {
    // The SQL is built once, outside the lambda. The lambda runs again on each re-query, so every
    // emission is a fresh full read.
    final String _sql = "SELECT * FROM sticker_category";
    // The false flag means the query does not run in a transaction. Listing sticker_category makes
    // Room rerun the query and emit a new list after any write to that table, including the
    // inserts and deletes in this DAO.
    return RxRoom.createFlowable(__db, false, new String[]{"sticker_category"}, (_db) -> {
      final SQLiteStatement _stmt = _db.prepare(_sql);
      try {
        final int _cursorIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
        final int _cursorIndexOfCollectionMetadataList = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collectionMetadataList");
        final int _cursorIndexOfCategoryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName");
        final int _cursorIndexOfIconUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconUrl");
        final int _cursorIndexOfCategoryIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryIndex");
        final int _cursorIndexOfDisplayType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayType");
        final int _cursorIndexOfSpanCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "spanCount");
        final int _cursorIndexOfAbGroup = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "abGroup");
        final int _cursorIndexOfAvailableAppTypes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "availableAppTypes");
        final List<StickerCategoryEntity> _result = new ArrayList<StickerCategoryEntity>();
        // There is no ORDER BY, so rows come back in whatever order SQLite returns them, not
        // sorted by categoryIndex.
        while (_stmt.step()) {
          final StickerCategoryEntity _item;
          final String _tmpCategoryId;
          if (_stmt.isNull(_cursorIndexOfCategoryId)) {
            _tmpCategoryId = null;
          } else {
            _tmpCategoryId = _stmt.getText(_cursorIndexOfCategoryId);
          }
          final List<CollectionMetadata> _tmpCollectionMetadataList;
          final String _tmp;
          if (_stmt.isNull(_cursorIndexOfCollectionMetadataList)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_cursorIndexOfCollectionMetadataList);
          }
          _tmpCollectionMetadataList = __stickerCategoryTypeConverter.jsonToCollectionMetadataList(_tmp);
          final String _tmpCategoryName;
          if (_stmt.isNull(_cursorIndexOfCategoryName)) {
            _tmpCategoryName = null;
          } else {
            _tmpCategoryName = _stmt.getText(_cursorIndexOfCategoryName);
          }
          final String _tmpIconUrl;
          if (_stmt.isNull(_cursorIndexOfIconUrl)) {
            _tmpIconUrl = null;
          } else {
            _tmpIconUrl = _stmt.getText(_cursorIndexOfIconUrl);
          }
          final int _tmpCategoryIndex;
          _tmpCategoryIndex = (int) (_stmt.getLong(_cursorIndexOfCategoryIndex));
          final String _tmpDisplayType;
          if (_stmt.isNull(_cursorIndexOfDisplayType)) {
            _tmpDisplayType = null;
          } else {
            _tmpDisplayType = _stmt.getText(_cursorIndexOfDisplayType);
          }
          final int _tmpSpanCount;
          _tmpSpanCount = (int) (_stmt.getLong(_cursorIndexOfSpanCount));
          final List<String> _tmpABGroup;
          final String _tmp_1;
          if (_stmt.isNull(_cursorIndexOfAbGroup)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_cursorIndexOfAbGroup);
          }
          _tmpABGroup = __stickerCategoryTypeConverter.jsonToStringList(_tmp_1);
          final List<String> _tmpAvailableAppTypes;
          final String _tmp_2;
          if (_stmt.isNull(_cursorIndexOfAvailableAppTypes)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_cursorIndexOfAvailableAppTypes);
          }
          _tmpAvailableAppTypes = __stickerCategoryTypeConverter.jsonToStringList(_tmp_2);
          // Each emitted list is newly built for that run of the query, so downstream code never
          // receives a list that a later emission changes.
          _item = new StickerCategoryEntity(_tmpCategoryId,_tmpCollectionMetadataList,_tmpCategoryName,_tmpIconUrl,_tmpCategoryIndex,_tmpDisplayType,_tmpSpanCount,_tmpABGroup,_tmpAvailableAppTypes);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void insertCategories(List<StickerCategoryEntity> categories) {
    // Rejecting null before touching the database means no transaction is opened for a null
    // argument.
    if (categories == null) {
      throw new java.lang.NullPointerException();
    }
    // Runs in a write transaction, so if one entity fails to insert, the entities already inserted
    // in the same call are rolled back too. An empty list inserts nothing.
    DBUtil.performBlocking(__db, false, true, (_db) -> {
      __insertAdapterOfStickerCategoryEntity.insert(_db, categories);
      return null;
    });
  }

  @Override
  public void insertCategory(StickerCategoryEntity stickerCategoryEntity) {
    // Same rule as the list variant: null is rejected up front with a NullPointerException.
    if (stickerCategoryEntity == null) {
      throw new java.lang.NullPointerException();
    }
    DBUtil.performBlocking(__db, false, true, (_db) -> {
      // With the REPLACE conflict rule, this insert also updates an existing category that has the
      // same key.
      __insertAdapterOfStickerCategoryEntity.insert(_db, stickerCategoryEntity);
      return null;
    });
  }

  @Override
  public void insertDownloadedMarketCategories(List<StickerCategoryEntity> downloadedMarketCategories) {
    // A null list throws here, before any transaction starts.
    if (downloadedMarketCategories == null) {
      throw new java.lang.NullPointerException();
    }
    DBUtil.performBlocking(__db, false, true, (_db) -> {
      // These categories are written to the same sticker_category table through the same adapter
      // as insertCategories, so the two methods behave the same at the database level.
      __insertAdapterOfStickerCategoryEntity.insert(_db, downloadedMarketCategories);
      return null;
    });
  }
}
