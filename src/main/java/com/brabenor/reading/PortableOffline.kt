package com.brabenor.reading

import android.util.AtomicFile
import java.io.File
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject

private const val origin="https://reading.example"
private const val maxPack=32*1024*1024
internal val slug=Regex("[a-z0-9]+(?:-[a-z0-9]+)*")
internal val sha=Regex("[0-9a-f]{64}")
/**
 * Each byte becomes two lowercase hex digits, so the 64-character result matches sha.
 */
internal fun digest(data:ByteArray)=MessageDigest.getInstance("SHA-256").digest(data).joinToString(""){"%02x".format(it)}
internal fun JSONArray?.orEmpty()=this?:JSONArray()
internal fun JSONArray.rows():List<JSONObject> =(0 until length()).map{getJSONObject(it)}

/**
 * On failure, failWrite drops the partial write and keeps the previous file, then rethrows.
 */
fun atomicWrite(target:File,data:ByteArray){target.parentFile?.mkdirs();val store=AtomicFile(target);val stream=store.startWrite();try{stream.write(data);store.finishWrite(stream)}catch(error:Exception){store.failWrite(stream);throw error}}
