/*
 * Maps DownloadEntity objects to rows of the download_entity table and back, using Room on
 * Android. Writes go through four statement adapters built once in the constructor, each filled
 * field by field from the entity's getters. Each suspending write wraps its adapter call in its
 * own database transaction. Reads run a SELECT *, look up each column index by name, and rebuild
 * entities through the 22-argument constructor in a fixed argument order. Suspending reads run
 * through CoroutinesRoom with a cancellation signal, the history Flow re-runs its query when the
 * table changes, and one blocking read serves callers outside coroutines.
 */
package com.torrovia.videolib.data.room;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Every field is final and set once in the constructor. Each method acquires its own query
 * statement and cursor per call instead of keeping them in fields, so the only state shared
 * between calls is the database handle and the four write adapters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadEntityDao_Impl implements DownloadEntityDao {
  // Database handle used by every method for transactions, queries and, in the Flow, change
  // tracking on download_entity.
  private final RoomDatabase __db;

  // Adapter behind insert. Its OR ABORT clause makes a constraint conflict, such as a repeated
  // key, fail the statement instead of overwriting the existing row.
  private final EntityInsertionAdapter<DownloadEntity> __insertAbortAdapterOfDownloadEntity;

  // Adapter behind insertAll. OR REPLACE removes any conflicting row and writes the new one, so a
  // batch overwrites entries that share a key instead of failing.
  private final EntityInsertionAdapter<DownloadEntity> __insertReplaceAdapterOfDownloadEntity;

  // Adapter behind delete; it matches on id alone, so every other field of the passed entity is
  // ignored.
  private final EntityDeletionOrUpdateAdapter<DownloadEntity> __deleteAdapterOfDownloadEntity;

  // Adapter behind update, keyed by id; a row with no matching id is left untouched and nothing is
  // inserted in its place.
  private final EntityDeletionOrUpdateAdapter<DownloadEntity> __updateAdapterOfDownloadEntity;

  // Builds the four write adapters against the given database; no table is read or written here.
  public DownloadEntityDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Each anonymous adapter subclass supplies the SQL text and the binding; the base adapter
    // prepares the statement and runs it for the entity passed in.
    this.__insertAbortAdapterOfDownloadEntity = new EntityInsertionAdapter<DownloadEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column list and the 22 placeholders share one order that bind must follow index by
        // index. nullif(?, 0) turns an id of 0 into NULL, so an entity created with id 0 is
        // inserted without an explicit key: id 0 becomes NULL, while id 15 stays 15.
        return "INSERT OR ABORT INTO `download_entity` (`id`,`url`,`title`,`create_time`,`folder_id`,`file_size`,`duration_sec`,`video_type`,`from_url`,`is_view`,`position`,`status`,`download_location`,`location_uri`,`extra_info`,`height`,`width`,`frame_rate`,`codec`,`bit_rate`,`format`,`del_from_history`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DownloadEntity entity) {
        // Index 1 is the id fed to nullif; a nonzero id is written as given and can collide with
        // an existing row, which OR ABORT turns into a failure.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getUrl());
        // The title column is filled from getSaveName, and every read maps title back into the
        // same constructor slot, so the two names refer to one value.
        statement.bindString(3, entity.getSaveName());
        statement.bindLong(4, entity.getCreateTime());
        statement.bindLong(5, entity.getFolderId());
        statement.bindLong(6, entity.getFileSize());
        statement.bindLong(7, entity.getDurationSec());
        statement.bindString(8, entity.getVideoType());
        statement.bindString(9, entity.getFromUrl());
        statement.bindLong(10, entity.isView());
        statement.bindLong(11, entity.getPosition());
        statement.bindLong(12, entity.getStatus());
        statement.bindLong(13, entity.getDownloadLocation());
        // location_uri and extra_info are the only columns bound as NULL when absent; every other
        // string value is passed directly to bindString.
        if (entity.getLocationUri() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getLocationUri());
        }
        if (entity.getExtraInfo() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getExtraInfo());
        }
        statement.bindLong(16, entity.getHeight());
        statement.bindLong(17, entity.getWidth());
        // Frame rate, codec, bit rate and format are stored as text, not numbers, and the read
        // paths fetch them back with getString.
        statement.bindString(18, entity.getFrameRate());
        statement.bindString(19, entity.getCodec());
        statement.bindString(20, entity.getBitRate());
        statement.bindString(21, entity.getFormat());
        // Placeholder 22, the last one, holds del_from_history, the column the two history queries
        // filter on.
        statement.bindLong(22, entity.getDelFromHistory());
      }
    };
    // Batch-insert adapter; its binding is a copy of the single-insert binding.
    this.__insertReplaceAdapterOfDownloadEntity = new EntityInsertionAdapter<DownloadEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Same columns and nullif handling as the single-insert statement; only the conflict
        // clause differs, so a row with the same key is replaced.
        return "INSERT OR REPLACE INTO `download_entity` (`id`,`url`,`title`,`create_time`,`folder_id`,`file_size`,`duration_sec`,`video_type`,`from_url`,`is_view`,`position`,`status`,`download_location`,`location_uri`,`extra_info`,`height`,`width`,`frame_rate`,`codec`,`bit_rate`,`format`,`del_from_history`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DownloadEntity entity) {
        // The binding order matches the abort adapter exactly. A column added to the table must be
        // added here, in the other two full-row bindings and in all four read paths.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getUrl());
        statement.bindString(3, entity.getSaveName());
        statement.bindLong(4, entity.getCreateTime());
        statement.bindLong(5, entity.getFolderId());
        statement.bindLong(6, entity.getFileSize());
        statement.bindLong(7, entity.getDurationSec());
        statement.bindString(8, entity.getVideoType());
        statement.bindString(9, entity.getFromUrl());
        statement.bindLong(10, entity.isView());
        statement.bindLong(11, entity.getPosition());
        statement.bindLong(12, entity.getStatus());
        statement.bindLong(13, entity.getDownloadLocation());
        if (entity.getLocationUri() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getLocationUri());
        }
        if (entity.getExtraInfo() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getExtraInfo());
        }
        statement.bindLong(16, entity.getHeight());
        statement.bindLong(17, entity.getWidth());
        statement.bindString(18, entity.getFrameRate());
        statement.bindString(19, entity.getCodec());
        statement.bindString(20, entity.getBitRate());
        statement.bindString(21, entity.getFormat());
        statement.bindLong(22, entity.getDelFromHistory());
      }
    };
    // Delete adapter; its statement has a single placeholder.
    this.__deleteAdapterOfDownloadEntity = new EntityDeletionOrUpdateAdapter<DownloadEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Matches on id only, so deleting an entity whose id is 0, or whose row is already gone,
        // removes nothing.
        return "DELETE FROM `download_entity` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DownloadEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    // Update adapter; its binding reuses the full-row order and then adds the key once more.
    this.__updateAdapterOfDownloadEntity = new EntityDeletionOrUpdateAdapter<DownloadEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Twenty-two SET placeholders are followed by a 23rd for the WHERE clause. OR ABORT makes
        // a constraint conflict fail the update rather than replace another row.
        return "UPDATE OR ABORT `download_entity` SET `id` = ?,`url` = ?,`title` = ?,`create_time` = ?,`folder_id` = ?,`file_size` = ?,`duration_sec` = ?,`video_type` = ?,`from_url` = ?,`is_view` = ?,`position` = ?,`status` = ?,`download_location` = ?,`location_uri` = ?,`extra_info` = ?,`height` = ?,`width` = ?,`frame_rate` = ?,`codec` = ?,`bit_rate` = ?,`format` = ?,`del_from_history` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DownloadEntity entity) {
        // Index 1 sets id to the entity's own id, so the key column is rewritten with the value it
        // already has.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getUrl());
        statement.bindString(3, entity.getSaveName());
        statement.bindLong(4, entity.getCreateTime());
        statement.bindLong(5, entity.getFolderId());
        statement.bindLong(6, entity.getFileSize());
        statement.bindLong(7, entity.getDurationSec());
        statement.bindString(8, entity.getVideoType());
        statement.bindString(9, entity.getFromUrl());
        statement.bindLong(10, entity.isView());
        statement.bindLong(11, entity.getPosition());
        statement.bindLong(12, entity.getStatus());
        statement.bindLong(13, entity.getDownloadLocation());
        if (entity.getLocationUri() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getLocationUri());
        }
        if (entity.getExtraInfo() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getExtraInfo());
        }
        statement.bindLong(16, entity.getHeight());
        statement.bindLong(17, entity.getWidth());
        statement.bindString(18, entity.getFrameRate());
        statement.bindString(19, entity.getCodec());
        statement.bindString(20, entity.getBitRate());
        statement.bindString(21, entity.getFormat());
        statement.bindLong(22, entity.getDelFromHistory());
        // The id is bound a second time, for WHERE. For an entity with id 7 the statement becomes
        // SET id = 7, ... WHERE id = 7, and a missing row simply changes zero rows.
        statement.bindLong(23, entity.getId());
      }
    };
  }

  // Suspends until one entity is inserted, then resumes with the new row id. The explicit begin,
  // success and end calls mean an abort on conflict rolls the insert back and rethrows to the
  // caller.
  @Override
  public Object insert(final DownloadEntity downloadEntity,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Yields the row id SQLite reports for this insert; when the entity's id was 0, this is
          // the key the database chose.
          final Long _result = __insertAbortAdapterOfDownloadEntity.insertAndReturnId(downloadEntity);
          // Marking success before endTransaction is what commits. If insertAndReturnId throws,
          // this line is skipped and endTransaction rolls back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Inserts the whole list in one transaction and resumes with the new row ids, one per input
  // entity, so the batch commits together or not at all.
  @Override
  public Object insertAll(final List<DownloadEntity> downloadEntityList,
      final Continuation<? super List<Long>> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // Under OR REPLACE the batch does not fail on a repeated key; a later entity with the
          // same id overwrites an earlier one, even within this same list.
          final List<Long> _result = __insertReplaceAdapterOfDownloadEntity.insertAndReturnIdsList(downloadEntityList);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes the row whose id matches the entity and resumes with Unit once the transaction ends.
  @Override
  public Object delete(final DownloadEntity downloadEntity,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows deleted, which this method discards; callers cannot
          // tell from the result whether a row existed.
          __deleteAdapterOfDownloadEntity.handle(downloadEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Overwrites every column of the row matching the entity's id, inside its own transaction, and
  // resumes with Unit.
  @Override
  public Object update(final DownloadEntity downloadEntity,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The changed-row count from handle is discarded, so updating an id with no row
          // completes normally.
          __updateAdapterOfDownloadEntity.handle(downloadEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns every row, highest id first, including rows whose del_from_history is nonzero, unlike
  // the two history reads.
  @Override
  public Object getAll(final Continuation<? super List<DownloadEntity>> $completion) {
    final String _sql = "SELECT * FROM download_entity ORDER BY id DESC";
    // The query comes from a shared pool with zero bound arguments and must be released after use,
    // which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets cancelling the calling coroutine abort the running query; the false flag
    // runs the read without a transaction.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DownloadEntity>>() {
      @Override
      public List<DownloadEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop, because SELECT * does
          // not fix a column order here. A missing column throws at this point instead of
          // misreading data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfSaveName = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_sec");
          final int _cursorIndexOfVideoType = CursorUtil.getColumnIndexOrThrow(_cursor, "video_type");
          final int _cursorIndexOfFromUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "from_url");
          final int _cursorIndexOfIsView = CursorUtil.getColumnIndexOrThrow(_cursor, "is_view");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfDownloadLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "download_location");
          final int _cursorIndexOfLocationUri = CursorUtil.getColumnIndexOrThrow(_cursor, "location_uri");
          final int _cursorIndexOfExtraInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_info");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "frame_rate");
          final int _cursorIndexOfCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "codec");
          final int _cursorIndexOfBitRate = CursorUtil.getColumnIndexOrThrow(_cursor, "bit_rate");
          final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfDelFromHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "del_from_history");
          // The list is presized to the cursor's row count, so an empty table yields an empty
          // list, never null.
          final List<DownloadEntity> _result = new ArrayList<DownloadEntity>(_cursor.getCount());
          // The cursor starts before the first row, so each moveToNext call visits the next row
          // exactly once until it returns false.
          while (_cursor.moveToNext()) {
            final DownloadEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final String _tmpSaveName;
            _tmpSaveName = _cursor.getString(_cursorIndexOfSaveName);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final long _tmpFolderId;
            _tmpFolderId = _cursor.getLong(_cursorIndexOfFolderId);
            final long _tmpFileSize;
            _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
            final long _tmpDurationSec;
            _tmpDurationSec = _cursor.getLong(_cursorIndexOfDurationSec);
            final String _tmpVideoType;
            _tmpVideoType = _cursor.getString(_cursorIndexOfVideoType);
            final String _tmpFromUrl;
            _tmpFromUrl = _cursor.getString(_cursorIndexOfFromUrl);
            final int _tmpIsView;
            // is_view, status, download_location and del_from_history are read as int, while
            // position, height and width are read as long, matching the constructor's parameter
            // types.
            _tmpIsView = _cursor.getInt(_cursorIndexOfIsView);
            final long _tmpPosition;
            _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final int _tmpDownloadLocation;
            _tmpDownloadLocation = _cursor.getInt(_cursorIndexOfDownloadLocation);
            final String _tmpLocationUri;
            // isNull is checked first so an absent location_uri becomes Java null; the other
            // string columns are read without such a check.
            if (_cursor.isNull(_cursorIndexOfLocationUri)) {
              _tmpLocationUri = null;
            } else {
              _tmpLocationUri = _cursor.getString(_cursorIndexOfLocationUri);
            }
            final String _tmpExtraInfo;
            if (_cursor.isNull(_cursorIndexOfExtraInfo)) {
              _tmpExtraInfo = null;
            } else {
              _tmpExtraInfo = _cursor.getString(_cursorIndexOfExtraInfo);
            }
            final long _tmpHeight;
            _tmpHeight = _cursor.getLong(_cursorIndexOfHeight);
            final long _tmpWidth;
            _tmpWidth = _cursor.getLong(_cursorIndexOfWidth);
            final String _tmpFrameRate;
            _tmpFrameRate = _cursor.getString(_cursorIndexOfFrameRate);
            final String _tmpCodec;
            _tmpCodec = _cursor.getString(_cursorIndexOfCodec);
            final String _tmpBitRate;
            _tmpBitRate = _cursor.getString(_cursorIndexOfBitRate);
            final String _tmpFormat;
            _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            final int _tmpDelFromHistory;
            _tmpDelFromHistory = _cursor.getInt(_cursorIndexOfDelFromHistory);
            // The argument order must match the DownloadEntity constructor exactly. Adjacent
            // parameters of the same type, such as height and width, would swap silently if
            // reordered.
            _item = new DownloadEntity(_tmpId,_tmpUrl,_tmpSaveName,_tmpCreateTime,_tmpFolderId,_tmpFileSize,_tmpDurationSec,_tmpVideoType,_tmpFromUrl,_tmpIsView,_tmpPosition,_tmpStatus,_tmpDownloadLocation,_tmpLocationUri,_tmpExtraInfo,_tmpHeight,_tmpWidth,_tmpFrameRate,_tmpCodec,_tmpBitRate,_tmpFormat,_tmpDelFromHistory);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released even when a column lookup or a
          // getter throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Loads one row by id and resumes with the entity, or with null when no row has that id.
  @Override
  public Object getDownloadEntity(final long id,
      final Continuation<? super DownloadEntity> $completion) {
    final String _sql = "SELECT * FROM download_entity WHERE id=?";
    // One placeholder is declared and filled before dispatch, so the callable only reads.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // SQLite binding indexes start at 1, so the single id goes to index 1.
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DownloadEntity>() {
      @Override
      public DownloadEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfSaveName = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_sec");
          final int _cursorIndexOfVideoType = CursorUtil.getColumnIndexOrThrow(_cursor, "video_type");
          final int _cursorIndexOfFromUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "from_url");
          final int _cursorIndexOfIsView = CursorUtil.getColumnIndexOrThrow(_cursor, "is_view");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfDownloadLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "download_location");
          final int _cursorIndexOfLocationUri = CursorUtil.getColumnIndexOrThrow(_cursor, "location_uri");
          final int _cursorIndexOfExtraInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_info");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "frame_rate");
          final int _cursorIndexOfCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "codec");
          final int _cursorIndexOfBitRate = CursorUtil.getColumnIndexOrThrow(_cursor, "bit_rate");
          final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfDelFromHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "del_from_history");
          final DownloadEntity _result;
          // moveToFirst returns false on an empty result, which selects the null branch; if
          // several rows matched, only the first would be read.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final String _tmpSaveName;
            _tmpSaveName = _cursor.getString(_cursorIndexOfSaveName);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final long _tmpFolderId;
            _tmpFolderId = _cursor.getLong(_cursorIndexOfFolderId);
            final long _tmpFileSize;
            _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
            final long _tmpDurationSec;
            _tmpDurationSec = _cursor.getLong(_cursorIndexOfDurationSec);
            final String _tmpVideoType;
            _tmpVideoType = _cursor.getString(_cursorIndexOfVideoType);
            final String _tmpFromUrl;
            _tmpFromUrl = _cursor.getString(_cursorIndexOfFromUrl);
            final int _tmpIsView;
            _tmpIsView = _cursor.getInt(_cursorIndexOfIsView);
            final long _tmpPosition;
            _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final int _tmpDownloadLocation;
            _tmpDownloadLocation = _cursor.getInt(_cursorIndexOfDownloadLocation);
            final String _tmpLocationUri;
            if (_cursor.isNull(_cursorIndexOfLocationUri)) {
              _tmpLocationUri = null;
            } else {
              _tmpLocationUri = _cursor.getString(_cursorIndexOfLocationUri);
            }
            final String _tmpExtraInfo;
            if (_cursor.isNull(_cursorIndexOfExtraInfo)) {
              _tmpExtraInfo = null;
            } else {
              _tmpExtraInfo = _cursor.getString(_cursorIndexOfExtraInfo);
            }
            final long _tmpHeight;
            _tmpHeight = _cursor.getLong(_cursorIndexOfHeight);
            final long _tmpWidth;
            _tmpWidth = _cursor.getLong(_cursorIndexOfWidth);
            final String _tmpFrameRate;
            _tmpFrameRate = _cursor.getString(_cursorIndexOfFrameRate);
            final String _tmpCodec;
            _tmpCodec = _cursor.getString(_cursorIndexOfCodec);
            final String _tmpBitRate;
            _tmpBitRate = _cursor.getString(_cursorIndexOfBitRate);
            final String _tmpFormat;
            _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            final int _tmpDelFromHistory;
            _tmpDelFromHistory = _cursor.getInt(_cursorIndexOfDelFromHistory);
            _result = new DownloadEntity(_tmpId,_tmpUrl,_tmpSaveName,_tmpCreateTime,_tmpFolderId,_tmpFileSize,_tmpDurationSec,_tmpVideoType,_tmpFromUrl,_tmpIsView,_tmpPosition,_tmpStatus,_tmpDownloadLocation,_tmpLocationUri,_tmpExtraInfo,_tmpHeight,_tmpWidth,_tmpFrameRate,_tmpCodec,_tmpBitRate,_tmpFormat,_tmpDelFromHistory);
          } else {
            // A missing id is reported by this null, not by an exception, so callers must check
            // the result.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Emits the visible history, meaning rows with del_from_history equal to 0, ordered by id
  // descending, and emits again after writes to download_entity.
  @Override
  public Flow<List<DownloadEntity>> observeDownloadHistory() {
    // Filters on exactly 0; any other value hides the row from history, while getAll still returns
    // it.
    final String _sql = "SELECT * FROM download_entity WHERE del_from_history=0 ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array ties re-runs to invalidation. A write through any of this DAO's four
    // adapters marks download_entity changed, and the query runs again.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"download_entity"}, new Callable<List<DownloadEntity>>() {
      @Override
      public List<DownloadEntity> call() throws Exception {
        // The same query object serves every emission, so each run opens a fresh cursor but never
        // releases the statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfSaveName = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_sec");
          final int _cursorIndexOfVideoType = CursorUtil.getColumnIndexOrThrow(_cursor, "video_type");
          final int _cursorIndexOfFromUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "from_url");
          final int _cursorIndexOfIsView = CursorUtil.getColumnIndexOrThrow(_cursor, "is_view");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfDownloadLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "download_location");
          final int _cursorIndexOfLocationUri = CursorUtil.getColumnIndexOrThrow(_cursor, "location_uri");
          final int _cursorIndexOfExtraInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_info");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "frame_rate");
          final int _cursorIndexOfCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "codec");
          final int _cursorIndexOfBitRate = CursorUtil.getColumnIndexOrThrow(_cursor, "bit_rate");
          final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfDelFromHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "del_from_history");
          final List<DownloadEntity> _result = new ArrayList<DownloadEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DownloadEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final String _tmpSaveName;
            _tmpSaveName = _cursor.getString(_cursorIndexOfSaveName);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final long _tmpFolderId;
            _tmpFolderId = _cursor.getLong(_cursorIndexOfFolderId);
            final long _tmpFileSize;
            _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
            final long _tmpDurationSec;
            _tmpDurationSec = _cursor.getLong(_cursorIndexOfDurationSec);
            final String _tmpVideoType;
            _tmpVideoType = _cursor.getString(_cursorIndexOfVideoType);
            final String _tmpFromUrl;
            _tmpFromUrl = _cursor.getString(_cursorIndexOfFromUrl);
            final int _tmpIsView;
            _tmpIsView = _cursor.getInt(_cursorIndexOfIsView);
            final long _tmpPosition;
            _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final int _tmpDownloadLocation;
            _tmpDownloadLocation = _cursor.getInt(_cursorIndexOfDownloadLocation);
            final String _tmpLocationUri;
            if (_cursor.isNull(_cursorIndexOfLocationUri)) {
              _tmpLocationUri = null;
            } else {
              _tmpLocationUri = _cursor.getString(_cursorIndexOfLocationUri);
            }
            final String _tmpExtraInfo;
            if (_cursor.isNull(_cursorIndexOfExtraInfo)) {
              _tmpExtraInfo = null;
            } else {
              _tmpExtraInfo = _cursor.getString(_cursorIndexOfExtraInfo);
            }
            final long _tmpHeight;
            _tmpHeight = _cursor.getLong(_cursorIndexOfHeight);
            final long _tmpWidth;
            _tmpWidth = _cursor.getLong(_cursorIndexOfWidth);
            final String _tmpFrameRate;
            _tmpFrameRate = _cursor.getString(_cursorIndexOfFrameRate);
            final String _tmpCodec;
            _tmpCodec = _cursor.getString(_cursorIndexOfCodec);
            final String _tmpBitRate;
            _tmpBitRate = _cursor.getString(_cursorIndexOfBitRate);
            final String _tmpFormat;
            _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            final int _tmpDelFromHistory;
            _tmpDelFromHistory = _cursor.getInt(_cursorIndexOfDelFromHistory);
            _item = new DownloadEntity(_tmpId,_tmpUrl,_tmpSaveName,_tmpCreateTime,_tmpFolderId,_tmpFileSize,_tmpDurationSec,_tmpVideoType,_tmpFromUrl,_tmpIsView,_tmpPosition,_tmpStatus,_tmpDownloadLocation,_tmpLocationUri,_tmpExtraInfo,_tmpHeight,_tmpWidth,_tmpFrameRate,_tmpCodec,_tmpBitRate,_tmpFormat,_tmpDelFromHistory);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per emission; the statement stays live for the next run.
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable is garbage-collected, because the
      // Flow may re-run it any number of times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking form of the history query for callers outside coroutines; it runs on the calling
  // thread and returns the list directly.
  @Override
  public List<DownloadEntity> getDownloadHistory() {
    final String _sql = "SELECT * FROM download_entity WHERE del_from_history=0 ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Throws when called inside a suspending transaction on this database, where Room does not
    // allow a blocking query.
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread, so under Room's default configuration this must not be called
    // from the Android main thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfSaveName = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_sec");
      final int _cursorIndexOfVideoType = CursorUtil.getColumnIndexOrThrow(_cursor, "video_type");
      final int _cursorIndexOfFromUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "from_url");
      final int _cursorIndexOfIsView = CursorUtil.getColumnIndexOrThrow(_cursor, "is_view");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDownloadLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "download_location");
      final int _cursorIndexOfLocationUri = CursorUtil.getColumnIndexOrThrow(_cursor, "location_uri");
      final int _cursorIndexOfExtraInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_info");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "frame_rate");
      final int _cursorIndexOfCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "codec");
      final int _cursorIndexOfBitRate = CursorUtil.getColumnIndexOrThrow(_cursor, "bit_rate");
      final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
      final int _cursorIndexOfDelFromHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "del_from_history");
      // Same row-to-entity mapping as the suspending reads; any change to the columns must be
      // repeated here.
      final List<DownloadEntity> _result = new ArrayList<DownloadEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DownloadEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpSaveName;
        _tmpSaveName = _cursor.getString(_cursorIndexOfSaveName);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpFolderId;
        _tmpFolderId = _cursor.getLong(_cursorIndexOfFolderId);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final long _tmpDurationSec;
        _tmpDurationSec = _cursor.getLong(_cursorIndexOfDurationSec);
        final String _tmpVideoType;
        _tmpVideoType = _cursor.getString(_cursorIndexOfVideoType);
        final String _tmpFromUrl;
        _tmpFromUrl = _cursor.getString(_cursorIndexOfFromUrl);
        final int _tmpIsView;
        _tmpIsView = _cursor.getInt(_cursorIndexOfIsView);
        final long _tmpPosition;
        _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpDownloadLocation;
        _tmpDownloadLocation = _cursor.getInt(_cursorIndexOfDownloadLocation);
        final String _tmpLocationUri;
        if (_cursor.isNull(_cursorIndexOfLocationUri)) {
          _tmpLocationUri = null;
        } else {
          _tmpLocationUri = _cursor.getString(_cursorIndexOfLocationUri);
        }
        final String _tmpExtraInfo;
        if (_cursor.isNull(_cursorIndexOfExtraInfo)) {
          _tmpExtraInfo = null;
        } else {
          _tmpExtraInfo = _cursor.getString(_cursorIndexOfExtraInfo);
        }
        final long _tmpHeight;
        _tmpHeight = _cursor.getLong(_cursorIndexOfHeight);
        final long _tmpWidth;
        _tmpWidth = _cursor.getLong(_cursorIndexOfWidth);
        final String _tmpFrameRate;
        _tmpFrameRate = _cursor.getString(_cursorIndexOfFrameRate);
        final String _tmpCodec;
        _tmpCodec = _cursor.getString(_cursorIndexOfCodec);
        final String _tmpBitRate;
        _tmpBitRate = _cursor.getString(_cursorIndexOfBitRate);
        final String _tmpFormat;
        _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
        final int _tmpDelFromHistory;
        _tmpDelFromHistory = _cursor.getInt(_cursorIndexOfDelFromHistory);
        _item = new DownloadEntity(_tmpId,_tmpUrl,_tmpSaveName,_tmpCreateTime,_tmpFolderId,_tmpFileSize,_tmpDurationSec,_tmpVideoType,_tmpFromUrl,_tmpIsView,_tmpPosition,_tmpStatus,_tmpDownloadLocation,_tmpLocationUri,_tmpExtraInfo,_tmpHeight,_tmpWidth,_tmpFrameRate,_tmpCodec,_tmpBitRate,_tmpFormat,_tmpDelFromHistory);
        _result.add(_item);
      }
      // Rows come back ordered by id descending, and an empty table gives an empty list.
      return _result;
    } finally {
      _cursor.close();
      // The release follows the close, so the pooled query is returned whether or not the mapping
      // succeeded.
      _statement.release();
    }
  }

  // Reports the type converters this DAO needs. The list is empty because every column is bound
  // and read with plain long, int or string calls.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
