/*
 * Maps tb_sticker_pack rows to StickerPack objects and back through blocking
 * DBUtil.performBlocking calls. Both reads decode rows with __readStickerPack. All updates and the
 * delete funnel through execute, which runs its SQL writable inside a transaction. The single
 * insert adapter, built in the constructor, fixes the column order that its bind step relies on.
 */
package dao;

import entity.StickerPack;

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
 * Room DAO over the tb_sticker_pack table, written in the form Room 2.7+ generates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StickerPackDao_Impl implements StickerPackDao {
  private final RoomDatabase __db;

  // Built once per DAO and reused; it turns one StickerPack into one INSERT.
  private final EntityInsertAdapter<StickerPack> __insertAdapterOfStickerPack;

  public StickerPackDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfStickerPack = new EntityInsertAdapter<StickerPack>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a second pack with the same identifier fail instead of replacing the
        // first. The column order fixes bind indexes 1 to 6 below.
        return "INSERT OR ABORT INTO `tb_sticker_pack` (`identifier`,`name`,`publisher`,`trayImageFile`,`image_data_version`,`createdDate`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement stmt, @NonNull final StickerPack value) {
        stmt.bindText(1, value.getIdentifier());
        // name, publisher and trayImageFile may be null and are then stored as SQL NULL;
        // identifier, the version and createdDate are always bound as values.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindText(2, value.getName());
        }
        if (value.getPublisher() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindText(3, value.getPublisher());
        }
        if (value.getTrayImageFile() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindText(4, value.getTrayImageFile());
        }
        stmt.bindLong(5, value.getImageDataVersion());
        stmt.bindLong(6, value.getCreatedDate());
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Every column is text or integer, so no type converters are needed.
    return Collections.emptyList();
  }

  @Override
  public void insertStickerPack(final StickerPack stickerPack) {
    // Writable, in a transaction. Blocks the calling thread until the row is written.
    DBUtil.performBlocking(__db, false, true, _conn -> {
      __insertAdapterOfStickerPack.insert(_conn, stickerPack);
      return null;
    });
  }

  @Override
  public List<StickerPack> getStickerPacks() {
    final String _sql = "SELECT * FROM tb_sticker_pack ORDER BY createdDate DESC";
    // Read-only and outside a transaction; an empty table gives an empty list.
    return DBUtil.performBlocking(__db, true, false, _conn -> {
      final SQLiteStatement _stmt = _conn.prepare(_sql);
      try {
        final List<StickerPack> _result = new ArrayList<StickerPack>();
        while (_stmt.step()) {
          _result.add(__readStickerPack(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public StickerPack getStickerPack(final String identifier) {
    final String _sql = "SELECT * FROM tb_sticker_pack WHERE identifier = ?";
    return DBUtil.performBlocking(__db, true, false, _conn -> {
      final SQLiteStatement _stmt = _conn.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindText(_argIndex, identifier);
        final StickerPack _result;
        // identifier is the primary key, so there is at most one row. None gives null.
        if (_stmt.step()) {
          _result = __readStickerPack(_stmt);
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
  public void updateName(final String identifier, final String name) {
    // Arguments go in placeholder order, the new name first and then the identifier; swapping them
    // would match the identifier column against the name.
    execute("UPDATE tb_sticker_pack SET name = ? WHERE identifier = ?", name, identifier);
  }

  @Override
  public void updatePublisher(final String identifier, final String publisher) {
    execute("UPDATE tb_sticker_pack SET publisher = ? WHERE identifier = ?", publisher, identifier);
  }

  @Override
  public void updateImages(final String identifier, final String trayImageFile) {
    // A null trayImageFile is bound as NULL, so COALESCE keeps the stored file. A pack at version
    // 3 moves to 4 in both cases, and an unknown identifier changes nothing.
    execute("UPDATE tb_sticker_pack SET trayImageFile = COALESCE(?, trayImageFile), image_data_version = image_data_version + 1 WHERE identifier = ?", trayImageFile, identifier);
  }

  @Override
  public void deleteStickerPack(final String identifier) {
    // Removes only the pack's own row, found by its identifier.
    execute("DELETE FROM tb_sticker_pack WHERE identifier = ?", identifier);
  }

  /** Runs one writing statement in a transaction, binding the text (or null) arguments in order. */
  private void execute(final String _sql, final String... args) {
    // Writable and in a transaction, blocking until the statement has run.
    DBUtil.performBlocking(__db, false, true, _conn -> {
      final SQLiteStatement _stmt = _conn.prepare(_sql);
      try {
        // Placeholders count from 1, so args[0] binds to index 1; a null argument becomes SQL
        // NULL.
        for (int i = 0; i < args.length; i++) {
          if (args[i] == null) {
            _stmt.bindNull(i + 1);
          } else {
            _stmt.bindText(i + 1, args[i]);
          }
        }
        // One step runs the statement; UPDATE and DELETE return no rows, so no result is read.
        _stmt.step();
        return null;
      } finally {
        // Closing in finally releases the statement even when binding or stepping throws.
        _stmt.close();
      }
    });
  }

  /** The pack of the statement's current row (a SELECT * of tb_sticker_pack). */
  private static StickerPack __readStickerPack(final SQLiteStatement _stmt) {
    // Column indexes are looked up by name on every call, so the SELECT * column order does not
    // matter; a missing column throws.
    final int _columnIndexOfIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "identifier");
    final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
    final int _columnIndexOfPublisher = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "publisher");
    final int _columnIndexOfTrayImageFile = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "trayImageFile");
    final int _columnIndexOfImageDataVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_data_version");
    final int _columnIndexOfCreatedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdDate");
    final String _tmpIdentifier;
    _tmpIdentifier = _stmt.getText(_columnIndexOfIdentifier);
    final String _tmpName;
    // The nullable text columns map NULL to null instead of reading text.
    if (_stmt.isNull(_columnIndexOfName)) {
      _tmpName = null;
    } else {
      _tmpName = _stmt.getText(_columnIndexOfName);
    }
    final String _tmpPublisher;
    if (_stmt.isNull(_columnIndexOfPublisher)) {
      _tmpPublisher = null;
    } else {
      _tmpPublisher = _stmt.getText(_columnIndexOfPublisher);
    }
    final String _tmpTrayImageFile;
    if (_stmt.isNull(_columnIndexOfTrayImageFile)) {
      _tmpTrayImageFile = null;
    } else {
      _tmpTrayImageFile = _stmt.getText(_columnIndexOfTrayImageFile);
    }
    final int _tmpImageDataVersion;
    // image_data_version is read as a long and cast to the pack's int field; createdDate stays a
    // long.
    _tmpImageDataVersion = (int) (_stmt.getLong(_columnIndexOfImageDataVersion));
    final long _tmpCreatedDate;
    _tmpCreatedDate = _stmt.getLong(_columnIndexOfCreatedDate);
    return new StickerPack(_tmpIdentifier,_tmpName,_tmpPublisher,_tmpTrayImageFile,_tmpImageDataVersion,_tmpCreatedDate);
  }
}
