<?xml version="1.0" encoding="UTF-8"?>
<!-- Answers an SOA message with one whose payload, wrapped as CDATA text, is an order reply of
     the order's id; the status code is 1 for the id "bad". -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/"><xsl:variable name="id" select="substring-before(substring-after(/soa-message/soa-payload, '&lt;id&gt;'), '&lt;/id&gt;')"/><soa-message><soa-header soa-status-code="0"><xsl:copy-of select="/soa-message/soa-header/requester-locale"/><URI><xsl:value-of select="/soa-message/soa-header/URI"/></URI></soa-header><soa-payload>&lt;![CDATA[&lt;order-reply status-code="<xsl:value-of select="number($id = 'bad')"/>"&gt;&lt;id&gt;<xsl:value-of select="$id"/>&lt;/id&gt;&lt;/order-reply&gt;]]&amp;gt;</soa-payload></soa-message></xsl:template>
</xsl:stylesheet>
