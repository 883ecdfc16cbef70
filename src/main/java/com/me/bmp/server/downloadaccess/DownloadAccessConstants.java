/*
 * Shared string keys for the download access JSON maps and for the file and command names used
 * while publishing, so the facade and handler read and write the same names.
 */
package com.me.bmp.server.downloadaccess;

/**
 * 
 * Class to initiate the contants used in Download Access
 */

public interface DownloadAccessConstants {

	String URLBLOCK = "urlsToBlockDownloadFrom";
	String URLALLOW = "urlsToAllowDownloadFrom";
	String PERMISSION = "download_permission";
	String DETAILS = "download_access_details";
	String DOWNLOAD_DETAIL = "downloadaccess_details";
	String INSTALL = "InstallDownloadsFilter";
	String REMOVE = "RemoveDownloadsFilter";
	/**
	 * Written into the collection folder and also referenced, by relative path, from the install
	 * command's request data.
	 */
	String DOWN_JSON = "download_access.json";
	String INSTALL_JSON = "InstallDownloadsFilter.json";
	String REMOVE_JSON = "RemoveDownloadsFilter.json";
	String URLFILTER = "downloads_filter_url";
	String SITEGROUP = "site_group_ids";
	
}
