package com.zentaria.nativeutil.cluster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.util.cluster.ClusterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClusterCommTest {

  @Test
  void oneNodeIsRankZeroOfOneAndBroadcastsToItself() {
    ClusterComm comm = new ClusterComm();
    assertEquals(0, comm.getNodeNumber());
    assertEquals(1, comm.getNumberOfNodes());

    assertTrue(ClusterUtil.isRoot());
    List<Double> values = new ArrayList<Double>(Arrays.asList(1.0, 2.5));
    assertEquals(values, ClusterUtil.broadcast(values, 0));
  }
}
