package com.adventnet.sym.server.util;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for ChecksumUtil of the host's server framework: the SHA-256 checksums of the files
 * agents download (table ChecksumValues, by download path).
 */
public class ChecksumUtil {

    private static final ChecksumUtil INSTANCE = new ChecksumUtil();

    public static ChecksumUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the checksum of the file under its download path: in the row of the given id, or in a
     * new row when the id is null. Returns the DataObject holding the row.
     */
    public DataObject addOrUpdateCheckSumValues(final Long checksumId, final String downloadURL, final String filePath)
            throws DataAccessException, IOException, NoSuchAlgorithmException {
        final byte[] digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(new File(filePath).toPath()));
        final StringBuilder hex = new StringBuilder();
        for (final byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        final DataObject dataObject = DataAccess.constructDataObject();
        final Row row = new Row("ChecksumValues");
        if (checksumId != null) {
            row.set("CHECKSUM_ID", checksumId);
        }
        row.set("DOWNLOAD_URL", downloadURL.replace('\\', '/'));
        row.set("CHECKSUM_VAL", hex.toString());
        if (checksumId != null) {
            dataObject.updateRow(row);
        } else {
            dataObject.addRow(row);
        }
        DataAccess.update(dataObject);
        return dataObject;
    }
}
