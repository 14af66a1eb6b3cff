// Sends an order through ServiceProxy to the socket node of soa.xml and prints the typed answer, with
// the caller's models of model/ compiled to classes/:
//     cd example && javac -cp "$CP" -d classes model/example/*.java
//     jshell --class-path "$CP:classes" service-proxy.jsh                 (prints "reply for order 7")
import example.*;

var proxy = com.zalroren.soa.proxy.ServiceProxy.getInstance();
proxy.initialize("proxy.ini");
var reply = (OrderReply) proxy.sendReceive("example", "ORDERS", new OrderRequest("7"), OrderReply.class);
System.out.println("reply for order " + reply.getId());
proxy.shutdown();
System.exit(0);
