package servers

// A category of server profiles, shown in sorter order.
class ServerGroup(var id: Int = 0, var name: String = "", var sorter: Int = 0)
