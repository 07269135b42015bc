package items

/** An object that can be handed back to an ObjectPool with push. */
interface PooledItem
