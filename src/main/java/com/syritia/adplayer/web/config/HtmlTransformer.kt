/*
 * One hook that takes page HTML and returns a rewritten version.
 */
package com.syritia.adplayer.web.config

interface HtmlTransformer
{
    fun transformHtml(html: String): String;
}
