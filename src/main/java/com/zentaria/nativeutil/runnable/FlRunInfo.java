/*
 * Holds a snapshot of a run's progress for listeners: a flat progress table, console messages with
 * depths, and convergence curves, plus display flags. Each of the three groups is guarded by its
 * own lock object, so work on one group does not block the others; the plain flags outside these
 * groups are read and written without locking. The info arrays are flat, with a leading overall
 * entry followed by pairs of descriptions and triples of values, which getProgressTable decodes
 * into five display rows. Convergence curves are stored as flat x,y sequences and split into
 * plottable coordinate arrays on request.
 */
package com.zentaria.nativeutil.runnable;

import com.zentaria.util.classes.DoubleList;
import com.zentaria.util.methods.FlNumberUtil;

import java.io.Serializable;

public class FlRunInfo
implements Serializable {
    private static final long serialVersionUID = -5842887810064186449L;
    /**
     * Descriptions per row in infoDescr after its leading overall entry.
     */
    public static final int INFO_DESCR_STRIDE = 2;
    /**
     * Values per row in infoValues after its leading overall entry.
     */
    public static final int INFO_VALUE_STRIDE = 3;
    private final State state;
    private Target target = Target.PROGRESS_VIEW;
    private boolean hasProgressInfo = true;
    private boolean supportConvPlots = false;
    /**
     * Index 0 is the overall progress fraction; each following triple holds a row's progress
     * fraction, a second value and a detail value.
     */
    private double[] infoValues;
    /**
     * Index 0 is the overall description; each following pair holds a row's description and its
     * detail description.
     */
    private String[] infoDescr;
    private boolean[] stoppable;
    private String[] messages;
    private int[] messageDepths;
    private double[][] convergence;
    private String[] convDescr;
    private String[] convTitle;
    private String[] convXlabel;
    private String[] convYlabel;
    private int[] convAxis;
    private String cancelButton = "";
    private String path = null;
    private String extraDetails = null;
    /**
     * Separate monitors for the info, message and convergence groups; the small arrays serve only
     * as lock objects.
     */
    private final Object SYNCHOBJ_INFO = new int[1];
    private final Object SYNCHOBJ_MSG = new int[1];
    private final Object SYNCHOBJ_CONV = new int[1];
    private boolean forceUpdate = false;

    public FlRunInfo() {
        this(State.UPDATE);
    }

    public FlRunInfo(State state) {
        this.state = state;
        // The defaults provide the leading entries so getFirstInfoDescr and getFirstInfoValue work
        // before setInfo; stoppable stays null until setInfo.
        this.infoDescr = new String[]{""};
        this.infoValues = new double[]{0.0};
    }

    public void setInfo(String[] infoDescr, double[] infoValues, int[] stoppable) {
        Object object = this.SYNCHOBJ_INFO;
        synchronized (object) {
            // Missing or empty arrays reset to the single-entry defaults and a one-slot stoppable
            // array.
            if (infoDescr == null || infoDescr.length == 0 || infoValues == null || infoValues.length == 0) {
                this.infoDescr = new String[]{""};
                this.infoValues = new double[]{0.0};
                this.stoppable = new boolean[1];
            } else {
                // The arrays are kept by reference; stoppable is dereferenced here, so it must be
                // non-null whenever both other arrays are non-empty.
                this.infoDescr = infoDescr;
                this.infoValues = infoValues;
                this.stoppable = new boolean[stoppable.length];
                for (int i = 0; i < stoppable.length; ++i) {
                    // Each nonzero flag becomes true.
                    this.stoppable[i] = stoppable[i] != 0;
                }
            }
        }
    }

    public boolean getHasProgressInfo() {
        Object object = this.SYNCHOBJ_INFO;
        synchronized (object) {
            return this.hasProgressInfo;
        }
    }

    public void setHasProgressInfo(boolean value) {
        Object object = this.SYNCHOBJ_INFO;
        synchronized (object) {
            this.hasProgressInfo = value;
        }
    }

    public String getFirstInfoDescr() {
        Object object = this.SYNCHOBJ_INFO;
        synchronized (object) {
            return this.infoDescr[0];
        }
    }

    public double getFirstInfoValue() {
        Object object = this.SYNCHOBJ_INFO;
        synchronized (object) {
            return this.infoValues[0];
        }
    }

    /**
     * Rows: descriptions, progress percentages, second values, detail descriptions, detail values.
     */
    public String[][] getProgressTable() {
        Object object = this.SYNCHOBJ_INFO;
        synchronized (object) {
            // Row counts come from the array lengths: 5 descriptions give 2 rows, and 7 values
            // give 2 rows.
            int numDescriptions = this.countInfoRows();
            int numValues = this.countInfoValueRows();
            String[][] res = new String[5][];
            res[0] = new String[numDescriptions];
            for (int i = 0; i < numDescriptions; ++i) {
                res[0][i] = this.infoDescr[1 + i * 2];
            }
            res[1] = new String[numValues];
            res[2] = new String[numValues];
            for (int i = 0; i < numValues; ++i) {
                double d = this.infoValues[1 + i * 3];
                // A fraction of 0.456 rounds to 46 and shows as "46%".
                res[1][i] = String.valueOf(FlRunInfo.formatNumber(Math.round(d * 100.0), 2)) + "%";
                d = this.infoValues[2 + i * 3];
                // Second values of zero or below show as an empty cell.
                if (d <= 0.0) {
                    res[2][i] = "";
                    continue;
                }
                res[2][i] = FlRunInfo.formatNumber(d, 2);
            }
            res[3] = new String[numDescriptions];
            for (int i = 0; i < numDescriptions; ++i) {
                String description = this.infoDescr[2 + i * 2];
                res[3][i] = description;
            }
            res[4] = new String[numValues];
            for (int i = 0; i < numValues; ++i) {
                // The detail value is shown only when its detail description exists and is not
                // blank; row 1 reads infoDescr[4] and infoValues[6].
                if (2 + i * 2 >= this.infoDescr.length) {
                    res[4][i] = "";
                    continue;
                }
                String description = this.infoDescr[2 + i * 2];
                if (description == null || description.trim().equals("")) {
                    res[4][i] = "";
                    continue;
                }
                double value = this.infoValues[3 + i * 3];
                res[4][i] = FlRunInfo.formatNumber(value, 4);
            }
            return res;
        }
    }

    private int countInfoRows() {
        // Subtracting 1 drops the leading entry, and integer division ignores an incomplete
        // trailing group.
        return this.infoDescr == null ? 0 : (this.infoDescr.length - 1) / 2;
    }

    private int countInfoValueRows() {
        return this.infoValues == null ? 0 : (this.infoValues.length - 1) / 3;
    }

    /**
     * Both arrays are kept by reference; listeners index the depths by message position.
     */
    public void setMessages(String[] messages, int[] messageDepths) {
        Object object = this.SYNCHOBJ_MSG;
        synchronized (object) {
            this.messages = messages;
            this.messageDepths = messageDepths;
        }
    }

    public String[] getMessages() {
        Object object = this.SYNCHOBJ_MSG;
        synchronized (object) {
            return this.messages;
        }
    }

    /**
     * Listeners call this before reading the messages and depths.
     */
    public boolean hasMessages() {
        Object object = this.SYNCHOBJ_MSG;
        synchronized (object) {
            return this.messages != null && this.messages.length > 0;
        }
    }

    public int[] getMessageDepths() {
        Object object = this.SYNCHOBJ_MSG;
        synchronized (object) {
            return this.messageDepths;
        }
    }

    public void setConvergenceData(String[] convDescr, String[] convTitle, String[] convXlabel, String[] convYlabel, int[] convAxis, double[][] convergence) {
        Object object = this.SYNCHOBJ_CONV;
        synchronized (object) {
            this.convDescr = convDescr;
            this.convTitle = convTitle;
            this.convXlabel = convXlabel;
            this.convYlabel = convYlabel;
            this.convAxis = convAxis;
            this.convergence = convergence;
        }
    }

    public double[][][] getConvergenceCurves() {
        Object object = this.SYNCHOBJ_CONV;
        synchronized (object) {
            return this.buildConvergenceCurves();
        }
    }

    /**
     * Splits each curve into x/y coordinates; negative entries mark a gap and are replaced by one NaN point.
     */
    private double[][][] buildConvergenceCurves() {
        if (this.convergence == null) {
            return null;
        }
        double[][][] plotCoords = new double[this.convergence.length][2][];
        double fl_nan = Double.NaN;
        for (int iCurve = 0; iCurve < this.convergence.length; ++iCurve) {
            double[] curve = this.convergence[iCurve];
            int totalLength = curve.length;
            // An empty curve leaves both coordinate arrays of its slot null.
            if (totalLength <= 0) continue;
            DoubleList curveX = new DoubleList(totalLength);
            DoubleList curveY = new DoubleList(totalLength);
            int i = 0;
            // Example: {-1, 1, 2, -1, -1, 3, 4} gives x = {NaN, 1, NaN, 3} and y = {NaN, 2, NaN,
            // 4}.
            while (i < totalLength) {
                if (curve[i] < 0.0) {
                    curveX.add(fl_nan);
                    curveY.add(fl_nan);
                    ++i;
                }
                // Skips the rest of a run of negative entries, so the whole run yields only the
                // single NaN point added above.
                for (; i < totalLength && curve[i] < 0.0; ++i) {
                }
                // A curve ending in negative entries stops after its NaN point.
                if (i >= totalLength) continue;
                curveX.add(curve[i++]);
                curveY.add(curve[i++]);
            }
            plotCoords[iCurve][0] = curveX.toArray();
            plotCoords[iCurve][1] = curveY.toArray();
        }
        return plotCoords;
    }

    public String[] getConvDescr() {
        Object object = this.SYNCHOBJ_CONV;
        synchronized (object) {
            return this.convDescr;
        }
    }

    public String[] getConvTitle() {
        Object object = this.SYNCHOBJ_CONV;
        synchronized (object) {
            return this.convTitle;
        }
    }

    public String[] getConvXlabel() {
        Object object = this.SYNCHOBJ_CONV;
        synchronized (object) {
            return this.convXlabel;
        }
    }

    public String[] getConvYlabel() {
        Object object = this.SYNCHOBJ_CONV;
        synchronized (object) {
            return this.convYlabel;
        }
    }

    public int[] getConvAxis() {
        Object object = this.SYNCHOBJ_CONV;
        synchronized (object) {
            return this.convAxis;
        }
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    private static String formatNumber(double value, int maxDecimals) {
        // Values whose magnitude is below 4.94e-321 print as "0".
        if (Math.abs(value) < 4.94e-321) {
            return "0";
        }
        // Finite whole numbers below 2147483647 print without decimals, so 46.0 becomes "46";
        // everything else goes to FlNumberUtil with at most maxDecimals decimals.
        if (!Double.isInfinite(value) && Math.floor(value) == value && value < 2.147483647E9) {
            return Integer.toString((int)value);
        }
        return FlNumberUtil.formatNumber(value, maxDecimals);
    }

    public void setCancelButton(String text) {
        this.cancelButton = text;
    }

    public String getCancelButton() {
        return this.cancelButton;
    }

    public void setSupportConvPlots(boolean supported) {
        this.supportConvPlots = supported;
    }

    public boolean isSupportConvPlots() {
        return this.supportConvPlots;
    }

    public State getState() {
        return this.state;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public Target getTarget() {
        return this.target;
    }

    public void setForceUpdate(boolean force) {
        this.forceUpdate = force;
    }

    public boolean isForceUpdate() {
        return this.forceUpdate;
    }

    public void setExtraDetails(String details) {
        this.extraDetails = details;
    }

    public String getExtraDetails() {
        return this.extraDetails;
    }

    /**
     * Returns the internal array without locking; it is null until setInfo runs.
     */
    public boolean[] getStoppable() {
        return this.stoppable;
    }

    /**
     * Where a run's progress is displayed; new snapshots default to PROGRESS_VIEW.
     */
    public static enum Target {
        NONE,
        PROGRESS_VIEW,
        PROGRESS_WINDOW,
        USER_PROGRESS_WINDOW,
        PROGRESS_WIDGET;

    }

    /**
     * Lifecycle phase fixed at construction; ConsoleProgressListener and ProgressFileLogger act
     * only on UPDATE.
     */
    public static enum State {
        INIT,
        INIT_CANCEL,
        INIT_STOP,
        INIT_CANCEL_STOP,
        UPDATE,
        END;

    }
}
