<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns an order into its receipt. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/"><receipt><xsl:value-of select="//id"/></receipt></xsl:template>
</xsl:stylesheet>
