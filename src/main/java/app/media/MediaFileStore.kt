/*
 * Keeps the current media list in a MutableLiveData inside one process-wide instance from
 * getOrCreate and exposes it read-only as medias. setMedias and clear swap the whole list, while
 * update and replace edit a copy and publish it, so observers get a new list object. Each write
 * uses LiveData's value setter, which must run on the main thread.
 */
package app.media

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class MediaFileStore {

    private val emptyMedias: List<MediaFile2> = emptyList()
    private val mediasLiveData = MutableLiveData(emptyMedias)

    val medias: LiveData<List<MediaFile2>> get() = mediasLiveData

    private fun isSameFile(mediaFile: MediaFile2, another: MediaFile2): Boolean {
        return another.id == mediaFile.id
    }

    /**
     * Removes top-level items by id, or a member from its parent group, dropping a group that
     * loses its last member. Example: members sized 10, 20, 30 with selectedMediaIndex 2 losing
     * the 30 leave fileSize 30, and index 2 falls back to 0 as it is out of range.
     */
    fun update(deletedFiles: List<MediaFile2>) {
        val medias = mediasLiveData.value ?: return
        val currentList = medias.toMutableList()
        for (deleted in deletedFiles) {
            if (deleted.groupId > 0L) {
                //删除的是group的子对象文件
                val index = currentList.indexOfFirst { it.id == deleted.groupId }
                if (index >= 0) {
                    val group = currentList[index]
                    if (group.subMedias.size > 1) {
                        val theRest = group.subMedias.filter { it.id != deleted.id }
                        val fileSize = theRest.sumOf { it.fileSize }
                        var selectedIndex = group.selectedMediaIndex
                        if (selectedIndex >= theRest.size) {
                            selectedIndex = 0
                        }
                        group.copy(fileSize = fileSize, selectedMediaIndex = selectedIndex, subMedias = theRest)
                            .also { currentList[index] = it }
                    } else {
                        //remove whole group
                        currentList.removeAt(index)
                    }
                }
            } else {
                currentList.removeAll { isSameFile(deleted, it) }
            }
        }
        mediasLiveData.value = currentList
    }

    fun clear() {
        mediasLiveData.value = emptyMedias
    }

    /**
     * For a group, a null subIndex gives the selected member, a non-negative one must lie within
     * subMedias, and a negative one returns the group itself.
     */
    fun findMedia(fileId: Long?, subIndex: Int? = null): MediaFile2? {
        if (fileId == null) {
            return null
        }
        val medias = mediasLiveData.value ?: return null
        val media = medias.firstOrNull { it.id == fileId } ?: return null

        if (media.isGroup) {
            //return the selected sub media if subIndex is null
            if (subIndex == null) {
                return media.subMedias[media.selectedMediaIndex]
            }
            if (subIndex >= 0) {
                return media.subMedias[subIndex]
            }
        }
        return media
    }

    fun indexOf(fileId: Long?): Int {
        val medias = mediasLiveData.value ?: return 0
        // Gives -1 when fileId is null or no item matches.
        return medias.indexOfFirst { fileId != null && it.id == fileId }
    }

    fun setMedias(medias: List<MediaFile2>) {
        mediasLiveData.value = medias
    }

    /**
     * A group member is swapped inside its parent's subMedias; if the parent is absent the list is
     * republished unchanged.
     */
    fun replace(mFile: MediaFile2) {
        val medias = mediasLiveData.value ?: return
        val currentList = medias.toMutableList()

        if (mFile.groupId > 0L) {
            //修改的是group的子对象文件
            val index = currentList.indexOfFirst { it.id == mFile.groupId }
            if (index >= 0) {
                val group = currentList[index]
                if (group.subMedias.isNotEmpty()) {
                    val newSubs = group.subMedias.map { if (it.id == mFile.id) mFile else it }
                    group.copy(subMedias = newSubs).also { currentList[index] = it }
                }
            }
        } else {
            val index = currentList.indexOfFirst { it.id == mFile.id }
            currentList[index] = mFile
        }
        mediasLiveData.value = currentList
    }

    companion object {

        private var instance: MediaFileStore? = null

        private val TAG = MediaFileStore::class.simpleName

        /**
         * Synchronizing on the class makes concurrent first calls share a single instance.
         */
        fun getOrCreate(): MediaFileStore = synchronized(MediaFileStore::class) {
                instance ?: MediaFileStore().also { instance = it }
        }
    }
}
