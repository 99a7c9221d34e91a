/*
 * Gathers the lines of run updates into a size-bounded log and a separate warning list, and tracks
 * peak process memory. Each handleEvent call samples process info to raise the peaks. Then, for
 * UPDATE events that carry messages, it indents each line by its depth, skips GUILOG lines and
 * routes lines containing "Warning: " to the warning list. getMessages joins the kept log lines
 * and getMaxMem formats the peaks.
 */
package com.zentaria.nativeutil.runnable;

import com.zentaria.nativeutil.preferences.Preferences;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.cluster.ClusterUtil;
import com.zentaria.util.methods.FlNumberUtil;
import com.zentaria.util.methods.FlStringUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class LogCollector implements RunEventListener {

	private static final int INDENT_WIDTH = 2;
	private FlStringList messages = new FlStringList();
	private final FlStringList warnings = new FlStringList();
	/**
	 * Running total compared with maxSize. Warning text adds to it too, but only log lines are
	 * removed to bring it down.
	 */
	private int charCount = 0;
	private int maxSize = Preferences.getInstance().getIntegerPreference("general.log.logsize");
	private long[] processInfo = SystemUtil.getProcessInfo();
	private double peakMemory = processInfo[0], peakCommitted = processInfo[2];
	private static final DecimalFormat FORMAT = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
	private boolean keepWarningLines = false;

	public LogCollector() {
		this.keepWarningLines = false;
	}

    public LogCollector(boolean keepWarningLines) {
		this.keepWarningLines = keepWarningLines;
	}

	@Override
	public void handleEvent(RunInfoEvent runEvent) {
		// Sampling happens before the early returns, so events without messages still update the
		// peaks.
		processInfo = SystemUtil.getProcessInfo();
		peakMemory = Math.max(processInfo[0], peakMemory);
		peakCommitted = Math.max(processInfo[2], peakCommitted);
		FlRunInfo info = runEvent.getInfo();
		if(!info.hasMessages()) return;
		if(!FlRunInfo.State.UPDATE.equals(info.getState())) return;
		String[] messagesTemp = info.getMessages();
		int[] depths = info.getMessageDepths();
		for (int i = 0; i < messagesTemp.length; i++) {
			String msg = messagesTemp[i];
			// Depth d gives 2*d blanks, e.g. depth 3 gives 6; negative depths give none.
			msg = FlStringUtil.addBlanks(INDENT_WIDTH * Math.max(0, depths[i]), msg);
			if(msg.indexOf("GUILOG") < 0) {
				if(msg.indexOf("Warning: ") >= 0) {
					// With keepWarningLines the full line, still carrying its prefix, also goes
					// into the log.
					if(keepWarningLines) {
						messages.add(msg + "\n");
						charCount += messages.get(messages.size()-1).length();
					}
					msg = msg.replace("Warning: ", "");
					charCount += msg.length();
					// Consecutive warning lines are joined into one warning.
					if(i > 0 && messagesTemp[i-1].indexOf("Warning: ") >= 0) {
						warnings.set(warnings.size()-1,
								warnings.get(warnings.size()-1) + "\n" + msg);
						charCount += 2;
					} else {
						warnings.add(msg);
					}
				} else {
					messages.add(msg + "\n");
					charCount += messages.get(messages.size()-1).length();
				}
			}
			// Trimming runs after every message, removing whole lines from the front until the
			// total fits or the log is empty.
			while(charCount > maxSize && messages.size() > 0) {
				charCount -= messages.get(0).length();
				messages.remove(0);
			}
		}
	}
    
    public void setMaxSz(int maxSize) {
		this.maxSize = maxSize;
	}

	public String[] getMaxMem() {
		String[] s = new String[] { "", "" };
		// Values are labelled MB. Above 1000 they are divided by 1000 and shown in GB, e.g. 2500
		// becomes 2.5 before formatting; at or below 1000 the fraction is truncated.
		if(peakMemory > 1000) {
			String gb = "GB";
			s[0] = FlNumberUtil.formatNumber(peakMemory/1000,-10,10, 2, FORMAT) + " " + gb;
			s[1] = FlNumberUtil.formatNumber(peakCommitted/1000,-10,10, 2, FORMAT) + " " + gb;
		} else {
			String mb = "MB";
			s[0] = (long)peakMemory + " " + mb;
			s[1] = (long)peakCommitted + " " + mb;
		}
		return s;
	}

	public String getMessages() {
		if(messages == null) return "";
		// Keep only the first left banner and the last right banner of the node output.
		if(SystemUtil.isCluster() && !ClusterUtil.isMaster()) {
			String[] lines = messages.toArray();
			int i=0;
			int linesSize = messages.size();
			int begin = linesSize, end = -1;
			for(String s : lines) {
				if(s.contains(AbstractRunner.getNodeLeftBanner())) {
					if(begin > i) {
						begin = i;
					}
				}
				if(s.contains(AbstractRunner.getNodeRightBanner())) {
					end = i;
				}
				i++;
			}
			i=0;
			messages = new FlStringList();
			for(String s : lines) {
				if(i == begin || i == end) {
					messages.add(s);
				} else {
					if(!s.contains(AbstractRunner.getNodeLeftBanner()) && !s.contains(AbstractRunner.getNodeRightBanner())) {
						messages.add(s);
					}
				}
				i++;
			}
		}
		return FlStringUtil.concat(messages.toArray());
	}

	public String[] getWarnings() {
		return warnings.toArray();
	}

}
