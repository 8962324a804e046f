/*
 * Builds a URL-encoded query string from the stored mQueryParams plus a per-call map, without the
 * leading question mark. A per-call key that clashes with a stored key is renamed, so both values
 * reach the output.
 */
package com.syritia.adplayer.web

import android.net.Uri
import android.text.TextUtils

class Ref1
{
    // Base parameters written first on every call; being a HashMap, their order in the output is
    // not fixed.
    val mQueryParams = HashMap<String, String>();

    fun createString(additionalInternal: Map<String, String>): String
    {
        val builder = Uri.Builder();
        var key: String;

        for (p in mQueryParams)
        {
            builder.appendQueryParameter(p.key, p.value);
        }

        // Keys already present in mQueryParams get the override postfix
        for (q in additionalInternal.entries)
        {
            key = q.key;
            if (mQueryParams.containsKey(key))
            {
                // For example, stored a=1 and extra a=2, b=3 give a=1, a_DET=2 and b=3 in the
                // result.
                key += OVERRIDE_POSTFIX;
            }

            builder.appendQueryParameter(key, q.value);
        }

        var data = builder.build().toString();
        // A Uri.Builder with only query parameters renders as "?a=1&b=3", so the leading "?" is
        // cut; with no parameters at all the empty string is returned as is.
        if (!TextUtils.isEmpty(data) && data.startsWith("?"))
        {
            data = data.substring(1);
        }

        return data;
    }

    companion object
    {
        const val CONFIG_VAR = "ref1";
        const val OVERRIDE_POSTFIX  = "_DET";
    }
}
