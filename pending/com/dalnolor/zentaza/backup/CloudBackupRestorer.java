/*
 * Restores app files from a cloud backup. restoreFromCloud reads the session's file list from a
 * Firestore collection, downloads each listed object from Firebase Storage into the app's private
 * storage, and reloads the default shared preferences when the restored file is the preference
 * XML. Progress is tracked in the shared FirestoreBackups singleton by keys of the form
 * bucket.name. Each key is registered with addBackupFile and later passed to markBackupComplete,
 * whether its download succeeds or fails. The constructor flags the session as a restore and must
 * run before restoreFromCloud.
 */
package com.dalnolor.zentaza.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalnolor.zentaza.utils.XmlUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.dalnolor.zentaza.Utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CloudBackupRestorer {

    String packageName;
    /**
     * Holds only a weak reference, so a restorer that outlives its screen does not keep the
     * Context alive; restorePreferences returns early once the reference has been cleared.
     */
    WeakReference<Context> contextRef;

    BackupSession session;
    FirestoreBackups backups;
    FirebaseFirestore firestore;


    /**
     * Changes the caller's session, setting its operation to RESTORE, and captures the Firestore
     * and FirestoreBackups singletons that restoreFromCloud uses.
     */
    public CloudBackupRestorer(Context context, BackupSession session) {

        this.session = session;
        session.operation = BackupSession.RESTORE;

        backups = FirestoreBackups.getInstance();
        firestore =  FirebaseFirestore.getInstance();

        this.packageName = context.getPackageName();
        this.contextRef = new WeakReference<Context>(context);
    }

    // Replaces the default shared preferences with the values read from the downloaded XML file.
    private void restorePreferences(String category, File srcFile) {

        if(contextRef.get() == null)
            return;

        // Only files from the shared_prefs bucket are reloaded; database files stay exactly as
        // downloaded.
        if(!"shared_prefs".equals(category))
            return;

        // The name only has to contain the expected stem, so for package p both p_preferences.xml
        // and p_preferences.xml.bak pass this check.
        String prefsExpected = packageName+"_preferences";
        if(!srcFile.getName().contains(prefsExpected))
            return;

        BufferedInputStream in=null;
        try {

            in = new BufferedInputStream(
                    new FileInputStream(srcFile)
                    , 16 * 1024);

            // The whole file is parsed before the stored preferences are touched, so a parse
            // exception lands in the catch and the current values stay in place.
            Map<String, Object> data = XmlUtils.readMapXml(in);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
            SharedPreferences.Editor editor = prefs.edit();
            // The clear is committed on its own, so keys missing from the backup do not survive
            // the restore; values of any type other than the six handled below are dropped.
            editor.clear().commit();
            for (String key : data.keySet()) {
                Object val = data.get(key);
                if(val instanceof String){
                    editor.putString(key, (String)val);
                }else if(val instanceof Integer){
                    editor.putInt(key, (Integer)val );
                }else if(val instanceof Long){
                    editor.putLong(key, (Long)val );
                }else if(val instanceof Boolean){
                    editor.putBoolean(key, (Boolean)val );
                }else if(val instanceof Float){
                    editor.putFloat(key, (Float)val );
                }else if(val instanceof Set<?>){
                    editor.putStringSet(key, (Set<String>)val );
                }
            }
            editor.commit();

        } catch (Exception e) {  } finally {
            try { in.close(); } catch (IOException e) {}
        }
    }

    /**
     * Static entry point used by the download listener; it only forwards to restorePreferences, so
     * files outside the shared_prefs bucket pass through untouched.
     */
    static void restoreFile(CloudBackupRestorer restorer, String category, File srcFile){
            restorer.restorePreferences(category, srcFile);
    }

    /**
     * Accepts a single path segment only: "shared_prefs" passes, while null, "", ".", ".." and
     * "a/b" fail, the last because new File("a/b").getName() is "b". Bucket and name are joined
     * into a local path, so neither value can add path segments to it.
     */
    private static boolean isPlainName(String s) {
        return s != null && !s.isEmpty() && !".".equals(s) && !"..".equals(s)
                && new File(s).getName().equals(s);
    }

    public void restoreFromCloud() {
        backups.setCurrentSession(session);

        firestore.collection(BackupPaths.filesPath(session))
            .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                // A failed query, like an empty listing below, still calls markBackupComplete with
                // an empty key, because no file key was registered, so FirestoreBackups receives a
                // completion call either way.
                if(!task.isSuccessful()){
                    backups.markBackupComplete("");
                    return;
                }
                QuerySnapshot snapshots = task.getResult();
                List<DocumentSnapshot> documents = snapshots.getDocuments();
                FirebaseStorage storage = FirebaseStorage.getInstance();
                if(documents.isEmpty()){
                    backups.markBackupComplete("");
                    return;
                }
                for(DocumentSnapshot doc : documents){
                    // Each document is expected to carry url, bucket and name. A document whose
                    // bucket or name is missing or not a plain name is skipped before any key is
                    // registered for it.
                    String cloudPath = doc.getString("url");
                    String bucket =  doc.getString("bucket");
                    String name =  doc.getString("name");
                    if(!isPlainName(bucket) || !isPlainName(name)){
                        continue;
                    }
                    backups.addBackupFile(bucket + "." + name);
                    Utility.l4("Restoring " + bucket + "." + name, "RestoreTask");
                    StorageReference ref = storage.getReferenceFromUrl(cloudPath);
                    File target = BackupPaths.privateFile(packageName,bucket, name);
                    // The download goes to a temporary file that replaces any existing one only
                    // once it succeeds.
                    File tmp = new File(target.getPath() + ".tmp");
                    // A failed download also marks its key so the session can finish.
                    ref.getFile(tmp)
                            .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            // The temp file is moved over the target before the preference reload,
                            // which reads target, so the parser sees the finished download.
                            tmp.renameTo(target);
                            Utility.l4("Restored " + bucket + "." + name, "RestoreTask");
                            restoreFile(CloudBackupRestorer.this, bucket, target);
                            backups.markBackupComplete(bucket + "." + name);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Any partial temp file is removed and the existing target file is
                            // left as it was.
                            tmp.delete();
                            backups.markBackupComplete(bucket + "." + name);
                        }
                    }) ;
                }
            }
        });

    }
}
