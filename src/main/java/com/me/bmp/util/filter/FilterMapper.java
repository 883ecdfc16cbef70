/*
 * Supplies the settings map that FilterJsonPopulator turns into one filter group.
 */
package com.me.bmp.util.filter;

import java.util.HashMap;

public interface FilterMapper {

    HashMap getFilterTable();
}
