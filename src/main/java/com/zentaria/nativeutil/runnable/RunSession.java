/*
 * Keeps a static stack of run sessions, each describing one task's name, weight, time, label,
 * comment and extra messages, and turns them into progress records for a runner. begin pushes a
 * session and publish builds one CancelableRunnable per session in stack order. collectResults
 * later copies each record's cancelled and stopped state back onto the session at the same index,
 * and pop removes the newest session. Shared static flags record whether results exist, whether
 * running is parallel or enabled, and whether the next run task is the first of a sequence.
 */
package com.zentaria.nativeutil.runnable;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.cluster.ClusterUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RunSession {

    private final String name;
    
    private final double weight;

	private final String label;

	private final double time;
    
	private String[] extras = new String[] {};    
    
	private final String comment;

	private final double scale;

	private volatile boolean completed = false;

	private volatile boolean reported = false;

	private static boolean hasResults = false;

	private final boolean clustered;
    
    private static boolean parallel = true;
 
    private static boolean enabled = true;
      
    private final String logName;
    
    private static boolean firstRun = true;
    
    /**
     * Used as a stack: begin pushes on the end, and pop and the isLast checks use the end.
     */
    private static List<RunSession> sessions = new ArrayList<RunSession>();
    
    /**
     * Filled by publish in the same order as sessions, so index i of both lists belongs to one
     * session.
     */
    private static List<CancelableRunnable> records = new ArrayList<CancelableRunnable>();


    private RunSession(String name, double weight, double time, String[] extras,
            String label, String comment, double scale, 
            boolean clustered, String logName, boolean resetResults) {

    	this.name = name;
        this.weight = weight;
        this.time = time;
        this.extras = extras;
        this.label = label;
        this.comment = comment;
        this.scale = scale;
        this.clustered = clustered;
        this.logName = logName;
        
        // The constructor registers the new session itself; begin discards the reference.
        sessions.add(this);

        if(resetResults) {
        	hasResults = false;
        }
    }

    public static synchronized void begin(String name, double weight, double time,
    		String[] extras, String label, String comment, double scale) {
    	begin(name, weight, time, extras, label, comment, scale, false);
    }

    public static synchronized void begin(String name, double weight, double time,
    		String[] extras, String label, String comment, double scale, boolean isRunTask) {
    	begin(name, weight, time, extras, label, comment, scale, false, "", false, isRunTask);
    }

    public static synchronized void begin(String name, double weight, double time,
    		String[] extras, String label, String comment, double scale,
    		boolean clustered, String logName, boolean resetResults) {
    	begin(name, weight, time, extras, label, comment, scale, clustered, logName, resetResults, false);
    }
    
    public static synchronized void begin(String name, double weight, double time,
    		String[] mes, String label, String comment, double scale,
    		boolean clustered, String logName, boolean resetResults, boolean isRunTask) {
    	
    	String clusterInfo;
    	String[] exs = mes;
    	// The first run task of a sequence gets the system information prepended to its messages.
    	if(sessions.size() == 0 && firstRun && isRunTask) {
    		int i=0;
    		int n = mes.length;
    		// Three slots hold the CPU, core and host, and memory lines, plus one more when
    		// cluster info exists. E.g. two messages with cluster info give an array of 6 with the
    		// messages at indexes 4 and 5.
    		int m = i + 2 + 1;
    		if((clusterInfo = ClusterUtil.getClusterInfo()) != null) {
    			exs = new String[n + m + 1];
    			exs[i++] = clusterInfo;
    		} else {
    			exs = new String[n + m];
    		}
    		exs[i++] = SystemUtil.getCpuInfoString();
    		exs[i++] = SystemUtil.getMulticoreInfo()+"#"+SystemUtil.getHostName();
    		exs[i++] = SystemUtil.getMemoryInfo();
    		System.arraycopy(mes, 0, exs, i, mes.length);
    		// firstRun is set back to true only when pop removes the last session.
    		firstRun = false;
    	}
    	
        new RunSession(name, weight, time, exs, label, comment, scale, clustered, logName, resetResults);
    }
    
    public static synchronized void publish(AbstractRunner runner) {
        // Records from an earlier publish are dropped, so calling publish again rebuilds the whole
        // list.
        records.clear();
        for(RunSession session : sessions) {
            CancelableRunnable progress = new CancelableRunnable(runner,
            		session.getName(), session.isClustered());
            progress.setLogName(session.getLogName());
            progress.setProgress2(session.getWeight());
            progress.addProgress(session.getTime());
            // Empty label and comment strings mean none is set on the record.
            if(!"".equals(session.getLabel())) {
            	progress.setDescription(session.getLabel());
            }
            if(!"".equals(session.getComment())) {
            	progress.reportProgress(session.getComment(), session.getScale());
            }
            // takeExtras empties the session's extras, so a second publish adds no messages for
            // it.
            String[] ss = session.takeExtras();
            if(ss != null) {
            	for(String item : ss) {
                    progress.addMessage2(item);
            	}
            }
            records.add(progress);
            hasResults = true;
        }
    }

	private String getLogName() {
		return logName;
	}
	
    public static synchronized void collectResults(boolean solved) {
        // Walking from the end removes records without shifting indexes still to be read; records
        // ends up empty.
        for(int i = records.size () - 1 ; i >= 0 ; i--) {
        	RunSession session = sessions.get(i);
            CancelableRunnable progress = records.remove(i);
            // A cancelled record or a solved run marks the session completed; these calls only
            // ever switch the flags on.
            session.markCompleted(progress.isCancelled() || solved);
            session.markReported(progress.isStopped2());
        }
    }

    public static RunSession pop() {
    	RunSession popped = null;
    	boolean last = false;
    	synchronized(RunSession.class) {
    		if(sessions.size() > 0) {
    			if(sessions.size() == 1) {
    				// Emptying the stack re-arms firstRun so the next run task again gets the
    				// system lines.
    				last = true;
    				firstRun = true;
    			}
    			popped = sessions.remove(sessions.size()-1);
    		}
    	}
    	// clearPending is called after the lock on RunSession.class is released.
    	if(last) {
    		RunManager.getInstance().clearPending();
    	}
    	return popped;
    }

    public static synchronized boolean isLastReported() {
    	if(sessions.size() > 0) {
    		return sessions.get(sessions.size()-1).fetchReported();
    	}
    	return false;
    }

    public static synchronized boolean isLastCompleted() {
    	if(sessions.size() > 0) {
    		return sessions.get(sessions.size()-1).fetchCompleted();
    	}
    	return false;
    }

    /**
     * An empty stack also counts as having no positive weight, and a true result sets parallel
     * back to true.
     */
    public static synchronized boolean noPositiveWeights() {
    	for (RunSession ses : sessions) {
    		if(ses.getWeight() > 0) {
    			return false;
    		}
		}
		parallel = true;
		return true;
    }

	public static synchronized void setParallel(boolean par) {
		parallel = par;
	}

	public static synchronized boolean isParallel() {
		return parallel;
	}

	public static synchronized void setEnabled(boolean b) {
		enabled = b;
	}

	public static synchronized boolean isEnabled() {
		return enabled;
	}
    
	// On a cluster the value is taken from node 0.
	private boolean fetchReported() {
		if(SystemUtil.isCluster()) {
			ClusterUtil.synchronize(getClass().getName());
			// The broadcast value overwrites the local field, so isReported afterwards also
			// returns node 0's value.
			reported = (Boolean)ClusterUtil.broadcast(reported, 0);
		}
		return reported;
	}

	private boolean fetchCompleted() {
		if(SystemUtil.isCluster()) {
			ClusterUtil.synchronize(getClass().getName());
			completed = (Boolean)ClusterUtil.broadcast(completed, 0);
		}
		return completed;
	}

	private String getName() {
		return name;
	}

	private boolean isClustered() {
		return clustered;
	}

	private String getLabel() {
		return label;
	}

	private String[] takeExtras() {
		String[] e = extras;
		extras = new String[] {};
		return e;
	}

	private double getWeight() {
		return weight;
	}

	private String getComment() {
		return comment;
	}

	private double getScale() {
		return scale;
	}

	private double getTime() {
		return time;
	}

	private void markReported(boolean r) {
		// Once true, reported stays true; no method here sets it back to false.
		reported = reported || r;
	}

	private void markCompleted(boolean c) {
		completed = completed || c;
	}

    public boolean isCompleted() {
		return completed;
	}

	public boolean isReported() {
		return reported;
	}

	public static synchronized boolean hasResults() {
		return hasResults;
	}

	public static synchronized boolean hasSessions() {
		if(sessions.size()>0)
			return true;
		else
			return false;
	}

	public static synchronized boolean allClustered() {
    	// True for an empty stack.
    	for(RunSession ses : sessions) {
    		if(!ses.clustered) {
    			return false;
    		}
    	}
    	return true;
    }

	public static synchronized boolean anyClustered() {
		for(RunSession ses : sessions) {
			if(ses.clustered) {
				return true;
			}
		}
		return false;
	}

    /**
     * Sets completed on every session; each stays completed until clearAllCompleted runs.
     */
    public static synchronized void markAllCompleted() {
        for(int i = 0 ; i < sessions.size() ; i++) {
        	sessions.get(i).markCompleted(true);
        }
    }

    public static synchronized void clearAllCompleted() {
        for(int i = 0 ; i < sessions.size() ; i++) {
        	sessions.get(i).clearCompleted();
        }
    }

	private void clearCompleted() {
		this.completed = false;
	}

    public static synchronized void markHasResults() {
        hasResults = true;
    }
}
