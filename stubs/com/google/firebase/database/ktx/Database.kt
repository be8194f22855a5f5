/*
 * Stand-in for firebase-database-ktx's entry point (not served): Firebase.database is the
 * in-memory FirebaseDatabase stand-in.
 */
package com.google.firebase.database.ktx

import com.google.firebase.Firebase
import com.google.firebase.database.FirebaseDatabase

val Firebase.database: FirebaseDatabase
    get() = FirebaseDatabase.getInstance()
