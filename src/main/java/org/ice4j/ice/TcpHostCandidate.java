package org.ice4j.ice;

import java.net.Socket;
import java.util.LinkedList;
import java.util.List;

import org.ice4j.Transport;
import org.ice4j.TransportAddress;
import org.ice4j.socket.IceSocketWrapper;
import org.ice4j.stack.StunStack;

/**
 * Represents a local ICE TCP host candidate.
 */
public class TcpHostCandidate
    extends HostCandidate
{
    /**
     * The list of sockets associated with this TCP host candidate.
     */
    private final List<IceSocketWrapper> sockets = new LinkedList<>();

    /**
     * Constructor.
     *
     * @param transportAddress transport address.
     * @param parentComponent parent component.
     */
    public TcpHostCandidate(TransportAddress transportAddress,
            Component parentComponent)
    {
        super(transportAddress, parentComponent);
    }

    /**
     * Append a socket to this TCP host candidate.
     *
     * @param ss the socket.
     */
    public void addSocket(IceSocketWrapper ss)
    {
        sockets.add(ss);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void free()
    {
        StunStack stunStack = getStunStack();
        TransportAddress transportAddress = getTransportAddress();

        for (IceSocketWrapper sock : sockets)
        {
            Socket s = sock.getTCPSocket();
            // The removal key pairs this candidate's local address with the socket's remote
            // address and port, marked TCP.
            stunStack.removeSocket(transportAddress,
                    new TransportAddress(
                            s.getInetAddress(), s.getPort(), Transport.TCP));
            sock.close();
        }

        // Base cleanup runs only after every socket is unregistered and closed.
        super.free();
    }

    /**
     * Returns the list of transport wrappers associated with this host candidate.
     */
    public List<IceSocketWrapper> getIceSocketWrappers()
    {
        // Returns the live list, not a copy, so changes made through it change which sockets
        // free() closes.
        return sockets;
    }
}
