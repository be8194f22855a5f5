package vpn.engine

import android.app.Activity
import android.content.Context
import com.dalnolor.dnsblockvpn.data.SettingsStore
import com.dalnolor.dnsblockvpn.data.rules.BlockRuleSet
import com.dalnolor.dnsblockvpn.data.rules.RuleSet
import vpn.apps.AppActionCallback

/**
 * One home for the DNS filter's shared state: the settings store, the block rule set, the
 * registered custom app checker and the activity the VPN notification opens.
 */
object DnsFilterEngine {
    @Volatile
    private var store: SettingsStore? = null
    private var appContext: Context? = null
    private val rules: RuleSet = BlockRuleSet()

    @Volatile
    private var listener: AppActionCallback? = null

    @Volatile
    var mainActivityClass: Class<out Activity>? = null

    @JvmStatic
    @Synchronized
    fun load(context: Context) {
        // One store per application: a new Application (a new process) reads its own file.
        if (store == null || appContext !== context.applicationContext) {
            appContext = context.applicationContext
            store = SettingsStore(context.applicationContext)
        }
    }

    @JvmStatic
    fun settingsStore(): SettingsStore =
        store ?: throw IllegalStateException("DnsFilterEngine.load was not called")

    @JvmStatic
    fun ruleSet(): RuleSet = rules

    @JvmStatic
    fun customRules(): AppActionCallback? = listener

    @JvmStatic
    fun registerListener(callback: AppActionCallback?) {
        listener = callback
    }

    @JvmStatic
    fun load(context: Context, cls: Class<out Activity>?) {
        load(context)
        if (cls != null) mainActivityClass = cls
    }
}
