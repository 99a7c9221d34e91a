/*
 * Gives one Cluster object, created per instance, a set of wrappers for coordinating nodes:
 * reading the node number and node count, passing commands and start or work signals, and moving
 * byte arrays between nodes. Point-to-point transfers name a peer node, while broadcast and gather
 * calls name a root node. On the gather and allgather calls the counts and offsets arrays go to
 * Cluster unchanged, so the caller must size them to match the data from each node. pushLibComm
 * and popLibComm forward a communicator handle and return what Cluster gives back. Except for the
 * root-only flag and the MPI-IO setup, the calls declare FlException, which is thrown up to the
 * caller.
 */
package com.zentaria.nativeutil.cluster;

import com.zentaria.nativejni.cluster.Cluster;
import com.zentaria.util.exceptions.FlException;

public class ClusterComm {
    private final Cluster cluster;

    public ClusterComm() {
        cluster = new Cluster();
    }

    public int getCommand() throws FlException {
        return this.cluster.getCommand();
    }

    public void sendStart() throws FlException {
        this.cluster.sendStartSignal();
    }

    public void sendCommand(int command) throws FlException {
        this.cluster.sendCommand(command);
    }

    public int getNodeNumber() throws FlException {
        return this.cluster.getNodeNumber();
    }

    public int getNumberOfNodes() throws FlException {
        return this.cluster.getNumberOfNodes();
    }

    public void waitForWork() throws FlException {
        this.cluster.waitForWorkSignal();
    }

    public void sendBytes(byte[] data, int node) throws FlException {
        this.cluster.sendByteArrayToNode(data, node);
    }

    public byte[] recvBytes(int node) throws FlException {
        return this.cluster.recvByteArrayFromNode(node);
    }

    public void broadcastBytes(byte[] data, int root) throws FlException {
        this.cluster.broadcastByteArray(data, root);
    }

    public byte[] recvBroadcastBytes(int root) throws FlException {
        return this.cluster.recvBroadcastByteArray(root);
    }

    public void gatherSendBytes(byte[] data, int root) throws FlException {
        this.cluster.gatherSendByteArray(data, root);
    }

    public int[] gatherRecvInts(int value) throws FlException {
        return cluster.gatherRecvIntArray(value);
    }

    public byte[] gatherRecvBytes(byte[] data, int[] counts, int[] offsets) throws FlException {
        return this.cluster.gatherRecvByteArray(data, counts, offsets);
    }

    public int[] allgatherInts(int value) throws FlException {
        return cluster.allgatherIntArray(value);
    }

    public byte[] allgatherBytes(byte[] data, int[] counts, int[] offsets) throws FlException {
        return this.cluster.allgatherByteArray(data, counts, offsets);
    }

    public int pushLibComm(int comm) throws FlException {
        return this.cluster.pushlibComm(comm);
    }

    public void popLibComm() throws FlException {
        this.cluster.poplibComm();
    }

    public boolean isRootOnlyOperation() {
        return cluster.getClusterRootOnlyOperation();
    }

    public void setRootOnlyOperation(boolean value) {
        cluster.setClusterRootOnlyOperation(value);
    }

    public boolean initMpiIo(String path) {
        return cluster.initMPIIO(path);
    }
}
