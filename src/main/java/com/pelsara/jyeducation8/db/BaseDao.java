/*
 * Maps an entity class onto one SQLite table by reflection; init must run first, creating the
 * table from the class's non-static fields and remembering each column's field in declaration
 * order. insert and update turn an entity's non-null fields into ContentValues. delete, update and
 * query build an equality where clause from a probe object's non-null fields, so a probe whose
 * fields are all null matches all rows. query builds new entities through the no-argument
 * constructor and fills String fields with text and the others with int values.
 */
package com.pelsara.jyeducation8.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsara.jyeducation8.annotation.DbField;
import com.pelsara.jyeducation8.annotation.DbTable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table of an entity class marked with DbTable: one column for each field, named by its DbField or
 * by the field's own name; the DbField column is the row id that the database assigns. The
 * non-null fields of a probe object make the where clause, their values passed as parameters.
 */
public class BaseDao<T> implements IBaseDao<T> {
    private SQLiteDatabase mDatabase;
    private Class<T> mEntityClass;
    private String mTableName;
    private String mIdColumn;
    /**
     * Column name to field, in declaration order; that order fixes the column order of the CREATE
     * statement and of every where clause.
     */
    private final Map<String, Field> mColumns = new LinkedHashMap<>();

    public boolean init(SQLiteDatabase database, Class<T> entityClass) {
        mDatabase = database;
        mEntityClass = entityClass;
        // Throws NullPointerException when the class has no DbTable annotation.
        mTableName = entityClass.getAnnotation(DbTable.class).value();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName).append(" (");
        for (Field field : entityClass.getDeclaredFields()) {
            // Static fields are not part of a row.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // Lets toValues, whereClause and query read and write private fields later.
            field.setAccessible(true);
            DbField dbField = field.getAnnotation(DbField.class);
            String column = dbField != null ? dbField.value() : field.getName();
            // A comma goes before every column but the first; mColumns is still empty while the
            // first column is added.
            if (!mColumns.isEmpty()) {
                sql.append(", ");
            }
            sql.append(column);
            if (dbField != null) {
                // SQLite fills this column on insert when the entity leaves it null.
                mIdColumn = column;
                sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                // Every type other than String is stored as INTEGER.
                sql.append(field.getType() == String.class ? " TEXT" : " INTEGER");
            }
            mColumns.put(column, field);
        }
        mDatabase.execSQL(sql.append(")").toString());
        return true;
    }

    @Override
    public long insert(T entity) {
        // Returns the new row id, or -1 when SQLite rejects the row.
        return mDatabase.insert(mTableName, null, toValues(entity));
    }

    @Override
    public int delete(T where) {
        List<String> args = new ArrayList<>();
        // whereClause fills args as it builds the clause, so it has to run before args becomes an
        // array; Java's left-to-right argument order keeps that sequence.
        return mDatabase.delete(mTableName, whereClause(where, args), args.toArray(new String[0]));
    }

    @Override
    public int update(T entity, T where) {
        List<String> args = new ArrayList<>();
        ContentValues values = toValues(entity);
        // The id is left out so that an update never rewrites the row id, even when the entity
        // carries one.
        values.remove(mIdColumn);
        return mDatabase.update(mTableName, values, whereClause(where, args), args.toArray(new String[0]));
    }

    @Override
    public List<T> query(T where) {
        return query(where, null, null, null);
    }

    @Override
    public List<T> query(T where, String orderBy, Integer startIndex, Integer limit) {
        List<String> args = new ArrayList<>();
        String selection = whereClause(where, args);
        // SQLite's "offset,count" form: startIndex 20 and limit 10 give "20,10". A startIndex
        // without a limit is ignored.
        String limitClause = limit == null ? null : (startIndex == null ? "" : startIndex + ",") + limit;
        Cursor cursor = mDatabase.query(mTableName, null, selection, args.toArray(new String[0]),
                null, null, orderBy, limitClause);
        List<T> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Needs an accessible no-argument constructor; a failure here surfaces as
                // IllegalStateException.
                T item = mEntityClass.newInstance();
                for (Map.Entry<String, Field> column : mColumns.entrySet()) {
                    int index = cursor.getColumnIndex(column.getKey());
                    // Columns that are missing from the result or hold NULL leave the field at its
                    // default.
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Field field = column.getValue();
                    // Every non-String column is read with getInt, mirroring the TEXT/INTEGER
                    // choice made in init.
                    field.set(item, field.getType() == String.class ? cursor.getString(index) : cursor.getInt(index));
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            // Closed on every path, including a reflection failure.
            cursor.close();
        }
        return list;
    }

    private ContentValues toValues(T entity) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> column : mColumns.entrySet()) {
            Object value = get(column.getValue(), entity);
            if (value != null) {
                // Values are stored as strings; SQLite's column affinity turns numeric text back
                // into numbers in INTEGER columns. Null fields are left out, so the row id is
                // assigned by the database.
                values.put(column.getKey(), value.toString());
            }
        }
        return values;
    }

    /**
     * "a = ? AND b = ?" for the non-null fields of where, their values added to args; null for
     * every row.
     */
    private String whereClause(T where, List<String> args) {
        StringBuilder clause = new StringBuilder();
        for (Map.Entry<String, Field> column : mColumns.entrySet()) {
            // Walking mColumns in a fixed order keeps args lined up with the ? placeholders.
            Object value = where == null ? null : get(column.getValue(), where);
            if (value != null) {
                if (clause.length() > 0) {
                    clause.append(" AND ");
                }
                clause.append(column.getKey()).append(" = ?");
                args.add(value.toString());
            }
        }
        return clause.length() == 0 ? null : clause.toString();
    }

    /**
     * Turns the checked reflection exception into an unchecked one, so callers need no try block.
     */
    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
