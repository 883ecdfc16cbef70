/*
 * Builds a bookmark payload from the first BookmarkConfigurations row of a DataObject, or returns
 * null when that table has no rows or any step throws. Only the first row is read, for its
 * CONFIG_DATA_ITEM_ID, and the whole DataObject is passed on for the bookmark content.
 */
package com.me.bmp.server.transform.bookmarkmanager;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.bookmarkmanager.BookmarkPayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DO2BookmarkPayload 
	{
	public CommonPayload createPayload(DataObject dataObject)
		{
		BookmarkPayload bookmarkPayload = null;
		try
			{
			Iterator it = dataObject.getRows( "BookmarkConfigurations" ); // No I18N 
			if ( it.hasNext() )
				{
				Row configuration = (Row) it.next();
				Long pUUID = (Long) configuration.get( "CONFIG_DATA_ITEM_ID" ); // No I18N 
				bookmarkPayload = new BookmarkPayload( "1.0","com.me.bmp.bookmarkpayload", "Bookmark Management Payload" );
				bookmarkPayload.addManagedBookmarkContent( dataObject );
				
				bookmarkPayload.setPayloadUUID( pUUID );
				}
			}
			catch (final Exception e){
			// Resetting to null here means a payload created before the failure is not returned.
			bookmarkPayload = null;
			Logger.getLogger( DO2BookmarkPayload.class.getName() ).log( Level.SEVERE, "Exception while creating bookmark payload", e ); // No I18N 
		}
		
		return bookmarkPayload;
	}
	}
