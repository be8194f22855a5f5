/*
 * Declares an access check for an app's query, answered through a Boolean consumer.
 */
package vpn.apps

import java.util.function.Consumer

interface AppActionCallback {
    fun checkAppAccess(packageName : String, uid: Int, queryName: String, callback: Consumer<Boolean>)
}
