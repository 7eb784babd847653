package app.channels

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.RESUME_TOKEN
import kotlinx.coroutines.assert
import kotlinx.coroutines.channels.Closed
import kotlinx.coroutines.channels.Send
import kotlinx.coroutines.classSimpleName
import kotlinx.coroutines.hexAddress
import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.Symbol
import kotlin.coroutines.resumeWithException

/**
 * A suspended send that holds its element until a receiver takes it or the channel closes.
 */
internal open class ChannelSendElement<E>(
        private val payload: E,
        @JvmField val continuation: CancellableContinuation<Unit>
    ) : Send() {

    override val pollResult: E
        get() = payload

    /**
     * Claims the continuation; null means it was already resumed or cancelled, so the element must
     * not be delivered.
     */
    override fun tryResumeSend(idempotent: LockFreeLinkedListNode.PrepareOp?): Symbol? {
        val token = continuation.tryResume(Unit, null)
        return if (token != null) {
            assert { token === RESUME_TOKEN }
            RESUME_TOKEN
        } else null
    }

    /**
     * Finishes the resume claimed in tryResumeSend; it must only follow a non-null token.
     */
    override fun completeResumeSend() = continuation.completeResume(RESUME_TOKEN)

    override fun resumeSendClosed(closed: Closed<*>) {
        // The sender resumes with the channel's send exception instead of returning normally.
        continuation.resumeWithException(closed.sendException)
    }

    override fun toString(): String = "$classSimpleName@$hexAddress($pollResult)"
}
