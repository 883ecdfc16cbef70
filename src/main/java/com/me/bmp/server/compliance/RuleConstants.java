/*
 * Holds the status values, rule-type codes and criticality levels used across the compliance code.
 */
package com.me.bmp.server.compliance;

public class RuleConstants {
    // represents the possible status values for a resource
    public static final int COMPLIANT = 1;
    public static final int NON_COMPLIANT = 0;
    /**
     * At -1 all bits are set, so this status leaves a parent unchanged in the bitwise AND of
     * sub-rule statuses.
     */
    public static final int YET_TO_CHECK = -1;
    public static final int NOT_APPLICABLE = 5;
    
    // represents the sub rules for applicable rules
    
    public static final int PARENT_RULE = 200;
    /**
     * Browser sub-rule types are bit flags whose combinations are sums: CHROME_IE_EDGE is 1 + 2 +
     * 4 = 7, and all four browsers give 15.
     */
    public static final int SUB_RULE_CHROME = 1;
    public static final int SUB_RULE_IE = 2;
    public static final int SUB_RULE_EDGE = 4;
    public static final int SUB_RULE_CHROME_IE = 3;
    public static final int SUB_RULE_CHROME_EDGE = 5;
    public static final int SUB_RULE_IE_EDGE = 6;
    public static final int SUB_RULE_CHROME_IE_EDGE =7;
    public static final int SUB_RULE_FIREFOX = 8;
    public static final int SUB_RULE_CHROME_IE_EDGE_FIREFOX = 15;
    
    public static final int RULE_CATEGORY_GROUP = 5000;

    public static final int CRTICAL_HIGH    =  15;
    public static final int CRTICAL_MEDIUM  =  10;
    public static final int CRTICAL_LOW     =   5;
}
