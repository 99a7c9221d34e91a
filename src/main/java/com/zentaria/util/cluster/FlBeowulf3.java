package com.zentaria.util.cluster;

/**
 * The node's part in a cluster job: its number, whether it is the main node, and the job's name.
 */
public class FlBeowulf3 {

	private static String jobName = "";

	public static boolean isMainNode() {
		return ClusterUtil.isRoot();
	}

	public static int getNodeId() {
		return ClusterUtil.comm().getNodeNumber();
	}

	public static void setJobName(String name) {
		jobName = name;
	}

	/**
	 * The run infos that the other nodes sent for the runner, as an FlRunInfo[], or null when
	 * none came. Only one node runs with the single-node cluster layer, so none come.
	 */
	public static Object getRunInfos(Object runner) {
		return null;
	}
}
