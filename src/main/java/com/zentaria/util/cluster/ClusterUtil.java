package com.zentaria.util.cluster;

import com.zentaria.nativeutil.cluster.ClusterComm;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.exceptions.FlException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Static access to the cluster through one ClusterComm: node queries, broadcasts of serializable
 * values, barriers and sections that run on a library communicator.
 */
public class ClusterUtil {

	private static ClusterComm comm = null;
	// Number of sections begun and not yet ended
	private static int openSections = 0;

	static synchronized ClusterComm comm() {
		if (comm == null)
			comm = new ClusterComm();
		return comm;
	}

	public static boolean isRoot() {
		return comm().getNodeNumber() == 0;
	}

	public static boolean isMaster() {
		return isRoot();
	}

	public static boolean isRootNode() {
		return isRoot();
	}

	public static int getNumNodes() {
		return comm().getNumberOfNodes();
	}

	/** Whether no section is running. */
	public static synchronized boolean isIdle() {
		return openSections == 0;
	}

	/** Runs the following cluster operations on the library communicator comm until endSection. */
	public static synchronized void beginSection(int libComm) {
		comm().pushLibComm(libComm);
		openSections++;
	}

	public static synchronized void endSection() {
		comm().popLibComm();
		openSections--;
	}

	/**
	 * Sends a serializable value from the root node to all nodes.
	 *
	 * @return the root's value, on every node
	 */
	public static Object broadcast(Object value, int root) {
		try {
			if (comm().getNodeNumber() == root) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
					out.writeObject(value);
				}
				comm().broadcastBytes(bytes.toByteArray(), root);
				return value;
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(comm().recvBroadcastBytes(root)))) {
				return in.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new FlException(e);
		}
	}

	/** Waits until every node reaches the barrier with the same tag. */
	public static void synchronize(String tag) {
		for (int h : comm().allgatherInts(tag.hashCode())) {
			if (h != tag.hashCode())
				throw new FlException("Cluster_nodes_out_of_step#" + tag);
		}
	}

	/** @return a line naming the number of nodes, or null when not running on a cluster */
	public static String getClusterInfo() {
		return SystemUtil.isCluster() ? "Number_of_cluster_nodes_X#" + getNumNodes() : null;
	}
}
