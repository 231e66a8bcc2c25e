package app.call

import android.app.Application
import com.vivo.remoteplugin.core.message.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import java.lang.reflect.Method
import rtc.callback.RtcSdk

/**
 * A singleton to manager the assistance of remote control
 **/
internal object RemoteAssistantManager : CoroutineScope by MainScope() {

    private var currentSession: AssistSession? = null
    fun getSpaceInviteeSession() = currentSession as? SpaceInviteeSession

    /**
     * Only Connected and Connecting count as busy; any other state lets startSession replace the
     * session.
     */
    fun isAssisting() = currentSession?.let {
        it.getSessionState() == ConnectionState.Connected.INSTANCE || it.getSessionState() == ConnectionState.Connecting.INSTANCE
    } ?: false

    /**
     * it is a flag to enable/disable a remote assistance
     */
    var enabled: Boolean = true

    private val observersByTarget = HashMap<Any, MutableMap<Class<*>, MutableList<Method>>>()
    private val allowedTypes: List<Class<*>> = listOf(Message::class.java, ConnectionState::class.java)

    /**
     * collects the methods of the observer that are annotated with [RuntimeMethodMarker]
     * and take a single parameter of an allowed event type
     */
    fun register(observer: Any) {
        // declaredMethods lists only methods declared by the observer's own class, private ones
        // included, not inherited ones.
        observer.javaClass.declaredMethods.forEach { foreachMethod ->
            if (foreachMethod.isAnnotationPresent(RuntimeMethodMarker::class.java)) {
                val parameters = foreachMethod.parameterTypes
                if (parameters.size == 1) {
                    val parameterType = parameters[0]
                    if (isAllowedType(parameterType)) {
                        // Registering one observer twice adds each method again, so it runs twice
                        // per event; unregister drops all of them at once.
                        val methodsByType = observersByTarget.getOrPut(observer) { HashMap() }
                        val methods = methodsByType.getOrPut(parameterType) { ArrayList() }

                        // Lets private annotated methods be invoked through reflection.
                        if (!foreachMethod.isAccessible) {
                            foreachMethod.isAccessible = true
                        }
                        methods.add(foreachMethod)
                    }
                }
            }
        }
        app.util.Logger.logError("RemoteAssistantManager", "observers: $observersByTarget, observer: $observer")
    }

    fun unregister(observer: Any) {
        observersByTarget.remove(observer)
    }

    private fun isAllowedType(type: Class<*>) = allowedTypes.any { it.isAssignableFrom(type) }

    fun initialize(application: Application) {
        RtcSdk.init(application)
    }

    fun clearSession() {
        currentSession = null
    }

    fun startSession(params: Connection): SpaceInviteeSession? {
        return if (isAssisting()) {
            Logger.info("There is an assistance going on, intercept invite")
            null
        } else {
            SpaceInviteeSession(params).also {
                currentSession = it
                observeAssistState(it)
            }
        }
    }

    private fun observeAssistState(session: AssistSession) {
        // These collectors run in MainScope, so dispatchEvent runs on the main dispatcher.
        launch {
            // Idle only clears the session and is never dispatched to observers. The state flow
            // hands a new collector its current value, the Idle a session starts in: dropped, so
            // only a return to Idle clears the session.
            session.getStateSource().drop(1).filter { it is ConnectionState.Idle }.buffer(1).collect {
                /**
                 * null the current session when you have finished the assistance
                 */
                currentSession = null
            }
        }
        launch {
            session.getStateSource().filter { it !is ConnectionState.Idle }.collect {
                dispatchEvent(it)
            }
        }
        launch {
            session.getReadyStateSource().collect { dispatchEvent(it) }
        }
        launch {
            session.getMessageReceiver().collect { dispatchEvent(it) }
        }
    }

    private fun dispatchEvent(obj: Any) {
        val observerClazz = obj.javaClass
        observersByTarget.entries.forEach { entry ->
            val target = entry.key
            // Lookup matches every registered type the event's runtime class is assignable to, so a
            // method registered for a supertype such as Message also runs for its subclasses.
            entry.value.filterKeys { it.isAssignableFrom(observerClazz) }.values.flatten().forEach { foreachMethod ->
                foreachMethod.invoke(target, obj)
            }
        }
    }
}
