/*
 * Stand-in for the native MPI cluster layer: a single process, node 0 of 1. Data sent to node 0
 * is received by node 0; broadcasts and gathers involve only this node; the library
 * communicators form a stack. No MPI and no MPI-IO is present.
 */
package com.zentaria.nativejni.cluster;

import com.zentaria.util.exceptions.FlException;

import java.util.ArrayDeque;
import java.util.Deque;

public class Cluster {
  private final Deque<byte[]> inbox = new ArrayDeque<byte[]>();
  private final Deque<Integer> commands = new ArrayDeque<Integer>();
  private final Deque<Integer> libComms = new ArrayDeque<Integer>();
  private byte[] lastBroadcast = null;
  private boolean rootOnly = false;

  private static void checkNode(int node) {
    if (node != 0)
      throw new FlException("Invalid_cluster_node#" + node);
  }

  public int getNodeNumber() {
    return 0;
  }

  public int getNumberOfNodes() {
    return 1;
  }

  public void sendStartSignal() {
  }

  public void waitForWorkSignal() {
  }

  public void sendCommand(int command) {
    commands.add(command);
  }

  public int getCommand() {
    if (commands.isEmpty())
      throw new FlException("No_cluster_command");
    return commands.poll();
  }

  public void sendByteArrayToNode(byte[] data, int node) {
    checkNode(node);
    inbox.add(data.clone());
  }

  public byte[] recvByteArrayFromNode(int node) {
    checkNode(node);
    if (inbox.isEmpty())
      throw new FlException("No_cluster_data");
    return inbox.poll();
  }

  public void broadcastByteArray(byte[] data, int root) {
    checkNode(root);
    lastBroadcast = data.clone();
  }

  public byte[] recvBroadcastByteArray(int root) {
    checkNode(root);
    if (lastBroadcast == null)
      throw new FlException("No_cluster_data");
    return lastBroadcast.clone();
  }

  public void gatherSendByteArray(byte[] data, int root) {
    checkNode(root);
  }

  public int[] gatherRecvIntArray(int value) {
    return new int[] { value };
  }

  public byte[] gatherRecvByteArray(byte[] data, int[] counts, int[] offsets) {
    return data.clone();
  }

  public int[] allgatherIntArray(int value) {
    return new int[] { value };
  }

  public byte[] allgatherByteArray(byte[] data, int[] counts, int[] offsets) {
    return data.clone();
  }

  /** Makes comm the current library communicator and returns the previous one (0 at first). */
  public int pushlibComm(int comm) {
    int previous = libComms.isEmpty() ? 0 : libComms.peek();
    libComms.push(comm);
    return previous;
  }

  public void poplibComm() {
    if (libComms.isEmpty())
      throw new FlException("No_cluster_communicator");
    libComms.pop();
  }

  public boolean getClusterRootOnlyOperation() {
    return rootOnly;
  }

  public void setClusterRootOnlyOperation(boolean value) {
    rootOnly = value;
  }

  public boolean initMPIIO(String path) {
    return false;
  }
}
