<?xml version="1.0" encoding="UTF-8"?>
<!-- Read by WebSandBoxingHandler when a web sandboxing policy is published: turns the policy's
     domains.xml (<SandBoxedDomains><Domains url="..."/>...</SandBoxedDomains>) into
     web_sandboxing.html, the page of the sandboxed domains that the agents fetch. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html" encoding="UTF-8" indent="yes"/>
    <xsl:template match="/SandBoxedDomains">
        <html>
            <head>
                <title>Sandboxed domains</title>
            </head>
            <body>
                <ul>
                    <xsl:for-each select="Domains">
                        <li><xsl:value-of select="@url"/></li>
                    </xsl:for-each>
                </ul>
            </body>
        </html>
    </xsl:template>
</xsl:stylesheet>
