/*
 * Extension on FirebaseApp that returns FirebaseDatabase.getInstance() and does not use its
 * receiver.
 */
package firebase

import com.google.firebase.database.FirebaseDatabase
import firebasecore.FirebaseApp

fun FirebaseApp.db(): FirebaseDatabase = FirebaseDatabase.getInstance()
