/*
 * Resolves, decodes and deletes a single background image, mainbg.jpg, in the app's data
 * directory.
 */
package com.weldeto.namkwong.manager

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.weldeto.namkwong.mainapp.CustomApplication
import java.io.File

object FileManager {

     fun getMainBackgroundFile():File{
        return File(CustomApplication.getContext().applicationInfo.dataDir, "mainbg.jpg")
     }
     fun getMainBackground():Bitmap?{
        // decodeFile gives null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(File(CustomApplication.getContext().applicationInfo.dataDir, "mainbg.jpg").absolutePath)
     }
     fun cleraMainBackgound(){
          // The delete result is ignored, so a missing file is not an error.
          File(CustomApplication.getContext().applicationInfo.dataDir, "mainbg.jpg").delete()
     }

}
