/*
 * Rewrites player HTML by swapping the remote bridge script tag for the inline contents of a
 * bundled dev script asset. The expected tags for the instream and outstream bridges are built
 * once at construction from the player API version, and transformHtml looks for the instream tag
 * first. Only one asset is read per call; when neither tag is found, or the read fails, the HTML
 * comes back unchanged.
 */
package com.syritia.adplayer.web.config

import android.content.Context
import com.syritia.adplayer.utils.ContextProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.platform.logLong
import com.syritia.adplayermp.utils.DeviceInformationResolver
import java.io.IOException
import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock

class DevHtmlTransformer : HtmlTransformer
{
    // The tag uses the interface's simple name, not this class's.
    private val TAG = HtmlTransformer::class.simpleName.toString();

    // di.inject is called while holding the shared lock, and its result serves as the property
    // delegate.
    private val contextProvider: ContextProvider by (lock.lock as Lock).withLock { di.inject(ContextProvider::class) };
    private val deviceInformationResolver: DeviceInformationResolver by (lock.lock as Lock).withLock { di.inject(DeviceInformationResolver::class) };
    private val replaceOut: String;
    private val replaceIn: String;

    init
    {
        // Both tags embed playerApiVersion twice, in the folder and in the file name, and must
        // match the page text exactly for a swap to happen.
        replaceOut = "<script src=\"https://player.example/script/inappsdk/" + deviceInformationResolver.playerApiVersion + "/bridge_outstream_" + deviceInformationResolver.playerApiVersion + ".js\"></script>";
        replaceIn = "<script src=\"https://player.example/script/inappsdk/" + deviceInformationResolver.playerApiVersion + "/bridge_instream_" + deviceInformationResolver.playerApiVersion + ".js\"></script>";
    }

    override fun transformHtml(html: String): String
    {
        var out = html;
        var js: String? = null;
        var jsIn: String? = null;
        try
        {
            // Instream wins: if both tags appear, only the instream one is replaced and the
            // outstream tag stays.
            if (out.contains(replaceIn))
            {
                jsIn = readAsset(contextProvider.context, "dev_script_instream.js");
            }
            else if (out.contains(replaceOut))
            {
                js = readAsset(contextProvider.context, "dev_script_outstream.js");
            }
            else
            {
                // No known tag: the whole HTML is logged and later returned unchanged.
                loge(TAG, "transformHtml: unable to find script placeholder!");
                logLong(TAG, out);
            }
        }
        catch (e: IOException)
        {
            // An asset that can't be read leaves the HTML as it was.
            e.printStackTrace();
            return out;
        }

        if (jsIn != null)
        {
            // String.replace swaps every occurrence of the tag, not just the first.
            out = out.replace(replaceIn, "<script>" + jsIn + "</script>");
        }

        return if (js != null)
        {
            out.replace(replaceOut, "<script>" + js + "</script>");
        }
        else out;
    }

    @Throws(IOException::class)
    private fun readAsset(context: Context, asset: String): String
    {
        val inputStream = context.resources.assets.open(asset)
        try
        {
            // The buffer is sized from available() and filled by one read, then decoded with the
            // platform default charset.
            val innerBuf = ByteArray(inputStream.available())
            inputStream.read(innerBuf)
            inputStream.close()
            return String(innerBuf)
        }
        finally
        {
            inputStream.close()
        }
    }
}
