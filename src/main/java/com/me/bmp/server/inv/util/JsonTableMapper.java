package com.me.bmp.server.inv.util;

import java.util.HashMap;

/**
 * Maps the keys of one agent JSON object to the columns of one table. The map holds the table name
 * under "Table"; every other entry maps a JSON key to a column name. JsonDataPopulator fills the
 * rows from it.
 */
public interface JsonTableMapper {

    HashMap getMapper();
}
