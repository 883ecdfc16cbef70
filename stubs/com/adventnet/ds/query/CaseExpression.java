package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CaseExpression of the host's query API: CASE WHEN criteria THEN value ... END,
 * named by the alias given.
 */
public class CaseExpression extends Column {

    private final List<Object[]> whens = new ArrayList<>();

    public CaseExpression(final String columnAlias) {
        super(null, columnAlias, columnAlias);
    }

    public void addWhen(final Criteria criteria, final Object value) {
        this.whens.add(new Object[] {criteria, value});
    }

    /** Each entry is {Criteria, value}. */
    public List<Object[]> getWhens() {
        return this.whens;
    }

    @Override
    public String getFunction() {
        return "CASE";
    }

    @Override
    public String toString() {
        final StringBuilder text = new StringBuilder("CASE");
        for (final Object[] when : this.whens) {
            text.append(" WHEN ").append(when[0]).append(" THEN ").append(when[1]);
        }
        return text.append(" END").toString();
    }
}
