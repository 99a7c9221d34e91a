/*
 * On a single-process run ClusterComm reports node 0 of 1 nodes, ClusterUtil treats it as root,
 * and bytes sent to node 0 come back from recvBytes(0).
 */
package com.zentaria.nativeutil.cluster;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.util.cluster.ClusterUtil;

import org.junit.jupiter.api.Test;

class ClusterCommTest {

  @Test
  void oneNodeIsRankZeroOfOneAndReceivesWhatItSends() {
    ClusterComm comm = new ClusterComm();
    assertEquals(0, comm.getNodeNumber());
    assertEquals(1, comm.getNumberOfNodes());

    assertTrue(ClusterUtil.isRoot());
    comm.sendBytes(new byte[] { 1, 2 }, 0);
    assertArrayEquals(new byte[] { 1, 2 }, comm.recvBytes(0));
  }
}
