/*
 * Lists a directory's direct entries matching a glob, closing the stream afterwards.
 */
package app.util.files

import java.nio.file.Files
import java.nio.file.Path

fun Path.listFiles(glob: String = "*") : List<Path> {
    return Files.newDirectoryStream(this, glob).use {
        it.toList()
    }
}
