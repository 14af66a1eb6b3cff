// The dispatch-policy socket server with one transaction broker, and a request to it:
//     jshell --class-path "$CP" example/dispatch-server.jsh        (prints "order 7")
import com.zalroren.base.core.*;
import com.zalroren.esb.socket.file.*;

// A caller's broker for the URI ORDERS: answers "order " and the request's body.
class OrdersBroker implements com.zalroren.ua.file.server.TransactionBroker, InstanceFactoryRegistrant {
    public String getFactoryRegistrationKey() { return "ORDERS"; }
    public MessageList handleRequest(byte[] request) throws java.io.IOException {
        try {
            var received = new com.zalroren.esb.socket.file.common.ConnectionMessage(request, true);
            var reply = new com.zalroren.esb.socket.file.common.ConnectionMessage(
                ("order " + new String(received.getMessageData().getBytes())).getBytes(), false);
            reply.setUri(received.getUri());
            reply.setSynchronous(true);
            var replies = new MessageList();
            replies.addMessage(reply);
            return replies;
        } catch (com.zalroren.base.message.common.TransactionParsingException e) {
            throw new java.io.IOException(e);
        }
    }
}

ResSystem.getConfig().setProperty("Server Connection", "MessageFormat", "BYTESSTRM");
DispatchPolicyRegistry.registerPolicyClass(BytesStreamDispatchPolicy.class);
BytesStreamDispatchPolicy.getBrokers().registerObject(new OrdersBroker());
new SocketListener(9100, "orders", ServerConnection.class).start(Thread.NORM_PRIORITY);

var request = new com.zalroren.esb.socket.base.ConnectionMessage("7".getBytes(), false);
request.setUri("ORDERS");
request.setSynchronous(true);
System.out.println(new String(com.zalroren.esb.socket.base.SynchronousClient.sendRequest("127.0.0.1", 9100, request).getMessageData().getBytes()));
System.exit(0);
