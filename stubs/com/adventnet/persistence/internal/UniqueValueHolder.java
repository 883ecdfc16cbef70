package com.adventnet.persistence.internal;

/**
 * Stand-in for UniqueValueHolder of the host's persistence: the place-holder of a generated key in
 * a new Row. Rows of the same DataObject may hold the same place-holder; when the row that owns it
 * is added, the place-holder gets the real key and every row holding it is written with that key.
 */
public class UniqueValueHolder {

    private final String tableName;
    private final String columnName;
    private Object value;

    public UniqueValueHolder(final String tableName, final String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    /** The generated key, or null while the owning row is not added yet. */
    public Object getValue() {
        return this.value;
    }

    public void setValue(final Object value) {
        this.value = value;
    }

    public String getTableName() {
        return this.tableName;
    }

    public String getColumnName() {
        return this.columnName;
    }

    @Override
    public String toString() {
        return this.value != null ? String.valueOf(this.value) : "UVH@" + this.tableName + ":" + this.columnName + "@" + Integer.toHexString(System.identityHashCode(this));
    }
}
