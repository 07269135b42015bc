package W5

// The state a thread-context fold carries.
class v_2
