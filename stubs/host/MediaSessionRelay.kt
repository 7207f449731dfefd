// Stand-in for the media-session relay of Android's system server, which Robolectric lacks: each
// call that a MediaController makes on its session (play, pause, stop, playFromMediaId, a media
// button, a command) goes to the session's callback binder, as the system server forwards it.
// Used by the start and the tests as a Robolectric shadow; nothing else of the session is faked.
package host

import android.content.Intent
import android.media.session.ISession
import android.media.session.ISessionController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.os.Binder
import android.os.Bundle
import android.os.Process
import android.view.KeyEvent
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaSessionManager

@Implements(MediaSessionManager::class)
class MediaSessionRelay : ShadowMediaSessionManager() {

    @Implementation
    protected fun createSession(callback: MediaSession.CallbackStub, tag: String, sessionInfo: Bundle?): ISession {
        // Controller getters other than these three, such as the playback state, answer zero,
        // false or null here, where the system server would give the session's current values.
        val controller = binderProxy(ISessionController::class.java) { method, args ->
            when (method.name) {
                "getPackageName" -> RuntimeEnvironment.getApplication().packageName
                "getTag" -> tag
                "getSessionInfo" -> sessionInfo
                "sendMediaButton" -> {
                    val intent = Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, args[1] as KeyEvent)
                    callback.onMediaButton(args[0] as String, Process.myPid(), Process.myUid(), intent, 0, null)
                    true
                }
                else -> forward(callback, method, args)
            }
        }
        return binderProxy(ISession::class.java) { method, _ ->
            if (method.name == "getController") controller else null
        }
    }

    /** `x(packageName, args…)` goes to the callback's `onX(packageName, pid, uid, args…)`, where there is one. */
    private fun forward(callback: MediaSession.CallbackStub, method: Method, args: Array<Any?>): Any? {
        val name = "on" + method.name.replaceFirstChar { it.uppercase() }
        val target = callback.javaClass.methods.firstOrNull {
            it.name == name && it.parameterCount == args.size + 2 && args.isNotEmpty()
        } ?: return null
        target.invoke(callback, args[0], Process.myPid(), Process.myUid(), *args.copyOfRange(1, args.size))
        return null
    }

    private fun <T> binderProxy(type: Class<T>, handler: (Method, Array<Any?>) -> Any?): T {
        val binder = Binder()
        return type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
            val arguments = args ?: arrayOf()
            when (method.name) {
                "asBinder" -> binder
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === arguments[0]
                "toString" -> type.simpleName
                else -> handler(method, arguments) ?: when (method.returnType) {
                    java.lang.Boolean.TYPE -> false
                    java.lang.Integer.TYPE -> 0
                    java.lang.Long.TYPE -> 0L
                    java.lang.Float.TYPE -> 0f
                    else -> null
                }
            }
        })
    }
}
