package app.datastore

import android.content.Context
import java.io.File

/**
 * Resolves [fileName] inside the `datastore` directory of the application's files directory.
 */
fun Context.dataStoreFile(fileName: String): File {
    // Only builds the path; the datastore directory is not created here.
    return File(this.applicationContext.filesDir, "datastore/$fileName")
}
