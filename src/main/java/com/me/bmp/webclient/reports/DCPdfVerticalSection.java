/*
 * Plain mutable holder for one PDF report section's heading, title, key-value details and column
 * layout.
 */
package com.me.bmp.webclient.reports;

import java.util.Map;

public class DCPdfVerticalSection {
	public String heading = "";
	public String title = "";
	public Map<String,String> sectionDetails;
	public int verticalColumnCount = 1;
	public float[] columnWidths;
	public float sectionWidth = 100.0f;
	
}
