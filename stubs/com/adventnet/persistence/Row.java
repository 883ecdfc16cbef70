package com.adventnet.persistence;

import com.adventnet.persistence.internal.UniqueValueHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import host.Schema;

/**
 * Stand-in for Row of the host's persistence: the values of one row of a table, by column name
 * (ignoring case). Values set are converted to the column's type. A new row holds a
 * UniqueValueHolder in each generated key column until it is added.
 */
public class Row implements Cloneable {

    static final int NONE = 0;
    static final int INSERT = 1;
    static final int UPDATE = 2;

    private final String tableName;
    private LinkedHashMap<String, Object> values = new LinkedHashMap<>();
    private Map<String, Object> stored;
    int operation = NONE;

    public Row(final String tableName) {
        this.tableName = tableName;
        final Schema.TableInfo info = Schema.table(tableName);
        if (info != null) {
            for (final String column : info.generated) {
                this.values.put(column, new UniqueValueHolder(tableName, column));
            }
        }
    }

    /** A row as read from the database. */
    static Row stored(final String tableName, final Map<String, Object> values) {
        final Row row = new Row(tableName, values);
        row.stored = new LinkedHashMap<>(row.values);
        return row;
    }

    private Row(final String tableName, final Map<String, Object> values) {
        this.tableName = tableName;
        this.values.putAll(values);
    }

    public Object get(final String columnName) {
        return this.values.get(columnName.toUpperCase(Locale.ROOT));
    }

    public void set(final String columnName, final Object value) {
        final Schema.TableInfo info = Schema.table(this.tableName);
        this.values.put(columnName.toUpperCase(Locale.ROOT), Schema.coerce(value, info == null ? null : info.type(columnName)));
    }

    /** Every column of the row's table (the columns set, for a table the database lacks). */
    public List getColumns() {
        final Schema.TableInfo info = Schema.table(this.tableName);
        return new ArrayList<>(info == null ? this.values.keySet() : info.columns);
    }

    public String getTableName() {
        return this.tableName;
    }

    /** The columns set, with their values. */
    Map<String, Object> values() {
        return this.values;
    }

    /** The values as last read from or written to the database; null for a row never stored. */
    Map<String, Object> storedValues() {
        return this.stored;
    }

    /** Takes the other row's stored values as this one's, so this row updates that stored row. */
    void storedValuesFrom(final Row other) {
        this.stored = other.stored == null ? null : new LinkedHashMap<>(other.stored);
    }

    boolean isStored() {
        return this.stored != null;
    }

    void markStored() {
        this.stored = new LinkedHashMap<>(this.values);
        this.operation = NONE;
    }

    /** The primary key values (the stored ones for a stored row); null if the table has none. */
    List<Object> key() {
        final Schema.TableInfo info = Schema.table(this.tableName);
        if (info == null || info.primaryKey.isEmpty()) {
            return null;
        }
        final Map<String, Object> source = this.stored != null ? this.stored : this.values;
        final List<Object> key = new ArrayList<>();
        for (final String column : info.primaryKey) {
            Object v = source.get(column);
            if (v instanceof UniqueValueHolder) {
                v = ((UniqueValueHolder) v).getValue() != null ? ((UniqueValueHolder) v).getValue() : v;
            }
            key.add(v);
        }
        return key;
    }

    @Override
    public Object clone() {
        try {
            final Row copy = (Row) super.clone();
            copy.values = new LinkedHashMap<>(this.values);
            copy.stored = this.stored == null ? null : new LinkedHashMap<>(this.stored);
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public String toString() {
        return this.tableName + this.values;
    }
}
