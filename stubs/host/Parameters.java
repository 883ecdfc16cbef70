package host;

/**
 * Stand-in for the host's parameter stores: server-wide (SyMParameter), per user (UserParameter)
 * and per customer (CustomerParams) name/value pairs in the host's tables.
 */
public final class Parameters {

    private Parameters() {
    }

    /** The server-wide value, or null. */
    public static String get(final String name) {
        return Sql.queryValue("SELECT PARAM_VALUE FROM SyMParameter WHERE PARAM_NAME = ?", name);
    }

    public static void set(final String name, final String value) {
        Sql.update("MERGE INTO SyMParameter (PARAM_NAME, PARAM_VALUE) KEY (PARAM_NAME) VALUES (?, ?)", name, value);
    }

    public static void delete(final String name) {
        Sql.update("DELETE FROM SyMParameter WHERE PARAM_NAME = ?", name);
    }

    /** The user's value, or null. */
    public static String getForUser(final Long userId, final String name) {
        return Sql.queryValue("SELECT PARAM_VALUE FROM UserParameter WHERE USER_ID = ? AND PARAM_NAME = ?", userId, name);
    }

    public static void setForUser(final Long userId, final String name, final String value) {
        Sql.update("MERGE INTO UserParameter (USER_ID, PARAM_NAME, PARAM_VALUE) KEY (USER_ID, PARAM_NAME) VALUES (?, ?, ?)", userId, name, value);
    }

    /** The customer's value, or null. */
    public static String getForCustomer(final Long customerId, final String name) {
        return Sql.queryValue("SELECT PARAM_VALUE FROM CustomerParams WHERE CUSTOMER_ID = ? AND PARAM_NAME = ?", customerId, name);
    }

    public static void setForCustomer(final Long customerId, final String name, final String value) {
        Sql.update("MERGE INTO CustomerParams (CUSTOMER_ID, PARAM_NAME, PARAM_VALUE) KEY (CUSTOMER_ID, PARAM_NAME) VALUES (?, ?, ?)", customerId, name, value);
    }
}
