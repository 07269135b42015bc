package W5

import kotlin.coroutines.CoroutineContext

// The state a thread-context fold carries: the context and how many elements it has seen.
class v_2(val context: CoroutineContext, var count: Int = 0)
