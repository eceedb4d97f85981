/*
 * Holds an encrypted SharedPreferences and a text key read from an asset. The first access to the
 * object starts an IO coroutine that re-reads the asset every 200 ms until the text is non-blank.
 * Meanwhile the initializer builds the default encrypted preferences on the calling thread.
 * Because of this, getKey can return an empty string until the coroutine has finished. createSp
 * builds further encrypted preference files by name.
 */
package com.weldeto.namkwong.manager

import android.content.SharedPreferences
import android.util.Log
import com.weldeto.namkwong.mainapp.CustomApplication
import com.weldeto.namkwong.security.EncryptedSharedPreferences
import com.weldeto.namkwong.security.MasterKeys
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object EncryptionSpManager {

    private val TAG = javaClass.simpleName

    private lateinit var mSp: SharedPreferences //加密的 SharedPreferences
    /**
     * Starts empty and is written from the IO coroutine, so callers can see "" before loading
     * completes.
     */
    private var mKey = ""

    init {
        // Retry reading the key asset every 200 ms until a non-blank value is loaded
        GlobalScope.launch(Dispatchers.IO) {
            while (isActive) {
                try {
                    val inputStream = CustomApplication.sInstances.assets.open("security.txt")
                    // use closes the asset stream even when reading fails. The text keeps a
                    // newline after each line, so a one-line file yields its content plus "\n".
                    mKey = inputStream.use { readTextFromSDcard(it) }
                    Log.e(TAG, "init " + mKey)
                    // Whitespace-only text such as "\n" counts as blank, so the loop keeps
                    // retrying.
                    if (!mKey.isNullOrBlank())
                        break
                }catch (e:Exception){
                    e.printStackTrace()
                }
                delay(200)
            }
        }
        // Runs straight away and does not wait for the key coroutine.
        val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        mSp = EncryptedSharedPreferences.create("shared_preferences_filename",
                masterKeyAlias,
                CustomApplication.sInstances,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
    }
    fun createSp(name:String): SharedPreferences? {
        // An empty or blank name falls back to the file name "login_ttt".
        val spName = if (name.isNullOrBlank()) "login_ttt" else name
        try {
            val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
            return EncryptedSharedPreferences.create(spName,
                    masterKeyAlias,
                    CustomApplication.sInstances,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
        }catch (e:Exception){
            // Any failure while getting the master key or creating the file gives null instead of
            // throwing.
            return  null
        }
    }

    fun init() {
        val editor = mSp.edit()
        editor.putString("test", "1231313")
        editor.apply()
        Log.e(TAG, "init: ${mSp.getString("test", "")}")
    }

    fun getKey():String{
        return mKey
    }
    private fun readTextFromSDcard(inputStream: InputStream): String {
        var line : String?= null
        return try {
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            val buffer = StringBuffer("")
            // Reads line by line until readLine returns null at end of stream; a read error makes
            // the whole result "".
            while (bufferedReader.readLine()?.also { line = it } != null) {
                buffer.append(line)
                buffer.append("\n")
            }
            buffer.toString()
        } catch (e: Exception) {
            ""
        }

    }

}
