/*
 * Builds a Volley POST request whose body is a fixed form of two fields, appkey and device, and
 * passes the response string to the given listener or the failure to the error listener.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity

import com.android.volley.Request
import com.android.volley.Response

import com.android.volley.toolbox.StringRequest

import java.util.HashMap

internal class AppsRequest(url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener)
    : StringRequest(Request.Method.POST, url, listener,
            errorListener) {
    protected override fun getParams(): MutableMap<String, String> {
        val formData = HashMap<String, String>()
        formData.put("appkey", "YOUR_APP_KEY")
        formData.put("device", "0")
        return formData
    }
}
