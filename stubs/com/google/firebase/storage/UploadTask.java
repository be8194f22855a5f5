// Stand-in for com.google.firebase.storage.UploadTask (firebase-storage is not served): see
// StorageReference.putFile.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    public static class TaskSnapshot extends StorageTask.SnapshotBase {
        TaskSnapshot(StorageReference storage, long bytes) {
            super(storage, bytes);
        }
    }

    UploadTask(Task<TaskSnapshot> task) {
        super(task);
    }
}
