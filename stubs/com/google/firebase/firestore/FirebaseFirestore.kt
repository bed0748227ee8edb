// Stand-in for Cloud Firestore (a server): an in-process document store with get, set, merge,
// update and snapshot listeners; results and snapshots are delivered on the main thread.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFirestoreException(message: String) : Exception(message)

class SetOptions private constructor(val merge: Boolean) {
    companion object {
        @JvmStatic
        fun merge() = SetOptions(true)
    }
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class DocumentSnapshot(val id: String, val data: Map<String, Any>?) {
    fun exists() = data != null
}

class CollectionReference(private val db: FirebaseFirestore, private val path: String) {
    fun document(id: String) = DocumentReference(db, "$path/$id")
}

class DocumentReference(private val db: FirebaseFirestore, private val path: String) {
    private fun snapshot() = DocumentSnapshot(path.substringAfterLast('/'), db.documents[path]?.toMap())

    /**
     * This stub returns an already completed task read from memory, while Firestore's get
     * completes asynchronously from the server or cache.
     */
    fun get(): Task<DocumentSnapshot> = Tasks.forResult(snapshot())

    fun set(data: Map<String, Any>): Task<Void?> = write(data.toMutableMap())

    /**
     * Merging here is a shallow putAll, so a nested map replaces the stored one whole, whereas
     * Firestore also merges the fields inside nested maps.
     */
    fun set(data: Map<String, Any>, options: SetOptions): Task<Void?> =
        write(if (options.merge) (db.documents[path] ?: mutableMapOf()).apply { putAll(data) } else data.toMutableMap())

    fun update(data: Map<String, Any>): Task<Void?> {
        val document = db.documents[path] ?: return Tasks.forException(FirebaseFirestoreException("NOT_FOUND: $path"))
        return write(document.apply { putAll(data) })
    }

    private fun write(document: MutableMap<String, Any>): Task<Void?> {
        db.documents[path] = document
        val current = snapshot()
        db.listeners[path].orEmpty().forEach { listener -> db.main.post { listener.onEvent(current, null) } }
        return Tasks.forResult(null)
    }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration {
        db.listeners.getOrPut(path) { mutableListOf() }.add(listener)
        val current = snapshot()
        db.main.post { listener.onEvent(current, null) }
        return ListenerRegistration { db.listeners[path]?.remove(listener) }
    }
}

class FirebaseFirestore private constructor() {
    internal val documents = mutableMapOf<String, MutableMap<String, Any>>()
    internal val listeners = mutableMapOf<String, MutableList<EventListener<DocumentSnapshot>>>()
    internal val main = Handler(Looper.getMainLooper())

    fun collection(path: String) = CollectionReference(this, path)

    companion object {
        private var instance: FirebaseFirestore? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseFirestore = instance ?: FirebaseFirestore().also { instance = it }
    }
}
