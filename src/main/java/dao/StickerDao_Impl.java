/*
 * Maps tb_sticker rows to Sticker objects and back. Every method goes through
 * DBUtil.performBlocking on the shared database, which blocks the caller until the connection work
 * is done. Reads run read-only outside a transaction, and writes run writable inside one. The
 * insert adapter is built once in the constructor and reused for each insert.
 */
package dao;

import entity.Sticker;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO over the tb_sticker table, written in the form Room 2.7+ generates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StickerDao_Impl implements StickerDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<Sticker> __insertAdapterOfSticker;

  public StickerDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Built once and reused; bind writes 1 imageFileName, 2 position, 3 id, 4 packId.
    this.__insertAdapterOfSticker = new EntityInsertAdapter<Sticker>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes an insert that breaks a table constraint fail and throw instead of
        // replacing the row.
        return "INSERT OR ABORT INTO `tb_sticker` (`imageFileName`,`position`,`id`,`packId`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement stmt, @NonNull final Sticker value) {
        stmt.bindText(1, value.getImageFileName());
        stmt.bindLong(2, value.getPosition());
        // A null id is bound as SQL NULL rather than as a number.
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getId());
        }
        stmt.bindText(4, value.getPackId());
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // All columns are plain text or integers, so no type converters are needed.
    return Collections.emptyList();
  }

  @Override
  public List<Sticker> getStickersForPack(final String packId) {
    final String _sql = "SELECT * FROM tb_sticker WHERE packId = ? ORDER BY position";
    // Read-only and outside a transaction. Blocks the calling thread until the rows are read.
    return DBUtil.performBlocking(__db, true, false, _conn -> {
      final SQLiteStatement _stmt = _conn.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindText(_argIndex, packId);
        // Columns are found by name, so the column order of SELECT * does not matter; a missing
        // column makes getColumnIndexOrThrow throw.
        final int _columnIndexOfImageFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imageFileName");
        final int _columnIndexOfPosition = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "position");
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfPackId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "packId");
        final List<Sticker> _result = new ArrayList<Sticker>();
        // Each step moves to the next row; when no rows match, the list stays empty.
        while (_stmt.step()) {
          final Sticker _item;
          final String _tmpImageFileName;
          _tmpImageFileName = _stmt.getText(_columnIndexOfImageFileName);
          final int _tmpPosition;
          // position is read as a long and cast to the Sticker's int field.
          _tmpPosition = (int) (_stmt.getLong(_columnIndexOfPosition));
          final Long _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getLong(_columnIndexOfId);
          }
          final String _tmpPackId;
          _tmpPackId = _stmt.getText(_columnIndexOfPackId);
          _item = new Sticker(_tmpImageFileName,_tmpPosition,_tmpId,_tmpPackId);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public long insertSticker(final Sticker sticker) {
    return DBUtil.performBlocking(__db, false, true, _conn -> {
      // Writable and in a transaction; insertAndReturnId binds the sticker through the adapter
      // above and hands back the row id SQLite assigned.
      return __insertAdapterOfSticker.insertAndReturnId(_conn, sticker);
    });
  }

  @Override
  public void deleteSticker(final long id) {
    final String _sql = "DELETE FROM tb_sticker WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, _conn -> {
      final SQLiteStatement _stmt = _conn.prepare(_sql);
      try {
        _stmt.bindLong(1, id);
        // A single step runs the DELETE; the lambda returns null only because performBlocking
        // expects a result.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteStickersOfPack(final String packId) {
    final String _sql = "DELETE FROM tb_sticker WHERE packId = ?";
    DBUtil.performBlocking(__db, false, true, _conn -> {
      final SQLiteStatement _stmt = _conn.prepare(_sql);
      try {
        _stmt.bindText(1, packId);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }
}
