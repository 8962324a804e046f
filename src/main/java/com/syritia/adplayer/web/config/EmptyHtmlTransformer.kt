/*
 * Returns HTML unchanged, an HtmlTransformer that rewrites nothing.
 */
package com.syritia.adplayer.web.config

class EmptyHtmlTransformer : HtmlTransformer
{
    override fun transformHtml(html: String): String
    {
        return html;
    }
}
