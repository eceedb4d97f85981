/*
 * Captures the generic list type so Gson can parse file items.
 */
package com.weldeto.namkwong.x5

import com.google.gson.reflect.TypeToken
import com.weldeto.namkwong.bean.DownloadFilesBean

internal class FileItemListToken : TypeToken<ArrayList<DownloadFilesBean.FileItem>>()
