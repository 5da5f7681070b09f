/*
 * Maps TTSContent objects to rows of the TTSCONTENT table for greenDAO. The column order fixed in
 * Properties and createTable is the order in which bindValues fills statement parameters 1 to 3,
 * and the order in which readKey and readEntity read cursor columns from a given offset. After an
 * insert, the row id SQLite assigns is written back into the entity.
 */
package com.minonix.pudding.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.minonix.pudding.model.data.TTSContent;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TTSCONTENT".
 */
public class TTSContentDao extends AbstractDao<TTSContent, Long> {

    /**
     * The DaoConfig of greenDAO reads the table name from this field.
     */
    public static final String TABLENAME = "TTSCONTENT";

    /**
     * Properties of entity TTSContent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal matches its column position, so offset + ordinal in the read methods and
         * ordinal + 1 in bindValues address the same column; only Id is the primary key, stored as
         * _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property Time = new Property(2, long.class, "time", false, "TIME");
    }

    public TTSContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // on an existing table; with false an existing table makes execSQL fail.
        db.execSQL("CREATE TABLE " + constraint + "\"TTSCONTENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONTENT\" TEXT," + // 1: content
                "\"TIME\" INTEGER NOT NULL );"); // 2: time
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TTSContent entity) {
        // greenDAO reuses statements across entities, so without clearing, a null id or content
        // would keep the previous entity's bound value instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite picks the next AUTOINCREMENT key.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
        // time is a primitive long and is always bound, matching the NOT NULL column.
        stmt.bindLong(3, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TTSContent entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check makes a NULL key come back as null instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TTSContent readEntity(Cursor cursor, int offset) {
        // Reading at offset + 0..2 lets the same code work when the entity's columns start partway
        // along a wider cursor; time needs no null check because its column is NOT NULL.
        TTSContent entity = new TTSContent( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
                cursor.getLong(offset + 2) // time
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TTSContent entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(TTSContent entity, long rowId) {
        // The INTEGER PRIMARY KEY column is SQLite's row id, so rowId is exactly the new _id
        // value.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TTSContent entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TTSContent entity) {
        // The id is set only after an insert or when given by the caller; entity must not be null
        // here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True makes greenDAO call updateKeyAfterInsert after inserts, so inserted entities
        // receive their ids.
        return true;
    }
}
