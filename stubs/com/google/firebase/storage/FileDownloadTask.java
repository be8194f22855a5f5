// Stand-in for com.google.firebase.storage.FileDownloadTask (firebase-storage is not served): see
// StorageReference.getFile.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    public static class TaskSnapshot extends StorageTask.SnapshotBase {
        TaskSnapshot(StorageReference storage, long bytes) {
            super(storage, bytes);
        }
    }

    FileDownloadTask(Task<TaskSnapshot> task) {
        super(task);
    }
}
