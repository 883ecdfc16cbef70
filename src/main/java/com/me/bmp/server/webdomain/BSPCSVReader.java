/*
 * Reads CSV rows and requires each line to carry exactly one non-empty value, placed in its first
 * column; any other row raises APIHTTPException with code BSP_COM0024, and end of input (null) is
 * passed through unchanged.
 */
package com.me.bmp.server.webdomain;

import au.com.bytecode.opencsv.CSVReader;

import com.me.mdm.api.error.APIHTTPException;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashSet;

public class BSPCSVReader extends CSVReader {
    
    BSPCSVReader(Reader reader) {
        super(reader);
    }

    @Override
    public String[] readNext() throws IOException, APIHTTPException {
        String[] readNext = super.readNext();
        if(readNext!=null) {
        // An empty first column is rejected outright, so a row such as ",a.com" fails even though
        // it holds one value.
        if ("".equals(readNext[0])) {
            throw new APIHTTPException("BSP_COM0024", new Object[0]);
        } else if(readNext.length>1) {
            // Only one non-empty value is allowed per line
            HashSet<String> list = new HashSet<>();
            // Duplicates collapse in the set: ["a.com", "", "a.com"] leaves {a.com} and passes,
            // while ["a.com", "b.com"] leaves two values and fails.
            list.addAll(Arrays.asList(readNext));
            list.remove("");
            if(list.size()>1 || list.isEmpty()) {
                throw new APIHTTPException("BSP_COM0024", new Object[0]);
            }
        }
        }
        return readNext;
    }
}
