package vpn

import android.content.Context
import com.dalnolor.zentaza.ZentaZaService
import vpn.apps.AppActionCallback
import java.util.concurrent.ConcurrentHashMap
import java.util.function.Consumer

/**
 * Answers the DNS filter's access checks for apps with custom filtering: an app the launcher
 * currently allows (ZentaZaService.whiteList) gets through. Answers are kept until flushCache,
 * which CacheStateWatcher calls when the account's filter state changes; a kept allowed answer
 * holds only while the app is still on the whitelist.
 */
class CacheChecker(context: Context) : AppActionCallback {

    private val answers = ConcurrentHashMap<String, Boolean>()

    override fun checkAppAccess(packageName: String, uid: Int, queryName: String, callback: Consumer<Boolean>) {
        callback.accept(answers.getOrPut(packageName) { ZentaZaService.whiteList.contains(packageName) } &&
            ZentaZaService.whiteList.contains(packageName))
    }

    fun flushCache() {
        answers.clear()
    }
}
