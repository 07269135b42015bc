package app.coroutine;

import continuation.BaseContinuation;
import results.ResultHolder;

import java.util.Iterator;
import java.util.Map;

/**
 * Continuation frame for {@link CoroutineBody}'s suspend method: keeps its
 * locals, label and resume result across suspension points.
 */
public final class CoroutineFrame extends BaseContinuation {
    public final CoroutineBody body;
    public int label;
    public Object result;

    // Locals saved across suspension points
    public SuspendState state;
    public Object savedValue;
    public ResultHolder holder;
    public Iterator<?> iterator;
    public Map cache;
    public Map values;

    public CoroutineFrame(CoroutineBody body, BaseContinuation completion) {
        super(completion);
        this.body = body;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Stored before re-entering the body so it can read the resumed value.
        this.result = result;
        // Mark the call as a resumption of this frame
        this.label |= 0x80000000;
        // The body gets this same frame back, so saved locals carry over.
        return body.execute(this);
    }
}
