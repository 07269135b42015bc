package servers

// A category of server profiles, shown in sorter order.
class ServerGroup(var sorter: Int = 0)
