/*
 * Describes the domain filter for FilterJsonPopulator: distinct NAME values from Resource rows
 * whose RESOURCE_TYPE equals 5, under the Domain heading. Each call refills and returns the same
 * instance map.
 */
package com.me.bmp.util.filter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;

import java.util.HashMap;

public class DomainsFilterMapper implements FilterMapper {

    HashMap mapper = new HashMap();

    public HashMap getFilterTable() {

        mapper.put("Criteria", new Criteria(new Column("Resource", "RESOURCE_TYPE"), 5, QueryConstants.EQUAL));
        mapper.put("Table", "Resource");
        mapper.put("SelectColumn", new Column("Resource","NAME"));
        mapper.put("title", "Domain");
        return mapper;
    }
}
